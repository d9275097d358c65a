/*
 * Subclasses Gson's TypeToken so that the full generic type
 * ApiResponse<ContributeUploadImagesResult> survives erasure when ImageUploadTask parses the
 * reply.
 */
package com.selbezo.core.async;

import com.google.gson.reflect.TypeToken;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.netapi.response.ApiResponse;

class ResponseTypeToken extends TypeToken<ApiResponse<ContributeUploadImagesResult>> {
    final ImageUploadTask owner;

    ResponseTypeToken(ImageUploadTask owner) {
        this.owner = owner;
    }
}
