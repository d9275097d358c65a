/*
 * Maps bytes sent by UploadImagesTask's entity to a percentage; with contentLength 4000 and 2000
 * bytes sent it reports (int) 49.5, that is 49.
 */
package com.selbezo.core.async;

import com.selbezo.core.callback.ProgressMultipartEntity;

class UploadImagesProgressListener implements ProgressMultipartEntity.ProgressListener2 {

    final UploadImagesTask task;

    UploadImagesProgressListener(UploadImagesTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long num) {
        // 上传过程中最多提示到99%
        task.reportProgress((int) ((num * 0.99 / (float) task.contentLength) * 100));
    }
}
