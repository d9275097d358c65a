/*
 * Keeps a process-wide set of downloaded resource ids, mirrored in the resource_download_ids
 * preferences file under a single string-set key. Both public methods first fill the static set
 * from preferences; markDownloaded then adds the id and writes the whole set back with a
 * synchronous commit.
 */
package com.duowan.groundhog.mctools.activity.resource;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/*
* 已经下载ID缓存
* */
public class DownloadedIdStore {

    /**
     * Created lazily and shared by all callers in the process; nothing here ever clears it.
     */
    static private HashSet<Long> downloadedIds;

    private static void loadDownloadedIds(Context context){
        if(downloadedIds == null){
            downloadedIds = new HashSet<>();
        }

        // Preferences are read only while the set is empty, so once any id is known the in-memory
        // set is the only source. Stored strings that do not parse as a long are skipped.
        if(downloadedIds.size() < 1){
            SharedPreferences sp = context.getSharedPreferences("resource_download_ids", Context.MODE_PRIVATE);
            Set<String> downloadedIdStrings = sp.getStringSet("NotLoginDownloadedResourceIds", null);
            if(downloadedIdStrings != null && downloadedIdStrings.size() > 0){
                Long uid;
                for(String idStr : downloadedIdStrings){
                    try {
                        uid = Long.valueOf(idStr);
                        downloadedIds.add(uid);
                    }catch(Exception e){

                    }
                }
            }
        }
    }

    /**
     * Rewrites the full set as strings on every call; a null or empty set stores an empty string
     * set.
     */
    private static void saveDownloadedIds(Context context){
        HashSet<String> downloadedIdStrings = new HashSet<>();
        if(downloadedIds != null && downloadedIds.size() > 0){
            for(Long id: downloadedIds){
                downloadedIdStrings.add(String.valueOf(id));
            }
        }

        SharedPreferences sp = context.getSharedPreferences("resource_download_ids",0);
        sp.edit().putStringSet("NotLoginDownloadedResourceIds", downloadedIdStrings).commit();
    }
    public static boolean isDownloaded(Context context, long id){
        loadDownloadedIds(context);
        return downloadedIds.contains(id);
    }

    public static void markDownloaded(Context context, long id){
        loadDownloadedIds(context);
        downloadedIds.add(id);
        saveDownloadedIds(context);
    }
}
