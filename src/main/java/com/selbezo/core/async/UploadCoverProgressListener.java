/*
 * Turns the multipart entity's sent-byte count into an upload percentage for UploadCoverTask; for
 * example, 1000 of 2000 bytes gives (int) 49.5, that is 49.
 */
package com.selbezo.core.async;

import com.selbezo.core.callback.ProgressMultipartEntity;

class UploadCoverProgressListener implements ProgressMultipartEntity.ProgressListener2 {

    final UploadCoverTask task;

    UploadCoverProgressListener(UploadCoverTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long num) {
        // 上传过程中最多提示到99%
        task.reportProgress((int) ((num * 0.99 / (float) task.contentLength) * 100));
    }
}
