/*
 * Extends Gson's TypeToken so the generic type ApiResponse<ContributeUploadImagesResult> survives
 * at runtime for UploadImagesTask's reply parsing.
 */
package com.selbezo.core.async;

import com.google.gson.reflect.TypeToken;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.netapi.response.ApiResponse;

class UploadImagesResponseType extends TypeToken<ApiResponse<ContributeUploadImagesResult>> {

    final UploadImagesTask task;

    UploadImagesResponseType(UploadImagesTask task) {
        this.task = task;
    }
    
}
