/*
 * Converts bytes written by UploadFileTask's entity into a progress value; 500 of 1000 bytes
 * yields (int) 49.5, that is 49.
 */
package com.selbezo.core.async;

import com.selbezo.core.callback.ProgressMultipartEntity;

class UploadFileProgressListener implements ProgressMultipartEntity.ProgressListener2 {

    final UploadFileTask task;

    UploadFileProgressListener(UploadFileTask task) {
        this.task = task;
    }
    //进度回调
    @Override
    public void onProgress(long num) {
        // 上传过程中最多提示到99%
        task.reportProgress((int) ((num * 0.99 / (float) task.contentLength) * 100));
    }
}
