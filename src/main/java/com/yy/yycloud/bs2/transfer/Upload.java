/*
 * Handle for a running upload: wait for its result, or stop it, with cancel also giving back what
 * is needed to resume it.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.transfer.model.UploadResult;

public interface Upload extends Transfer {
    UploadResult waitForUploadResult() throws InterruptedException;

    /** Stops the upload at its next step. */
    void abort();

    /** Stops the upload and returns what is needed to resume it (null for stream uploads). */
    PersistableUpload cancel();
}
