/*
 * Holds one fixed set of OAuth settings that are read back through getters. It also offers two
 * static calls that each build a request from an access token, send it through a new
 * DefaultHttpClient, and turn a 200 response body into a GenericResponseModel with Gson. The
 * static calls share no state with instances or with each other, so they need no setup and can run
 * in any order. Any non-200 status or thrown exception yields null, so callers must null-check and
 * cannot tell the causes apart.
 */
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
 * Immutable holder of an OAuth sign-in configuration (API key and secret, callback, signature type and scope), plus
 * static fetch helpers.
 */
public final class NotificationRequest {
    /**
     * All five values are set once in the constructor and never change afterwards; null is
     * accepted for each, and a null scope is what hasScope reports as absent.
     */
    private final String apiKey;
    private final String apiSecret;
    private final String callback;
    private final SignatureType signatureType;
    private final String scope;

    public NotificationRequest(final String apiKey, final String apiSecret, final String callback, final SignatureType signatureType, final String scope) {
        super();
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.callback = callback;
        this.signatureType = signatureType;
        this.scope = scope;
    }

    /**
     * Builds a UserFeedRequest from the token and parses a 200 body as
     * GenericResponseModel<NotificationDetailModel>.
     */
    public static GenericResponseModel<NotificationDetailModel> fetchNotificationDetail(
            final String accessToken) {
        GenericResponseModel<NotificationDetailModel> response = null;
        final UserFeedRequest userFeedRequest = new UserFeedRequest(accessToken);

        try {
            final DefaultHttpClient client = new DefaultHttpClient();
            final HttpResponse httpResponse = client.execute(userFeedRequest);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Only exactly 200 is parsed; any other status, including other 2xx codes, leaves
            // response null.
            if (statusCode == HttpStatus.SC_OK) {
                final HttpEntity entity = httpResponse.getEntity();
                final String jsonString = EntityUtils.toString(entity, "UTF-8");
                // The anonymous TypeToken subclass keeps the full generic type at run time, so
                // Gson fills the inner NotificationDetailModel instead of producing generic maps.
                final Type notificationDetailType = new TypeToken<GenericResponseModel<NotificationDetailModel>>() {
                }.getType();
                final Gson gson = new Gson();
                response = gson.fromJson(jsonString, notificationDetailType);
            }
        } catch (final Exception ex) {
            // Network, entity-reading and JSON errors all end here; the stack trace is printed and
            // the still-null response is returned.
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Follows the same flow as fetchNotificationDetail, but with a NotificationDetailRequest and
     * the type from NotificationSourceTypeToken, so the result's parameter is a wildcard the
     * caller must cast.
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
     * @return the apiKey
     */
    public final String getApiKey() {
        return apiKey;
    }

    /**
     * @return the apiSecret
     */
    public final String getApiSecret() {
        return apiSecret;
    }

    /**
     * @return the callback
     */
    public final String getCallback() {
        return callback;
    }

    /**
     * @return the signatureType
     */
    public final SignatureType getSignatureType() {
        return signatureType;
    }

    /**
     * @return the scope
     */
    public final String getScope() {
        return scope;
    }

    /**
     * Only null counts as missing; an empty string still counts as a scope.
     */
    public final boolean hasScope(){
        return scope != null;
    }
}
