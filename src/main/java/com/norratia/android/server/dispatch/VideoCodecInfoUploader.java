/*
 * Posts video codec info tagged with a caller-supplied token. It uses the single-string request
 * constructor and makes a new client for each call, with 20-second connect and read timeouts.
 */
package com.norratia.android.server.dispatch;

import com.norratia.android.server.model.field.ApiPostRequest;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class VideoCodecInfoUploader {
    private static int timeoutMillis = 20 * 1000;

    public static void upload(String token) {

        ApiPostRequest requestData = new ApiPostRequest(token);

        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            // The reply is discarded and any exception is only printed, so the upload result is
            // never reported back to the caller.
            httpClient.execute(requestData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
