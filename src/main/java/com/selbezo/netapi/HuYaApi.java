/*
 * Fetches one ad for a location key over plain HTTP and hands the parsed result to a listener on
 * the main thread. httpGet builds the URL and returns the body text, or null on a non-200 status
 * or an IOException. fetchAd runs it in a background AsyncTask, parses the text with a shared Gson
 * into GetAdResult, and calls onSuccess only when isOK holds. The listener's isCanceled is polled
 * before the request and again before delivery.
 */
package com.selbezo.netapi;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.base.ExecutorEngine;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HuYaApi {

    public interface HuYaApiResult {
    }

    public interface HuYaApiListener<T extends HuYaApiResult> {

        boolean isCanceled();

        void onSuccess(T result, Object... object);

        void onError(int code, String message, Object... object);
    }

    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();

    private static Gson gson = new Gson();

    // params holds alternating query parameter names and values
    private static String httpGet(String host, String urlFormat, String... params) {
        // Derived from the shared HttpClientHolder client through newBuilder, so it keeps that
        // client's configuration.
        OkHttpClient client = com.selbezo.util.network.HttpClientHolder.client.newBuilder().build();

        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme("http").host(host).encodedPath(urlFormat);

        // params must come in name and value pairs; an odd count makes params[i + 1] run past the
        // end and throw. For example, ("loc", "a") adds ?loc=a.
        for (int i = 0; i < params.length; i += 2) {
            builder.addQueryParameter(params[i], params[i + 1]);
        }
        HttpUrl url = builder.build();
        Log.i("HuYaApi", "request: " + url.toString());

        Request request = new Request.Builder().url(url).get().build();
        try {
            Response response = client.newCall(request).execute();

            int statusCode = response.code();
            // Any status other than 200 gives null, the same result as a network failure.
            if (statusCode != 200) {
                Log.i("HuYaApi", "response status code " + statusCode + ": " + url);
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            return null;
        }
    }

    public static void fetchAd(final String loc, final HuYaApiListener<GetAdResult> listener) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                if (listener != null && listener.isCanceled()) {
                    return null;
                }
                try {
                    return httpGet("gt.yy.com", "/api/v", "loc", loc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (listener != null && listener.isCanceled()) {
                    return;
                }
                GetAdResult ad = null;
                try {
                    Type type = new TypeToken<GetAdResult>() {
                    }.getType();
                    // A null body parses to null, so failed requests end in onError.
                    ad = gson.fromJson(result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ad != null && ad.isOK()) {
                    if (listener != null) {
                        // loc is passed back as the extra argument so a listener shared by several
                        // locations can tell which one answered; onError below does not pass it.
                        listener.onSuccess(ad, loc);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(0, "出现错误！");
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(executor);
        } else {
            task.execute();
        }
    }

    public static class GetAdResult implements HuYaApiResult {
        public int status;
        public long ati;
        public String sign;
        public Ad ad;

        /**
         * Success depends only on ad, its content and fodder being non-null; status and sign are
         * not examined.
         */
        public boolean isOK() {
            return ad != null && ad.content != null && ad.content.fodder != null;
        }
    }

    public static class Ad {
        public String key;
        public AdContent content;
    }

    public static class AdContent {
        public String adid;
        public String code;
        public int width;
        public int height;
        public String fodder;
        public String url;
    }
}
