/*
 * One page of notifications; next_page goes back as the page argument of NotificationListRequest.
 */
package com.norratia.android.server.model.sdk;

import java.util.List;

public class NotificationListModel {
    public List<NotificationModel> notifications_list;
    public String next_page;
}
