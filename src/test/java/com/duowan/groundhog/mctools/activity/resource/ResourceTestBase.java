/*
 * Helpers for resource tests: each test opens a fresh app database, builds files (PNG images,
 * zips, game worlds), serves resource JSON, and finds, awaits and taps views by their exact text.
 * Lookups climb from a found text view to its list row, and the await helpers interleave settles
 * so background work can catch up. installGame makes the game package, its launcher entry and its
 * folder present, then initialises McInstallInfoUtil.
 */
package com.duowan.groundhog.mctools.activity.resource;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.AppTest;
import com.selbezo.persistence.DatabaseHelper;
import com.selbezo.pesdk.util.McInstallInfoUtil;

import org.junit.Before;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Files, server documents and view lookups shared by the resource tests (skins, textures, add-ons...). */
public abstract class ResourceTestBase extends AppTest {

    /** The app's database opened afresh in this test's data folder (its helper is a process-wide singleton). */
    @Before
    public void freshDatabase() throws Exception {
        // Nulls the helper's static instance field by reflection before each test, so the next use
        // creates a new helper for this test's data folder instead of keeping the previous test's
        // one.
        java.lang.reflect.Field db = DatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** A PNG image of the given size. */
    protected static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fully transparent ARGB image; only its size matters.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    protected static File put(File file, byte[] bytes) throws IOException {
        // Parent folders are created first, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Lowercase hex with two digits per byte, so always 32 characters; for example byte 0x0a gives
     * "0a" and byte -1 gives "ff".
     */
    protected static String md5(byte[] bytes) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** A resource as the list and detail documents carry it; the file is served at mcresource/<dir>/<id><ext>. */
    protected static String res(long id, int baseType, String title, String file, String md5) {
        // The descriptions are "About <title>" and "All about <title>", the texts tests wait for.
        // The JSON ends in its only closing brace, so callers add fields with replace("}",
        // ",...}").
        return "{\"id\":" + id + ",\"baseTypeId\":" + baseType + ",\"title\":\"" + title + "\",\"briefDesc\":\"About " + title
                + "\",\"description\":\"All about " + title + "\",\"address\":\"http://files-primary.example/mcresource/" + file
                + "\",\"md5\":\"" + md5 + "\",\"encryptType\":0,\"status\":1,\"objectSize\":2048,\"createTime\":1500000000000}";
    }

    /** The shown text view with this text, null when none. */
    protected static TextView text(Activity a, String text) {
        // Searches the whole window depth first and returns the first shown view whose text
        // matches exactly.
        return (TextView) find(a.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        // isShown also requires every ancestor to be visible, so hidden pages of a pager or layout
        // never match.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Lets background work finish until the text is shown (a few settles at most). */
    protected static TextView await(Activity a, String text) throws InterruptedException {
        // Up to five settles, stopping early once the text shows; null comes back when it never
        // does.
        for (int i = 0; i < 5 && text(a, text) == null; i++) {
            settle();
        }
        return text(a, text);
    }

    /** Lets background work finish until the file is there (a few settles at most). */
    protected static boolean exists(File file) throws InterruptedException {
        // Same pattern as await: at most five settles, then one last check.
        for (int i = 0; i < 5 && !file.exists(); i++) {
            settle();
        }
        return file.exists();
    }

    /** The list row showing text. */
    protected static View row(Activity a, String text) throws InterruptedException {
        // Climbs until the direct parent is an AdapterView; if the text never shows, await gives
        // null and this throws.
        View v = await(a, text);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list row showing text. */
    protected static void clickRow(Activity a, String text) throws InterruptedException {
        View row = row(a, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // Position and id are taken from the list itself, so the item-click listener gets the same
        // arguments a real tap would give.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** A zip of name, content pairs (String or byte[]). */
    protected static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // Entries alternate name and content; an odd count throws when reading the last content,
        // and content that is neither String nor byte[] fails the cast.
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry((String) entries[i]));
            Object v = entries[i + 1];
            zip.write(v instanceof String ? ((String) v).getBytes("UTF-8") : (byte[]) v);
        }
        // Closing writes the zip's central directory; reading the bytes before close would give an
        // incomplete archive.
        zip.close();
        return out.toByteArray();
    }

    /** The game installed on the device (version 1.2.0), with its launcher entry, as the app reads it. */
    protected static void installGame() {
        String game = "com.mojang.minecraftpe";
        PackageInfo info = new PackageInfo();
        info.packageName = game;
        // Version 1.2.0 is what the app reads as the installed game version.
        info.versionName = "1.2.0";
        shadowOf(app().getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = game;
        launcher.activityInfo.name = game + ".MainActivity";
        // Resolving the launcher intent for the package yields this MainActivity entry.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game), launcher);
        new File(gameDir(), "minecraftpe").mkdirs();
        // Runs last, after the package, launcher entry and game folder exist.
        McInstallInfoUtil.init(app());
    }

    /** A finger tap on the view (down and up near its left edge). */
    protected static void tap(View v) throws InterruptedException {
        // Both events are at (1,1) with down and event time 0; dispatchTouchEvent sends them
        // through the normal touch path, then a settle runs.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /** A world in the game folder: level.dat as the game writes it (8-byte header, little-endian NBT) and levelname.txt. */
    protected static File world(String dir, String name) throws IOException {
        // The first int of the 8-byte header is written as 8 and the second is a placeholder for
        // the payload length; byte 10 opens the unnamed root compound tag. The 200-byte buffer
        // fits short names only; a longer name overflows.
        ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(8).putInt(0).put((byte) 10);
        str(b, "");
        // Tag type 8 is an NBT string, named LevelName, and the final 0 is the end tag closing the
        // compound.
        b.put((byte) 8);
        str(b, "LevelName");
        str(b, name);
        b.put((byte) 0);
        // Writes the payload length at offset 4: for "Island" the payload is 1+2+1+11+8+1 = 24
        // bytes, position 32, so 24 is stored.
        b.putInt(4, b.position() - 8);
        File w = new File(gameDir(), "minecraftWorlds/" + dir);
        // Only the bytes actually written are kept, not the whole buffer.
        put(new File(w, "level.dat"), Arrays.copyOf(b.array(), b.position()));
        write(new File(w, "levelname.txt"), name);
        return w;
    }

    /**
     * NBT string: a 2-byte length, little-endian from the buffer's order, then the UTF-8 bytes.
     */
    private static void str(ByteBuffer b, String s) {
        byte[] u = s.getBytes(StandardCharsets.UTF_8);
        b.putShort((short) u.length).put(u);
    }
}
