/*
 * Wraps a single NotificationModel under the key notification.
 */
package com.norratia.android.server.model.sdk;

public class NotificationDetailModel {
    public NotificationModel notification;
}
