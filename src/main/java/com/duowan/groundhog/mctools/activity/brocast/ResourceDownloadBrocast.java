/*
 * Turns download-progress broadcasts into handler messages, keeping the shared per-id progress
 * trackers for map, skin, JS, texture, sound and addon downloads current. A result of 0 or 10
 * stores the reported progress; any other result removes the id's entry and, for maps, deletes the
 * zip in the external mctools/map folder. The message's what code tells the handler which kind of
 * download changed: 1 map, 2 skin, 6 JS, 4 texture, 77 addon and -1 otherwise.
 */
package com.duowan.groundhog.mctools.activity.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.sound.SoundCache;
import com.selbezo.core.texture.TexturePackManager;

import java.io.File;
import java.io.IOException;

public class ResourceDownloadBrocast extends BroadcastReceiver {
    Handler handler = null;

    public ResourceDownloadBrocast() {
    }

    public ResourceDownloadBrocast(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with the no-argument constructor has no handler, so it ignores every
        // broadcast.
        if (handler == null) {
            return;
        }
        String action = intent.getAction();
        // A missing result reads as -1 and takes the removal branch; a missing progress reads as
        // 100.
        int result = intent.getIntExtra("result", -1);
        int progress = intent.getIntExtra("progress", 100);
        long id = intent.getLongExtra("id", -1L);
        String mapName = intent.getStringExtra("mapName");
        String version = intent.getStringExtra("version");
        // addon actions keep this value
        int what = 77;
        if (result == 0 || result == 10) {
            if (action.equals("PROGRESS_DOWNLOAD_MAP")) {
                ToolUtils.idStateMap.put(id, progress);
                what = 1;
            } else if (action.equals("PROGRESS_DOWNLOAD_SKIN") || action.equals("PROGRESS_DOWNLOAD_JS")) {
                ToolUtils.idCodeMap.put(id, progress);
                if (action.equals("PROGRESS_DOWNLOAD_SKIN")) {
                    what = 2;
                } else {
                    what = 6;
                }
            } else if (action.equals("PROGRESS_DOWNLOAD_TEXTURE")) {
                TexturePackManager.getInstance().put(id, progress);
                what = 4;
            } else if (action.equals("PROGRESS_DOWNLOAD_SOUND")) {
                SoundCache.getInstance().put(id, progress);
                what = -1;
            } else if (action.equals("PROGRESS_DOWNLOAD_ADDON")) {
                ToolUtils.idCodeMap.put(id, progress);
            } else {
                what = -1;
            }
        } else {
            if (action.equals("PROGRESS_DOWNLOAD_MAP")) {
                File mapDir = new File(Environment.getExternalStorageDirectory(), "mctools/map");
                File mapZip = new File(mapDir, mapName + ".zip");
                // The containment check stops a mapName with ".." segments, such as "../x", which
                // resolves to mctools/x.zip, from deleting a file outside the map folder.
                if (isInside(mapDir, mapZip) && mapZip.exists()) {
                    mapZip.delete();
                }
                ToolUtils.idStateMap.remove(id);
                what = 1;
            } else if (action.equals("PROGRESS_DOWNLOAD_SKIN") || action.equals("PROGRESS_DOWNLOAD_JS")) {
                ToolUtils.idCodeMap.remove(id);
                if (action.equals("PROGRESS_DOWNLOAD_SKIN")) {
                    what = 2;
                } else {
                    what = 6;
                }
            } else if (action.equals("PROGRESS_DOWNLOAD_TEXTURE")) {
                TexturePackManager.getInstance().remove(id);
                what = 4;
            } else if (action.equals("PROGRESS_DOWNLOAD_SOUND")) {
                SoundCache.getInstance().remove(id);
                what = -1;
            } else if (action.equals("PROGRESS_DOWNLOAD_ADDON")) {
                ToolUtils.idCodeMap.remove(id);
            } else {
                what = -1;
            }
        }

        // The obj string joins id, mapName and version with semicolons, and a missing name appears
        // as "null".
        Message msg = handler.obtainMessage();
        msg.arg1 = result;
        msg.arg2 = progress;
        msg.what = what;
        msg.obj = id + ";" + mapName + ";" + version;
        handler.sendMessage(msg);
    }

    private static boolean isInside(File base, File file) {
        try {
            // The trailing separator keeps a sibling folder such as mctools/map2 from matching the
            // mctools/map prefix.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // If a path cannot be resolved, the file counts as outside the folder, so no deletion
            // happens.
            return false;
        }
    }
}
