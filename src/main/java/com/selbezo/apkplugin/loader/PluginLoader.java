/*
 * Loads a plugin APK that ships in the app's assets into a class loader at runtime. loadPlugin
 * stores the context's class loader in a static field on first use and checks it for a marker
 * class. Only if that class cannot be loaded does installPlugin copy the asset into the app's
 * files/plugin folder, decrypting it first through decryptToFile when asked. It then hands the
 * file to DexInstaller together with a dex cache folder under the app's data directory. Because
 * the loader is static, every later call checks and extends the same loader, and the caught copy
 * and install errors are logged rather than rethrown.
 */
package com.selbezo.apkplugin.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.selbezo.dex.installer.DexInstaller;
import com.selbezo.pesdk.launcher.LauncherConstants;
import com.selbezo.pesdk.launcher.exception.LauncherMgrInitException;
import com.selbezo.pesdk.util.LauncherMiscUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class PluginLoader {
    /**
     * Null until the first loadPlugin call, which is the only entry point that sets it;
     * isClassLoaded and installPlugin both rely on it having been set.
     */
    private static ClassLoader pluginClassLoader;

    /**
     * Reads the whole stream into one buffer sized by available(), passes the buffer and the byte
     * count read to LauncherMiscUtil.decryptModule, and writes the result to toFile. A null stream
     * returns without touching the file. The Throwable handler also catches this method's own read
     * and decrypt exceptions, so callers only ever see the generic unpack message; the specific
     * cause is only in the printed stack trace.
     */
    public static void decryptToFile(InputStream inputStream, File toFile) throws LauncherMgrInitException {
        if (inputStream == null) {
            return;
        }
        FileOutputStream fileStream=null;
        try {
            // Opening the output first means toFile is created, or truncated if it exists, even
            // when the read or decrypt below fails.
            fileStream = new FileOutputStream(toFile);
            byte[] sourceBytes = new byte[inputStream.available()];
            int len = inputStream.read(sourceBytes);
            // -1 means the stream was already at its end, so there is nothing to decrypt.
            if (len == -1) {
                throw new LauncherMgrInitException("Fail to read plugin file!");
            }
            byte[] targetData = LauncherMiscUtil.decryptModule(sourceBytes, len);
            // decryptModule signals failure with an empty array, which is treated as a failed
            // decrypt.
            if (targetData.length == 0) {
                throw new LauncherMgrInitException("Fail to descrypt plugin file!");
            }
            fileStream.write(targetData);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new LauncherMgrInitException("Fail to unpack plugin file!");
        } finally {
            // Close errors are ignored because the data has been written or the failure has
            // already been raised.
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies the named asset into files/plugin and installs it into pluginClassLoader. The copy
     * and the install have separate handlers, so the install step still runs after a logged copy
     * failure. Only a NameNotFoundException from getApplicationInfo skips both steps.
     */
    private static void installPlugin(Context context, String pluginFileName,boolean decrypt) {
        File pluginDir = new File(context.getFilesDir(), "plugin");
        if (!pluginDir.exists()) {
            pluginDir.mkdirs();
        }
        // The stored copy keeps the asset name with "dat" swapped for "apk", so an asset named
        // core.dat is saved as plugin/core.apk.
        String pluginApkFileName = pluginFileName.replace("dat", "apk");
        File pluginApkFile = new File(pluginDir, pluginApkFileName);
        try {
            ApplicationInfo applicationInfo = LauncherMiscUtil.getApplicationInfo(context);
            // Dex cache folder under the app's data directory, created on demand and passed to
            // DexInstaller.
            File dexOutputPath = new File(applicationInfo.dataDir, LauncherConstants.DEX_CACHE_FOLDER_NAME);
            if (!dexOutputPath.exists()) {
                dexOutputPath.mkdirs();
            }
            InputStream pluginStream = null;
            try {
                // The asset is opened under its original name; only the saved copy is renamed.
                pluginStream = context.getResources().getAssets().open(pluginFileName);
                if(decrypt){
                    Log.d("Mc/Launcher", "Doing descryptAndSaveFile");
                    decryptToFile( pluginStream, pluginApkFile);
                }else{
                    Log.d("Mc/Launcher", "saving plugin File");
                    LauncherMiscUtil.saveFile(pluginStream, pluginApkFile);
                }
            } catch (Exception e) {
                Log.e("Mc/Launcher", "Fail to descrypt and unpack plugin file! " + e.getMessage());
                e.printStackTrace();
            } finally {
                // The stream is closed here, not inside decryptToFile or saveFile, so both
                // branches share one cleanup.
                if (pluginStream != null) {
                    try {
                        pluginStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // DexInstaller takes a list of files; this call installs just the single plugin APK.
            final ArrayList<File> apkFilelist = new ArrayList<File>();
            apkFilelist.add(pluginApkFile);
            try {
                // Passes the shared loader, the cache folder and the file list. Each checked
                // exception it declares is caught below, logged with the same message and not
                // rethrown.
                DexInstaller.install(pluginClassLoader, dexOutputPath, apkFilelist);
                Log.i("Mc/Launcher", "install " + pluginFileName + " sucess.");
            } catch (IllegalArgumentException e) {
                Log.e("Mc/Launcher", "installDex error: ",e);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e("Mc/Launcher", "installDex error: ",e);
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                Log.e("Mc/Launcher", "installDex error: ",e);
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.e("Mc/Launcher", "installDex error: ",e);
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                Log.e("Mc/Launcher", "installDex error: ",e);
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Mc/Launcher", "installDex error: ", e);
                e.printStackTrace();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the app's ApplicationInfo cannot be obtained; nothing is copied or
            // installed in that case.
            Log.e("Mc/Launcher", "installDex error: ",e);
            e.printStackTrace();
        }
    }

    /**
     * Any exception from loadClass, typically ClassNotFoundException, counts as not loaded, as
     * does a null result.
     */
    private static boolean isClassLoaded(String className){
        Class<?> cls = null;
        try {
            cls = pluginClassLoader.loadClass(className);
        } catch (Exception e) {
            return false;
        }
        if (cls == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * checkClassName should name a class that only the plugin provides. If the loader can already
     * resolve it, installation is skipped, so repeated calls install at most once per marker
     * class.
     */
    public static void loadPlugin(Context context,String pluginFileName,boolean decrypt,String checkClassName) {
        // Only the first caller's context supplies the loader; contexts passed on later calls are
        // used just for the asset and file paths.
        if (pluginClassLoader == null) {
            pluginClassLoader = context.getClassLoader();
        }
        if (!isClassLoaded(checkClassName)) {
            Log.i("Mc/Launcher", "loading " + pluginFileName + ".");
            installPlugin(context,pluginFileName,decrypt);
            Log.i("Mc/Launcher", "load "+pluginFileName+" sucess.");
        } else {
            Log.i("Mc/Launcher", pluginFileName + " is loaded.");
        }
    }
}
