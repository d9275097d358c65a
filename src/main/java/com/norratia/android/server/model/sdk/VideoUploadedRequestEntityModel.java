/*
 * Request body reporting an upload by its token, whether it completed, and the services to share
 * to; the list is stored, not copied.
 */
package com.norratia.android.server.model.sdk;

import java.util.List;

public class VideoUploadedRequestEntityModel {
    public String token;
    public boolean complete;
    public List<ShareModel> services;

    public VideoUploadedRequestEntityModel(String token, boolean complete, List<ShareModel> services) {
        this.token = token;
        this.complete = complete;
        this.services = services;
    }
}
