/*
 * A user as the server returns it; counts start at zero and following at false until filled.
 */
package com.norratia.android.server.model.sdk;

public class UserModel {
    public String id;
    public String username;
    public String email;
    public String profile_color;
    public int followers_count = 0;
    public int following_count = 0;
    public int video_count = 0;
    public boolean is_user_following = false;
}
