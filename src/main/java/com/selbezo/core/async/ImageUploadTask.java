/*
 * Uploads a list of local images as one multipart POST on a worker thread, then reports progress
 * and the parsed result. doInBackground compresses each path, builds the body with type and
 * waterType fields, records its total length and attaches the owner's cookies. It then sends the
 * request, decrypts the reply and parses it with Gson. Progress from the entity's listener is
 * published as a percentage and forwarded to the optional Handler on the main thread.
 * onPostExecute delivers the unwrapped result, the server's failure code, or code 0 with a string
 * resource when nothing could be parsed.
 */
package com.selbezo.core.async;

import com.selbezo.netapi.http.HttpEngine;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selbezo.core.R;
import com.selbezo.core.callback.ProgressMultipartEntity;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.ImageCompressUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class ImageUploadTask extends AsyncTask<Void, Integer, ApiResponse<ContributeUploadImagesResult>> {
    final CommunityRepository owner;
    final ValueCallback2 callback;
    /**
     * A value of 1 selects the temporary upload endpoint; any other value selects the permanent
     * one.
     */
    final int temporary;
    final int type;
    final int waterType;
    final ArrayList imagePaths;
    final Handler handler;
    /**
     * Total body size, assigned just before sending. The progress listener divides by it, so it
     * must be set before httpClient.execute starts writing the body.
     */
    long contentLength;

    ImageUploadTask(CommunityRepository owner, ValueCallback2 callback, int temporary, int type, int waterType, ArrayList imagePaths, Handler handler) {
        this.owner = owner;
        this.callback = callback;
        this.temporary = temporary;
        this.type = type;
        this.waterType = waterType;
        this.imagePaths = imagePaths;
        this.handler = handler;
    }

    @Override
    protected ApiResponse<ContributeUploadImagesResult> doInBackground(Void... voids) {
        if (this.callback != null && this.callback.isCancelled()) {
            return null;
        }
        String Pictures_upload_url;
        if (temporary == 1) {
            Pictures_upload_url = "https://images.example/pub/app/uploadImagesTemporary";
        } else {
            Pictures_upload_url = "https://images.example/pub/app/uploadImages";
        }
        HttpPost httpPost = new HttpPost(HttpEngine.localize(Pictures_upload_url));

        // For example, 5000 of 10000 bytes written gives 5000 × 0.99 / 10000 × 100 = 49.5, which
        // is truncated to 49; a fully written body gives 99.
        ProgressMultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new ProgressMultipartEntity.ProgressListener2() {
            @Override
            public void onProgress(long current) {
                // upload progress is scaled to at most 99; 100 is published once the response arrives
                ImageUploadTask.this.publishProgress(
                        (int) ((double) current * 0.99 / (float) contentLength * 100.0));
            }
        });

        try {
            entity.addPart("type", new StringBody(String.valueOf(this.type)));
            entity.addPart("waterType", new StringBody(String.valueOf(this.waterType)));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Each path is compressed into a new file named from the current time. Paths for which
        // compression yields no existing file are skipped, so a request may carry fewer images
        // than paths, or none.
        for (String image : (ArrayList<String>) this.imagePaths) {
            File file = ImageCompressUtil.compressForUpload(this.owner.context, image, "mctools/user", "post_" + System.currentTimeMillis());
            if (file != null && file.exists()) {
                entity.addPart("uploadImages", new FileBody(file));
            }
        }
        contentLength = entity.getContentLength();
        httpPost.setEntity(entity);
        Map<String, String> cookies = this.owner.getCookies();
        if (cookies != null) {
            // Each stored cookie is sent as its own Cookie header of the form key=value.
            for (String key : cookies.keySet()) {
                httpPost.addHeader("Cookie", key + "=" + cookies.get(key));
            }
        }
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = null;
        try {
            response = httpClient.execute(httpPost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A transport exception leaves response null. That, or any status other than 200, ends the
        // task with null, which onPostExecute reports as failure code 0.
        if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            return null;
        }
        HttpEntity httpEntity = response.getEntity();
        String responseBodyString = null;
        try {
            // Published before the body is read, so the handler sees 100 as soon as the server
            // answers with 200, even if reading or parsing fails afterwards.
            publishProgress(100);
            responseBodyString = EntityUtils.toString(httpEntity);
            if (responseBodyString != null && !responseBodyString.isEmpty()) {
                // Decryption is applied only to a non-empty body, using the key text obtained from
                // XorTextUtil.
                responseBodyString = XorCipher.decrypt(responseBodyString, XorTextUtil.getDecodedText());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // If reading the body threw, responseBodyString is still null; Gson returns null for a
            // null string, which also ends in the code 0 failure.
            return new Gson().fromJson(responseBodyString, new ResponseTypeToken(this).getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void onPostExecute(ApiResponse<ContributeUploadImagesResult> apiResponse) {
        if (this.callback != null && this.callback.isCancelled()) {
            return;
        }
        if (this.callback != null && apiResponse != null) {
            if (apiResponse.isSuccess()) {
                this.callback.onSuccess2(apiResponse.getResult());
            } else {
                this.callback.onFailure(apiResponse.getCode(), apiResponse.getMsg());
            }
        } else if (apiResponse == null && this.callback != null) {
            this.callback.onFailure(0, owner.context.getResources().getString(R.string.contribute_publish_failed));
        }
    }

    /**
     * Runs on the main thread. Each value becomes a Message whose what is 100 and whose text is a
     * fixed prefix with the percentage after the comma.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 100;
            msg.obj = "图片," + values[0];
            handler.sendMessage(msg);
        }
    }
}
