/*
 * Keeps typefaces that are stored as font files in a fonts folder under the app data directory.
 * copyFontResource copies a raw resource into a fonts folder under a given directory. loadTypeface
 * builds and caches one Typeface per FontStyle from a fixed file name in that folder.
 * overrideTypefaceField replaces a static Typeface field by reflection with a font read from the
 * same folder. Both loaders find only files already present there.
 */
package com.norratia.android.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;

import app.media.util.MediaUtils;
import com.norratia.android.Norratia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

public final class FontLoader {
   public enum FontStyle{
      LIGHT,
      REGULAR,
      SEMIBOLD
   }

   /**
    * An entry is added only when creation succeeds, so a style whose file failed to load is tried
    * again on the next call.
    */
   private static HashMap<FontStyle, Typeface> fontCache = new HashMap<FontStyle, Typeface>();

   /*Define Proxima Nova Fonts based on enums*/
   @SuppressLint("DefaultLocale")
public static final Typeface loadTypeface(FontStyle fontStyle){
      // Returns the cached Typeface when there is one, and otherwise builds it from the style's
      // file. On any failure it logs a warning and returns null.
      Typeface fontStyleTypeface;

      if(fontCache.containsKey(fontStyle)){
         fontStyleTypeface = fontCache.get(fontStyle);
      }else{
         fontStyleTypeface = null;
         try {
            String fontPrefix = MediaUtils.getDataDir() + "/fonts";

            switch(fontStyle){
            case LIGHT:
               fontStyleTypeface = Typeface.createFromFile(fontPrefix + "/proximanova_light.otf");
               break;
            case REGULAR:
               fontStyleTypeface = Typeface.createFromFile(fontPrefix + "/proximanova_regular.otf");
               break;
            case SEMIBOLD:
               fontStyleTypeface = Typeface.createFromFile(fontPrefix + "/proximanova_semibold.otf");
               break;
            }
            fontCache.put(fontStyle, fontStyleTypeface);
         }catch(Throwable t){
            Norratia.NorratiaLog.warn("Unable to load proxima nova " + fontStyle.toString().toLowerCase());
         }

      }
      return fontStyleTypeface;
   }

   /*Copy a raw font resource into the fonts directory*/
   public static final void copyFontResource(Context context, String toDirectory, String fileName, String fileExt) {
      InputStream in;
      OutputStream out;

      try {
         String filePath = toDirectory + "/fonts";
         // Creates only the last directory level and ignores the result, so a folder that already
         // exists is fine.
         new File(filePath).mkdir();

         // The raw resource is looked up by the bare file name. The extension only names the copy.
         int resource = MediaUtils.getResourceId("", fileName);
         in = context.getResources().openRawResource(resource);

         out = new FileOutputStream(filePath+ "/" +fileName+ "." + fileExt);

         byte[] buffer = new byte[1024];
         int read;
         while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
         }
         in.close();
         out.close();
      } catch (Throwable e) {
         Norratia.NorratiaLog.debug("Unable to move font " + fileName + "." + fileExt + ", skipping.");
         e.printStackTrace();
      }
   }

   /*Override Font field*/
   public static final void overrideTypefaceField(String fieldName, String filePath) {
      // Replaces the named static field on Typeface with a font from the fonts folder, so later
      // reads of that field get this font. A file that cannot be loaded surfaces as a
      // RuntimeException and is only logged. An unknown field name is printed.
      try {

         String fontDir = MediaUtils.getDataDir() + "/fonts";

         String fileName = fontDir + "/" + filePath;

         Norratia.NorratiaLog.debug("Trying to load font at " + fileName);
         final Typeface customFontTypeface = Typeface.createFromFile(fileName);

         try {
            final Field staticField = Typeface.class
                  .getDeclaredField(fieldName);
            // setAccessible lifts access checks so a non-public field can be written. set takes
            // null as the target because the field is static.
            staticField.setAccessible(true);
            staticField.set(null, customFontTypeface);
         } catch (NoSuchFieldException e) {
            e.printStackTrace();
         } catch (IllegalAccessException e) {
            e.printStackTrace();
         }
      } catch (RuntimeException e) {
         Norratia.NorratiaLog.warn("FontsOverride", "Couldn't load font " + filePath + ", does it exist?");
      }
   }
}
