/*
 * Turns the server's reply into a boolean that defaults to false. A new client with 20-second
 * connect and read timeouts sends the query. Only a 200 reply has its body read as UTF-8 text and
 * mapped with Gson. Every other status, and every exception, leaves the default in place.
 */
package com.norratia.android.server.dispatch;

import com.google.gson.Gson;
import com.norratia.android.server.model.field.CodecQueryRequest;
import com.norratia.android.server.model.data.SendCodecQueryResponseModel;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends a codec query to the server to see if
 * codec info should be sent.
 */

public final class CodecQueryChecker {
    private static int timeoutMillis = 20 * 1000;

    public static boolean shouldSend() {
        CodecQueryRequest request = new CodecQueryRequest();
        // This stays false unless a 200 reply parses and carries a response object, so false is
        // also what callers get on any failure.
        boolean responseValue = false;
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpResponse response = httpClient.execute(request);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // A non-200 status skips this step, so the body of an error reply is never read.
                String entity = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                Gson mapper = new Gson();
                SendCodecQueryResponseModel queryResponse = mapper.fromJson(entity, SendCodecQueryResponseModel.class);
                // If the decoded body has no response object, this dereference throws, and the
                // catch below turns that into a false result.
                responseValue = queryResponse.response.shouldSend;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseValue;
    }
}
