/*
 * Two static fetches that each build one request, send it through a new DefaultHttpClient and
 * decode a 200 body with Gson into a GenericResponseModel. fetchVideoFeed sends a VideoFeedRequest
 * for one video id and returns a typed VideoFeedModel wrapper. fetch sends an AuthRequest2 built
 * from the token alone and decodes with the type from VideoFeedResponseTypeToken. No state is
 * shared, and every failure returns null.
 */
package com.norratia.android.server.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.VideoFeedModel;
import com.norratia.android.server.model.field.AuthRequest2;
import com.norratia.android.server.model.field.VideoFeedRequest;

import java.lang.reflect.Type;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class VideoFeedApi {

    /**
     * The video id and token go into the request together; the result is null for any status but
     * 200 and for any exception.
     */
    public static GenericResponseModel<VideoFeedModel> fetchVideoFeed(
            final String videoId,
            final String accessToken) {
        GenericResponseModel<VideoFeedModel> response = null;
        final VideoFeedRequest request = new VideoFeedRequest(videoId,
                accessToken);

        try {
            final DefaultHttpClient httpclient = new DefaultHttpClient();

            final HttpResponse httpResponse = httpclient.execute(request);

            final int statusCode = httpResponse.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                final HttpEntity entity = httpResponse.getEntity();
                final String jsonString = EntityUtils.toString(entity, "UTF-8");
                final Type responseType = new TypeToken<GenericResponseModel<VideoFeedModel>>() {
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
     * The request here is an AuthRequest2 built from the token only, and the caller must cast the
     * wildcard result.
     */
    public static GenericResponseModel<?> fetch(final String accessToken) {
        GenericResponseModel<?> response = null;
        final AuthRequest2 request = new AuthRequest2(accessToken);

        try {
            final DefaultHttpClient httpclient = new DefaultHttpClient();

            final HttpResponse httpResponse = httpclient.execute(request);

            final int statusCode = httpResponse.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                final HttpEntity entity = httpResponse.getEntity();
                final String jsonString = EntityUtils.toString(entity, "UTF-8");
                final Type responseType = new VideoFeedResponseTypeToken()
                        .getType();
                final Gson gson = new Gson();
                response = gson.fromJson(jsonString,
                        responseType);
            }
        } catch (final Exception ex) {
            // Exceptions from execute, from reading the entity or from JSON parsing are all
            // swallowed after the stack trace is printed.
            ex.printStackTrace();
        }
        return response;
    }
}
