/*
 * Adds one static request to DeviceInfoModel. fetchBadgeCount builds a GET with SdkGetRequest and
 * hands it to VideoApi.execute. That call returns the parsed GenericResponseModel, or null on an
 * exception or any status other than 200.
 */
package com.norratia.android.server.api;

import com.google.gson.reflect.TypeToken;
import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.device.model.DeviceInfoModel;
import com.norratia.android.server.model.field.SdkGetRequest;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.GetBadgeCountResponseModel;

/**
 * Device settings built by DeviceInfoBuilderModel; also reads the notification badge count.
 */
public class DeviceInfo extends DeviceInfoModel {

    /**
     * Unread notifications of the signed-in account: GET /sdk/v1/account/notifications/badge.
     */
    public static GenericResponseModel<GetBadgeCountResponseModel> fetchBadgeCount() {
        // The anonymous TypeToken subclass keeps the GetBadgeCountResponseModel type argument at
        // run time, which Gson needs to fill the generic payload.
        return VideoApi.execute(new SdkGetRequest("/sdk/v1/account/notifications/badge"),
                new TypeToken<GenericResponseModel<GetBadgeCountResponseModel>>() {}.getType());
    }
}
