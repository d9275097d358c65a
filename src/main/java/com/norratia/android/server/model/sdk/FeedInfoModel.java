/*
 * Plain holder whose two string fields come from the server reply.
 */
package com.norratia.android.server.model.sdk;

/**
 * One feed of the game: its id (used for custom feeds) and the tab title.
 */
public class FeedInfoModel {
    public String id;
    public String name;
}
