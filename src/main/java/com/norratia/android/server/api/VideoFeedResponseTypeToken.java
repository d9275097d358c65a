package com.norratia.android.server.api;

import com.a.a.c.a_2;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.NotificationDetailModel;

/**
 * Type of the parsed reply, kept generic through this subclass.
 */
final class VideoFeedResponseTypeToken extends a_2<GenericResponseModel<NotificationDetailModel>> {
}
