/*
 * Reply of the final multipart step: the object's ETag and a URL to fetch it.
 */
package com.yy.yycloud.bs2.model;

public class CompleteMultiPartUploadResult {

    private String eTag;

    public String getETag() { return eTag; }
    public void setETag(String eTag) { this.eTag = eTag; }

    private String downloadUrl;

    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
}
