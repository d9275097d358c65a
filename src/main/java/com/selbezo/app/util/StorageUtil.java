/*
 * Lists writable storage volumes with their sizes. getVolumes looks up StorageManager's
 * getVolumeList and getVolumeState by reflection. It keeps each volume whose directory exists, is
 * writable and reports a mounted state, and fills in its removable and emulated flags and its byte
 * counts. If that keeps nothing, it falls back to getPrimaryVolume and getExternalVolume, which
 * build volumes from the public Environment API. hasWritableVolume and getWritableVolume both scan
 * a fresh getVolumes result for the first mounted, removable volume.
 */
package com.selbezo.app.util;

import android.content.Context;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.selbezo.util.ToastUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StorageUtil {

    /** 获取已挂载且目录可写的存储介质(含内置和外置),若一个都没有则返回内置和外置存储 **/
    public static List getVolumes(Context context) {
        // Raw list of StorageVolume objects; callers cast each element.
        ArrayList storageVolumeLst = new ArrayList();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // Any lookup or invoke failure caught below ends the whole scan, leaving only the
            // volumes already added, and may send control to the fallback.
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] volumeList = (Object[]) getVolumeList.invoke(sm);
            if (volumeList != null) {
                String state;
                Object volume;
                Class volumeClass;
                String path;
                Method method;
                Boolean mountable;
                StorageVolume storageVolume;
                File file;
                for (int i = 0; i < volumeList.length; i++) {
                    volume = volumeList[i];
                    volumeClass = volume.getClass();
                    path = (String) volumeClass.getMethod("getPath").invoke(volume);
                    storageVolume = new StorageVolume(path);
                    file = new File(storageVolume.path);
                    // Writability is checked before the state query, so a read-only directory is
                    // never listed.
                    if (!file.exists() || !file.isDirectory() || !file.canWrite()) {
                        continue;
                    }
                    // If the state lookup fails, state stays null, isMounted() is false and the
                    // volume is skipped.
                    try {
                        Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
                        state = (String) getVolumeState.invoke(sm, storageVolume.path);
                        storageVolume.state = state;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!storageVolume.isMounted()) {
                        continue;
                    }
                    // A failed removable or emulated lookup leaves that flag false but still keeps
                    // the volume.
                    try {
                        method = volumeClass.getMethod("isRemovable");
                        mountable = (Boolean) method.invoke(volume);
                        storageVolume.removable = mountable;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        method = volumeClass.getMethod("isEmulated");
                        mountable = (Boolean) method.invoke(volume);
                        storageVolume.emulated = mountable;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatFs statFs = new StatFs(path);
                    long blockSize = statFs.getBlockSize();
                    // blockSize is a long, so the int block count is widened before multiplying:
                    // 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes without int
                    // overflow.
                    storageVolume.totalBytes = statFs.getBlockCount() * blockSize;
                    storageVolume.availableBytes = statFs.getAvailableBlocks() * blockSize;
                    storageVolumeLst.add(storageVolume);
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // The fallback runs only when the reflective scan kept nothing. When external storage is
        // mounted and not removable, both helpers use its path, so the same directory can be
        // listed twice.
        if (storageVolumeLst.size() == 0) {
            StorageVolume storageVolume = getPrimaryVolume(context);
            if (storageVolume != null)
                storageVolumeLst.add(storageVolume);
            StorageVolume externalVolume = getExternalVolume(context);
            if (externalVolume != null)
                storageVolumeLst.add(externalVolume);
        }
        storageVolumeLst.trimToSize();
        return storageVolumeLst;
    }

    /** 检测是否有已挂载的可移除存储介质 **/
    public static boolean hasWritableVolume(Context context) {
        List volumes = getVolumes(context);
        if (volumes != null && volumes.size() > 0) {
            for (Iterator i = volumes.iterator(); i.hasNext(); ) {
                StorageVolume sv = (StorageVolume) i.next();
                if (sv.isMounted() && sv.isRemovable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 获取第一个已挂载的可移除存储介质,没有则返回null **/
    public static StorageVolume getWritableVolume(Context context) {
        List volumes = getVolumes(context);
        if (volumes != null && volumes.size() > 0) {
            for (Iterator i = volumes.iterator(); i.hasNext(); ) {
                StorageVolume sv = (StorageVolume) i.next();
                if (sv.isMounted() && sv.isRemovable()) {
                    return sv;
                }
            }
        }
        return null;
    }

    /** 获取外置存储介质(仅在外部存储已挂载时返回) **/
    public static StorageVolume getExternalVolume(Context context) {
        StorageVolume storageVolume = null;
        // Only MEDIA_MOUNTED qualifies, so a read-only mount returns null.
        String state = android.os.Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            String path = android.os.Environment.getExternalStorageDirectory().getPath();
            storageVolume = new StorageVolume(path);
            storageVolume.state = android.os.Environment.MEDIA_MOUNTED;
            storageVolume.removable = android.os.Environment.isExternalStorageRemovable();
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            storageVolume.totalBytes = statFs.getBlockCount() * blockSize;
            storageVolume.availableBytes = statFs.getAvailableBlocks() * blockSize;
        }
        return storageVolume;
    }

    /** 获取内置存储介质(不可移除的外部存储,否则为数据目录) **/
    public static StorageVolume getPrimaryVolume(Context context) {
        // A mounted, non-removable external storage is reported as emulated; otherwise the
        // internal data directory is used. Either way the volume is marked mounted and not
        // removable, so getWritableVolume never selects it.
        boolean emulated = false;
        String path = null;
        String state = android.os.Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED) && !android.os.Environment.isExternalStorageRemovable()) {
            path = android.os.Environment.getExternalStorageDirectory().getPath();
            emulated = true;
        } else
            path = android.os.Environment.getDataDirectory().getPath();
        StorageVolume storageVolume = null;
        if (path != null) {
            storageVolume = new StorageVolume(path);
            storageVolume.state = android.os.Environment.MEDIA_MOUNTED;
            storageVolume.removable = false;
            storageVolume.emulated = emulated;
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            storageVolume.totalBytes = statFs.getBlockCount() * blockSize;
            storageVolume.availableBytes = statFs.getAvailableBlocks() * blockSize;
        }
        return storageVolume;
    }

    /** 定义一个简单的存储卷对象 **/
    public static class StorageVolume {
        private String path;
        /**
         * Environment storage state string; only MEDIA_MOUNTED makes isMounted() true, and null
         * means the state is unknown.
         */
        private String state;
        private boolean removable;
        private boolean emulated;
        private long totalBytes;
        private long availableBytes;

        public StorageVolume(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public boolean isRemovable() {
            return removable;
        }

        public boolean isEmulated() {
            return emulated;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public long getAvailableBytes() {
            return availableBytes;
        }

        public boolean isMounted() {
            return android.os.Environment.MEDIA_MOUNTED.equals(state);
        }
    }

    /**
     * Returns the external storage root when it is mounted, else null, showing a toast only when a
     * context is given.
     */
    public static String getExternalStoragePath(Context mContext) {
        String state = android.os.Environment.getExternalStorageState();
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            // 获取sdcard的根目录
            return android.os.Environment.getExternalStorageDirectory().toString();
        } else if (mContext != null) {
            ToastUtil.showToast(mContext, "");
        }
        return null;
    }
    
    
    /**
     * Passes a null context, so storage that is not mounted returns null without a toast.
     */
    public static  String getDefaultStoragePath(){
        return getExternalStoragePath(null);
    }
}
