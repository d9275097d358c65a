/*
 * Reply of one part upload: how many bytes it sent.
 */
package com.yy.yycloud.bs2.model;

public class UploadPartResult {

    private long bytesTransfered;

    public long getBytesTransfered() { return bytesTransfered; }
    public void setBytesTransfered(long bytesTransfered) { this.bytesTransfered = bytesTransfered; }
}
