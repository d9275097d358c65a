/*
 * Prunes sound pack download records in the background. load starts a new thread that reads every
 * record of base type 9. It keeps those the sound cache still knows or whose files exist, and
 * deletes the rest in one batch.
 */
package com.duowan.groundhog.mctools.activity.sound.loader;

import android.content.Context;

import com.selbezo.core.sound.SoundCache;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.McResourcesDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步本地音效包记录：下载记录对应的 zip 和解压出的同名（标题）目录都已不在音效目录时删掉记录，详情页据此重新显示“下载”。
 */
public class SoundLoader {

    private Context context;

    public SoundLoader(Context context) {
        // The application context keeps the worker thread from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    public void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                McResourcesDao dao = new McResourcesDao(context);
                List<McResources> sounds = dao.findByBaseType(9);
                if (sounds == null) {
                    return;
                }
                List<Long> missing = new ArrayList<Long>();
                for (McResources sound : sounds) {
                    String name = SoundCache.getInstance().getFileName(sound);
                    // A record is dropped only when all of these hold: a file name can be derived,
                    // the cache has no entry for its id, and neither the zip nor a folder named
                    // after the title exists. Records without a file name are always kept.
                    if (name != null && !SoundCache.getInstance().contains(sound.getId())
                            && !new File(SoundCache.getInstance().getSoundDir(), name).exists()
                            && !new File(SoundCache.getInstance().getSoundDir(), String.valueOf(sound.getTitle())).exists()) {
                        missing.add(sound.getId());
                    }
                }
                // Skipping the call when nothing is missing avoids an empty delete.
                if (!missing.isEmpty()) {
                    dao.deleteByIds(missing);
                }
            }
        }).start();
    }
}
