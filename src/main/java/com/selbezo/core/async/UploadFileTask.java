/*
 * Uploads one local file, uncompressed, as a multipart POST to a fixed temporary-files endpoint,
 * following the same steps as the cover and image tasks. doUpload fills the entity, records
 * contentLength for UploadFileProgressListener, sends the request and parses a 200 reply after
 * XorCipher decryption. Progress percentages reach the Handler through onProgressUpdate and
 * sendProgress, which labels them according to saveDir; deliverResult maps the parsed ApiResponse,
 * or null, to the callback.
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
import com.selbezo.model.result.ContributeUploadFileResult;
import com.selbezo.netapi.response.ApiResponse;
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

class UploadFileTask extends AsyncTask<Void, Integer, ApiResponse<ContributeUploadFileResult>> {

    final ContributeRepository repository;
    final ValueCallback2<ContributeUploadFileResult> callback;
    final String baseUrl;
    /**
     * Sent as the saveDir text field and also matched in sendProgress to choose the progress
     * label.
     */
    final String saveDir;
    final String accessToken;
    /**
     * Local path of the file to send; it is wrapped as it is, with no compression step.
     */
    final String filePath;
    final Map<String, ?> cookies;
    final Handler handler;
    long contentLength;

    UploadFileTask(ContributeRepository repository, ValueCallback2<ContributeUploadFileResult> callback, String baseUrl,
            String saveDir, String accessToken, String filePath, Map<String, ?> cookies, Handler handler) {
        this.repository = repository;
        this.callback = callback;
        this.baseUrl = baseUrl;
        this.saveDir = saveDir;
        this.accessToken = accessToken;
        this.filePath = filePath;
        this.cookies = cookies;
        this.handler = handler;
    }

    @Override
    protected ApiResponse<ContributeUploadFileResult> doInBackground(Void... params) {
        return doUpload(params);
    }

    @Override
    protected void onPostExecute(ApiResponse<ContributeUploadFileResult> result) {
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

    protected ApiResponse<ContributeUploadFileResult> doUpload(Void... params) {
        if (callback != null && callback.isCancelled())
            return null;

        // The endpoint is fixed and appended to baseUrl; callers choose only the host part.
        String url = baseUrl + "/pub/app/uploadCommonFilesTemporary";
        HttpPost httppost = new HttpPost(HttpEngine.localize(url));

        // 进度回调类
        ProgressMultipartEntity entity = new ProgressMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                Charset.forName("UTF-8"), new UploadFileProgressListener(this));

        // 每个Part都需要指定name
        try {
            // Parts added before a failed StringBody stay in the entity, and the upload proceeds
            // without the rest.
            entity.addPart("saveDir", new StringBody(saveDir));
            if (accessToken != null) {
                entity.addPart("accessToken", new StringBody(accessToken));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        File file = new File(filePath);
        // The whole file is one part named uploadCommonFiles; its size dominates contentLength and
        // therefore the pace of the progress updates.
        entity.addPart("uploadCommonFiles", new FileBody(file));

        // 计算传输进度
        contentLength = entity.getContentLength();

        httppost.setEntity(entity);

        // 存在cookies
        if (cookies != null) {
            for (String nodeName : cookies.keySet()) {
                // One Cookie header per map entry, each formatted as name=value.
                httppost.addHeader("Cookie", nodeName + "=" + cookies.get(nodeName));
            }
        }
        DefaultHttpClient httpClient = new DefaultHttpClient();

        // 上传失败置空
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httppost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A null response from a protocol or I/O failure, or any status other than 200, ends in
        // null and the generic failure message.
        if (null != httpResponse && httpResponse.getStatusLine().getStatusCode() == 200) {
            HttpEntity resEntity = httpResponse.getEntity();
            ApiResponse<ContributeUploadFileResult> apiResponse = null;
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
                // A null or unparsable body leaves apiResponse null, which deliverResult treats
                // like a failed request.
                apiResponse = gson.fromJson(result, new UploadFileResponseType(this).getType());
            } catch (JsonParseException e) {
                e.printStackTrace();
            }

            // 上传结果返回
            return apiResponse;
        }
        return null;
    }

    /**
     * Null results become onFailure with code 0 and a fixed server-error message, unless the
     * callback is null or already cancelled.
     */
    protected void deliverResult(ApiResponse<ContributeUploadFileResult> result) {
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

    protected void sendProgress(Integer... progress) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 4;

            // Each pair of contribute and collect directories shares one label, e.g.
            // mc/collect/map and mc/contribute/map both give the map label; any other saveDir
            // leaves msg.obj null while the message is still sent.
            if ("mc/contribute/skin".equals(saveDir) || "mc/collect/skin".equals(saveDir)) {
                msg.obj = "皮肤文件," + progress[0];
            } else if ("mc/contribute/map".equals(saveDir) || "mc/collect/map".equals(saveDir)) {
                msg.obj = "地图文件," + progress[0];
            } else if ("mc/contribute/plugin".equals(saveDir) || "mc/collect/plugin".equals(saveDir)) {
                msg.obj = "Mod文件," + progress[0];
            } else if ("mc/contribute/texture".equals(saveDir) || "mc/collect/texture".equals(saveDir)) {
                msg.obj = "材质文件," + progress[0];
            } else if ("mc/contribute/addOns".equals(saveDir) || "mc/collect/addOns".equals(saveDir)) {
                msg.obj = "Add-Ons文件," + progress[0];
            }
            handler.sendMessage(msg);
        }
    }
}
