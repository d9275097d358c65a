/*
 * Request body holding a video's description, metadata, keywords, and both a default and a user
 * title.
 */
package com.norratia.android.server.model.sdk;

import com.norratia.android.NorratiaMetadata;

import java.util.List;

public class ReserveVideoRequestEntityModel {
    public String description;
    public List<NorratiaMetadata> metadata;
    public List<String> keywords;
    public String default_title;
    public String user_title;
}
