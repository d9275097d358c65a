/*
 * Two static fetches that each send one request built from the caller's values through a new
 * DefaultHttpClient and decode a 200 response body with Gson. fetchUserFeed returns a typed
 * UserFeedModel wrapper. fetch sends a PageRequest, decodes with the type from
 * UserFeedResponseTypeToken and returns a wildcard wrapper. Neither keeps state, and a non-200
 * status or any exception gives null.
 */
package com.norratia.android.server.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.UserFeedModel;
import com.norratia.android.server.model.field.PageRequest;
import com.norratia.android.server.model.field.UserFeedRequest;

import java.lang.reflect.Type;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class UserFeedApi {

    /**
     * Both the user name and the token go into the UserFeedRequest. A null result means a non-200
     * status, an I/O failure or bad JSON, with only a printed stack trace to tell them apart.
     */
    public static GenericResponseModel<UserFeedModel> fetchUserFeed(
            final String userName,
            final String accessToken) {
        GenericResponseModel<UserFeedModel> response = null;
        final UserFeedRequest request = new UserFeedRequest(userName,
                accessToken);

        try {
            final DefaultHttpClient httpclient = new DefaultHttpClient();

            final HttpResponse httpResponse = httpclient.execute(request);

            final int statusCode = httpResponse.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                final HttpEntity entity = httpResponse.getEntity();
                final String jsonString = EntityUtils.toString(entity, "UTF-8");
                final Type responseType = new TypeToken<GenericResponseModel<UserFeedModel>>() {
                }.getType();
                final Gson gson = new Gson();
                response = gson.fromJson(jsonString,
                        responseType);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    /**
     * Only the token is sent, as a PageRequest; the caller must cast the wildcard result to the
     * type UserFeedResponseTypeToken describes.
     */
    public static GenericResponseModel<?> fetch(final String accessToken) {
        GenericResponseModel<?> response = null;
        final PageRequest request = new PageRequest(accessToken);

        try {
            final DefaultHttpClient httpclient = new DefaultHttpClient();

            final HttpResponse httpResponse = httpclient.execute(request);

            final int statusCode = httpResponse.getStatusLine().getStatusCode();

            // Only status 200 is decoded, and the body is read as UTF-8 before parsing.
            if (statusCode == HttpStatus.SC_OK) {
                final HttpEntity entity = httpResponse.getEntity();
                final String jsonString = EntityUtils.toString(entity, "UTF-8");
                final Type responseType = new UserFeedResponseTypeToken()
                        .getType();
                final Gson gson = new Gson();
                response = gson.fromJson(jsonString,
                        responseType);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }
}
