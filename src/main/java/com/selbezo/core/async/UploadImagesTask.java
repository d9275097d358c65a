/*
 * Compresses four screenshot images and uploads them together in one multipart POST to a fixed
 * endpoint. doUpload adds the text fields and the four compressed files, records contentLength for
 * UploadImagesProgressListener and sends the request; onProgressUpdate forwards percentages to the
 * Handler on the main thread. A 200 reply is decrypted with XorCipher, parsed by Gson and handed
 * to deliverResult, which reports success, the server's failure, or a generic failure for null.
 */
package com.selbezo.core.async;

import com.selbezo.netapi.http.HttpEngine;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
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
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 创作者中心 -- 上传多张图片
 */
class UploadImagesTask extends AsyncTask<Void, Integer, ApiResponse<ContributeUploadImagesResult>> {

    final ContributeRepository repository;
    final ValueCallback2<ContributeUploadImagesResult> callback;
    final String baseUrl;
    final String type;
    final String waterType;
    final String accessToken;
    /**
     * Local paths of the four screenshots; each is compressed and sent, and unlike the cover path
     * none is checked for null or empty first.
     */
    final String imageA;
    final String imageB;
    final String imageC;
    final String imageD;
    final Map<String, ?> cookies;
    final Handler handler;
    long contentLength;

    UploadImagesTask(ContributeRepository repository, ValueCallback2<ContributeUploadImagesResult> callback,
            String baseUrl, String type, String waterType, String accessToken, String imageA, String imageB,
            String imageC, String imageD, Map<String, ?> cookies, Handler handler) {

        this.repository = repository;
        this.callback = callback;
        this.baseUrl = baseUrl;
        this.type = type;
        this.waterType = waterType;
        this.accessToken = accessToken;
        this.imageA = imageA;
        this.imageB = imageB;
        this.imageC = imageC;
        this.imageD = imageD;
        this.cookies = cookies;
        this.handler = handler;
    }

    @Override
    protected ApiResponse<ContributeUploadImagesResult> doInBackground(Void... params) {
        return doUpload(params);
    }

    @Override
    protected void onPostExecute(ApiResponse<ContributeUploadImagesResult> result) {
        deliverResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        sendProgress(progress);
    }

    // 供进度监听器调用（publishProgress 为 protected）
    void reportProgress(Integer... progress) {
        publishProgress(progress);
    }

    protected ApiResponse<ContributeUploadImagesResult> doUpload(Void... params) {
        if (callback != null && callback.isCancelled())
            return null;

        // Fixed endpoint appended to baseUrl, so callers choose only the host part.
        String url = baseUrl + "/pub/app/uploadImagesTemporary";
        HttpPost httpPost = new HttpPost(HttpEngine.localize(url));
        //进度回调类
        ProgressMultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                Charset.forName("UTF-8"), new UploadImagesProgressListener(this));

        // 每个Part都需要指定name
        try {
            // type and waterType are always sent, and accessToken only when it is not null.
            entity.addPart("type", new StringBody(type));
            entity.addPart("waterType", new StringBody(waterType));
            if (accessToken != null) {
                entity.addPart("accessToken", new StringBody(accessToken));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 压缩图片后上传
        File imageA2 = ImageCompressUtil.compressImageFile(imageA, "imagea.jpg", 1024);
        // All four files share the part name uploadImages, so the server receives them as repeated
        // fields in the order A, B, C, D; each compressed copy gets its own name so the four do
        // not collide.
        entity.addPart("uploadImages", new FileBody(imageA2));

        File imageB2 = ImageCompressUtil.compressImageFile(imageB, "imageb.jpg", 1024);
        entity.addPart("uploadImages", new FileBody(imageB2));

        File imageC2 = ImageCompressUtil.compressImageFile(imageC, "imagec.jpg", 1024);
        entity.addPart("uploadImages", new FileBody(imageC2));

        File imageD2 = ImageCompressUtil.compressImageFile(imageD, "imaged.jpg", 1024);
        entity.addPart("uploadImages", new FileBody(imageD2));

        // 计算传输进度
        contentLength = entity.getContentLength();

        // contentLength already covers all four images here, which keeps the listener's
        // percentages at or below 99 until the reply arrives.
        httpPost.setEntity(entity);

        // 存在cookies
        if (cookies != null) {
            for (String nodeName : cookies.keySet()) {
                // Each cookie goes in a separate Cookie header built as name=value.
                httpPost.addHeader("Cookie", nodeName + "=" + cookies.get(nodeName));
            }
        }

        DefaultHttpClient httpClient = new DefaultHttpClient();

        // 上传失败置空
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httpPost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only a 200 reply is read; failures and other statuses return null.
        if (null != httpResponse && httpResponse.getStatusLine().getStatusCode() == 200) {
            HttpEntity resEntity = httpResponse.getEntity();
            ApiResponse<ContributeUploadImagesResult> apiResponse = null;
            String result = null;
            try {
                // 所有的上传到此100%提示：
                publishProgress(100);
                // 返回字符串结果
                result = EntityUtils.toString(resEntity);
                if (null != result && !result.isEmpty()) {
                    result = XorCipher.decrypt(result, XorTextUtil.getDecodedText());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Gson gson = new Gson();
            try {
                // A null body or a parse error leaves apiResponse null, which becomes the generic
                // failure in deliverResult.
                apiResponse = gson.fromJson(result, new UploadImagesResponseType(this).getType());
            } catch (JsonParseException e) {
                e.printStackTrace();
            }

            // 上传结果返回
            return apiResponse;
        }

        return null;
    }

    /**
     * A null result is reported as onFailure with code 0 and a fixed server-error message, unless
     * the callback is missing or already cancelled.
     */
    protected void deliverResult(ApiResponse<ContributeUploadImagesResult> result) {
        if (callback != null && callback.isCancelled())
            return;

        if (callback != null && result != null) {
            if (result.isSuccess())
                callback.onSuccess2(result.getResult());
            else
                callback.onFailure(result.getCode(), result.getMsg());
        } else if (result == null && callback != null) {
            // 服务器异常，发布失败，请重新发布。
            callback.onFailure(0, "抱歉！服务器异常，发布失败，请重新发布。");
        }
    }

    /**
     * Sends message code 4 with a label, a comma and the percentage as obj; without a handler,
     * progress is silently dropped.
     */
    protected void sendProgress(Integer... progress) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = "截图图片," + progress[0];
            handler.sendMessage(msg);
        }
    }
}
