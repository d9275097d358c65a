package com.norratia.android.server.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.NotificationDetailModel;
import com.norratia.android.server.model.field.NotificationDetailRequest;
import com.norratia.android.server.model.field.UserFeedRequest;

import java.lang.reflect.Type;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.scribe.model.SignatureType;

/**
 * Immutable holder for the tokens, user name, detail kind and deep link of one notification, plus
 * static fetch helpers.
 */
public final class NotificationRequest {
    private final String accessToken;
    private final String refreshToken;
    private final String userName;
    private final SignatureType detailKind;
    private final String deepLink;

    public NotificationRequest(final String accessToken, final String refreshToken, final String userName, final SignatureType detailKind, final String deepLink) {
        super();
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.userName = userName;
        this.detailKind = detailKind;
        this.deepLink = deepLink;
    }

    /**
     * Sends a UserFeedRequest built from the token alone, but parses the reply as a notification
     * detail; returns null on any failure.
     */
    public static GenericResponseModel<NotificationDetailModel> fetchNotificationDetail(
            final String accessToken) {
        GenericResponseModel<NotificationDetailModel> response = null;
        final UserFeedRequest userFeedRequest = new UserFeedRequest(accessToken);

        try {
            final DefaultHttpClient client = new DefaultHttpClient();
            final HttpResponse httpResponse = client.execute(userFeedRequest);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                final HttpEntity entity = httpResponse.getEntity();
                final String jsonString = EntityUtils.toString(entity, "UTF-8");
                // The generic type is kept so the body is parsed as GenericResponseModel of
                // NotificationDetailModel.
                final Type notificationDetailType = new TypeToken<GenericResponseModel<NotificationDetailModel>>() {
                }.getType();
                final Gson gson = new Gson();
                response = gson.fromJson(jsonString, notificationDetailType);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Sends a NotificationDetailRequest and parses the reply with NotificationSourceTypeToken;
     * returns null on any failure.
     */
    public static GenericResponseModel<?> fetchNotificationSource(
            final String accessToken) {
        GenericResponseModel<?> response = null;
        final NotificationDetailRequest request = new NotificationDetailRequest(accessToken);

        try {
            final DefaultHttpClient client = new DefaultHttpClient();
            final HttpResponse httpResponse = client.execute(request);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                final HttpEntity entity = httpResponse.getEntity();
                final String jsonString = EntityUtils.toString(entity, "UTF-8");
                final Type responseType = new NotificationSourceTypeToken()
                        .getType();
                final Gson gson = new Gson();
                response = gson.fromJson(jsonString, responseType);
            }

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }
    
    /**
     * @return the accessToken
     */
    public final String getAccessToken() {
        return accessToken;
    }

    /**
     * @return the refreshToken
     */
    public final String getRefreshToken() {
        return refreshToken;
    }

    /**
     * @return the userName
     */
    public final String getUserName() {
        return userName;
    }

    /**
     * @return the detailKind
     */
    public final SignatureType getDetailKind() {
        return detailKind;
    }

    /**
     * @return the deepLink
     */
    public final String getDeepLink() {
        return deepLink;
    }

    /**
     * Only null counts as missing; an empty string still counts as a deep link.
     */
    public final boolean hasDeepLink(){
        return deepLink != null;
    }
}
