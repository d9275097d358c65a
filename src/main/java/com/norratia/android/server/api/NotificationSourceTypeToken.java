package com.norratia.android.server.api;

import com.a.a.c.a_2;
import com.norratia.android.server.model.sdk.GenericResponseModel;

/**
 * Type of the parsed reply, kept generic through this subclass.
 */
final class NotificationSourceTypeToken extends a_2<GenericResponseModel<Object>> {
}
