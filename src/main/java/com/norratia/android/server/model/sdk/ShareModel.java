/*
 * Source picks the service; the title, description and access and refresh tokens go along for that
 * service.
 */
package com.norratia.android.server.model.sdk;

/**
 * One share target of an upload, sent with the uploaded-video call.
 */
public class ShareModel {
    public Source source;
    public String title;
    public String description;
    public String access_token;
    public String refresh_token;

    public static enum Source {
        EMAIL, FACEBOOK, LINE, NICO_NICO, TWITTER, YOUTUBE, KAKAOTALK;
    }
}
