package com.norratia.android.server.api;

import com.google.gson.reflect.TypeToken;
import com.norratia.android.server.model.sdk.GenericResponseModel;

/**
 * Type of the parsed reply, kept generic through this subclass.
 */
final class UserFeedResponseTypeToken extends TypeToken<GenericResponseModel<Object>> {
}
