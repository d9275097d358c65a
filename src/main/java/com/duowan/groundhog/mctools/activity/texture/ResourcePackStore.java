/*
 * Common contract for saving the active pack list and reading a pack's identity from its unpacked
 * folder, with text, pack-id and UUID implementations.
 */
package com.duowan.groundhog.mctools.activity.texture;

import java.io.File;
import java.util.List;

public interface ResourcePackStore {
    List<String> getResourcePacks();

    String getPackIdentifier(File dir);

    void saveResourcePacks(List<String> packIdentAndVersions);

    /**
     * @param packDir      资源包解压后文件夹路径
     */
    String[] readPackManifest(File packDir, boolean upgradeCheck);
}
