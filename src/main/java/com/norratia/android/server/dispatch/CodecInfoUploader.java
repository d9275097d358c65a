/*
 * Posts the device's codec info, built entirely by the no-argument request constructor, through a
 * new client made for each call.
 */
package com.norratia.android.server.dispatch;

import com.norratia.android.server.model.field.ApiPostRequest;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class CodecInfoUploader {
    /**
     * Both the connect and the socket-read timeouts use this value, so either phase may wait up to
     * 20 seconds.
     */
    private static int timeoutMillis = 20 * 1000;

    public static void upload() {

        ApiPostRequest requestData = new ApiPostRequest();

        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            // The reply is discarded, and any exception is only printed, so callers are never told
            // whether the upload succeeded.
            httpClient.execute(requestData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
