/*
 * One comment with its id, text, author and added_at time.
 */
package com.norratia.android.server.model.sdk;

public class CommentModel {
    public String id;
    public String text;
    public UserModel user;
    public long added_at;
}
