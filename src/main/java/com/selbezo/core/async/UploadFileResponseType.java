/*
 * A TypeToken subclass that preserves ApiResponse<ContributeUploadFileResult> at runtime, giving
 * UploadFileTask the exact type Gson needs for the reply.
 */
package com.selbezo.core.async;

import com.google.gson.reflect.TypeToken;
import com.selbezo.model.result.ContributeUploadFileResult;
import com.selbezo.netapi.response.ApiResponse;

class UploadFileResponseType extends TypeToken<ApiResponse<ContributeUploadFileResult>> {
    final UploadFileTask task;

    UploadFileResponseType(UploadFileTask task) {
        this.task = task;
    }
}
