/*
 * Reply of a single-request upload: bytes sent, the service's ETag and a download URL. The byte
 * count is primitive, so it reads 0 until set.
 */
package com.yy.yycloud.bs2.model;

public class UploadOnceResult {

    private long bytesTransfered;

    public long getBytesTransfered() { return bytesTransfered; }
    public void setBytesTransfered(long bytesTransfered) { this.bytesTransfered = bytesTransfered; }

    private String eTag;

    public String getETag() { return eTag; }
    public void setETag(String eTag) { this.eTag = eTag; }

    private String downloadUrl;

    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
}
