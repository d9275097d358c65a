/*
 * Subclassing Gson's TypeToken keeps the full generic type
 * ApiResponse<ContributeUploadImagesResult>, so UploadCoverTask can parse its upload reply.
 */
package com.selbezo.core.async;

import com.google.gson.reflect.TypeToken;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.netapi.response.ApiResponse;

class UploadCoverResponseType extends TypeToken<ApiResponse<ContributeUploadImagesResult>> {

    final UploadCoverTask task;

    UploadCoverResponseType(UploadCoverTask task) {
        this.task = task;
    }

}
