/*
 * Sends one test message, guarded by a flag kept in the stored test configuration. The flag is
 * checked, set and saved before any network work. Then a new client with 20-second connect and
 * read timeouts posts the request and ignores the reply.
 */
package com.norratia.android.server.dispatch;

import app.media.util.MediaUtils;

import com.norratia.android.server.model.field.TestMessageRequest;
import com.norratia.android.server.model.data.TestConfigInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class TestMessageSender {
    private static int timeoutMillis = 20 * 1000;

    public static void sendOnce() {
        TestConfigInfo config = MediaUtils.loadTestConfig();
        // The flag is saved before sending, so a send that later fails or throws still counts, and
        // the next call returns early instead of retrying.
        if (!config.messageSent) {
            config.messageSent = true;
            MediaUtils.saveTestConfig(config);
        } else {
            return;
        }

        TestMessageRequest requestData = new TestMessageRequest();

        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMillis);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            // Any exception here is only printed, and the saved flag stays set.
            httpClient.execute(requestData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
