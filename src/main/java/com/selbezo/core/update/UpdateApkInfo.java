/*
 * Serializable holder for a new install package's file name, display version, version code and
 * download URL. UpdateProgressThread takes the name for the local file and the URL as the download
 * source.
 */
package com.selbezo.core.update;

import java.io.Serializable;

/**
 * 新版安装包信息
 */
public class UpdateApkInfo implements Serializable {
    private String apkName;
    private String apkVersion;
    /**
     * Numeric version code, held as an int, while apkVersion is a free-form String.
     */
    private int aplVerCode;
    private String apkDownloadUrl;

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public int getAplVerCode() {
        return aplVerCode;
    }

    public void setAplVerCode(int aplVerCode) {
        this.aplVerCode = aplVerCode;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }

    public void setApkDownloadUrl(String apkDownloadUrl) {
        this.apkDownloadUrl = apkDownloadUrl;
    }
}
