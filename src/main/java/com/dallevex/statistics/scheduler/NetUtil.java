/*
 * Network helpers for the statistics uploader: a connectivity check, and a POST that retries a
 * fixed number of times with no wait between tries.
 */
package com.dallevex.statistics.scheduler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallevex.statistics.log.LogHelper2;
import com.selbezo.netapi.http.HttpEngine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {

    public static boolean isNetworkAvailable(Context context) {
        try {
            // A missing service, or any exception from the lookup, counts as no network.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * POSTs the body, trying up to times times; the endpoint goes to the local server when
     * mctools.server is set.
     *
     * @return the response body, or null when every try failed
     */
    public static byte[] post(String endpoint, byte[] body, int times) {
        // A times value of 0 or less sends nothing and returns null; with three tries where the
        // first gets 500, the second throws and the third gets 200, the third body is returned.
        for (int i = 0; i < times; i++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(HttpEngine.localize(endpoint)).openConnection();
                // Each try may wait up to 10 s to connect and another 10 s to read.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 answer moves on to the next try without reading its body; finally
                    // still disconnects.
                    continue;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                // Copies the whole body in 4096-byte chunks until the end of the stream.
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                in.close();
                return buf.toByteArray();
            } catch (Exception e) {
                // Failures are only logged, and the loop goes on with the next try.
                LogHelper2.warn(NetUtil.class, "post failed: %s", e.toString());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }
}
