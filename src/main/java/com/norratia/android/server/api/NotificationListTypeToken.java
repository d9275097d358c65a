package com.norratia.android.server.api;

import com.google.gson.reflect.TypeToken;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.NotificationListModel;

/**
 * Type of the parsed reply, kept generic through this subclass.
 */
final class NotificationListTypeToken extends TypeToken<GenericResponseModel<NotificationListModel>> {
}
