/*
 * next_page is the cursor to pass as the page parameter of the next user-list request.
 */
package com.norratia.android.server.model.sdk;

import java.util.List;

/**
 * One page of users (followers, following or recommended) with the next-page cursor and total.
 */
public class UserFeedModel {
    public List<UserModel> user_list;
    public String next_page;
    public int total;
}
