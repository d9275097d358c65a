/*
 * Serializable holder for a game version's name, size text and download URL, exposed through
 * getters only.
 */
package com.duowan.groundhog.mctools.activity.resource;

import java.io.Serializable;

/**
 * 可下载的游戏版本：名称、大小说明与安装包地址。
 */
public class VersionItem2 implements Serializable {

    /**
     * A fixed serial version keeps stored or passed instances readable while the fields stay the
     * same.
     */
    private static final long serialVersionUID = 1L;

    private String versionName;
    private String versionSize;
    private String downloadUrl;

    public String getVersionName() {
        return versionName;
    }

    public String getVersionSize() {
        return versionSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
