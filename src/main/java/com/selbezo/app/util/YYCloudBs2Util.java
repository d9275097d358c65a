/*
 * Uploads a local file into the "mcresource" bucket through the BS2 transfer SDK and keeps the
 * resulting upload handle for progress and cancellation. The constructor sets the SDK's static app
 * configuration and builds a TransferManager. Its credentials provider, TokenSessionCredentials,
 * fetches a session token over HTTP whenever the SDK asks for one. upload() stores the returned
 * Upload in a field that getUpload() and cancelUpload() read, so they act only after upload() has
 * started something. Token fetching tries the primary host first, then three fixed fallback hosts
 * in order.
 */
package com.selbezo.app.util;

import com.selbezo.netapi.http.HttpEngine;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.duowan.groundhog.mctools.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privonix.smartdns.SmartDns;
import com.selbezo.model.entity.personalworkspace.ContributeYYCloudTokenResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.FileUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.conf.ConfigAppInfo;
import com.yy.yycloud.bs2.dns.SmartDnsResolver;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.model.PutObjectRequest;
import com.yy.yycloud.bs2.transfer.PersistableUpload;
import com.yy.yycloud.bs2.transfer.TransferManager;
import com.yy.yycloud.bs2.transfer.Upload;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class YYCloudBs2Util {
    private TransferManager transferManager;
    /**
     * Handle of the most recent upload started by upload(). It is null until the first upload and
     * is replaced by every later one.
     */
    private Upload fetchBs2Token;
    /**
     * Set to what cancel() returns, and cleared to null whenever a new upload starts.
     */
    private PersistableUpload persistableUpload;
    private Context context;

    public YYCloudBs2Util(Context context) {
        this.context = context;
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pi.versionName;
        // ConfigAppInfo holds static settings read by the SDK, so they are filled in before the
        // TransferManager is built.
        SmartDns.setDefaultHttpDnsAddr(true);
        ConfigAppInfo.setAppId("YOUR_APP_ID");
        ConfigAppInfo.setAppVersion(versionName);
        ConfigAppInfo.setDeviceId(AppUtil.getUniqueId(context));
        ConfigAppInfo.setNetworkType(2);
        // On the debug channel no SmartDnsResolver is passed, so resolution is left to the SDK's
        // default. Any other channel, including a null one, uses SmartDns.
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
            transferManager = new TransferManager(new TokenSessionCredentials());
        } else {
            transferManager = new TransferManager(new TokenSessionCredentials(), new SmartDnsResolver());
        }
    }

    public Upload getUpload() {
        return fetchBs2Token;
    }

    public void upload(final File file, final String mcResourceKey, final String path, final UiProgressListener listener) {
        // A null, empty or missing file only shows a toast and starts nothing, so fetchBs2Token
        // still refers to the previous upload.
        if (file == null || file.length() <= 0 || !file.exists()) {
            ToastUtil.showToast(context.getApplicationContext(), "不能读取文件：" + path, 3000);
        } else {
            String contentType = "";
            try {
                contentType = FileUtils.getMimeType(path);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            PutObjectRequest request = new PutObjectRequest();
            // The content type is set only when FileUtils resolves one; a failure in getMimeType
            // leaves it empty. Apart from that, both branches build the same request with five
            // retries.
            if (!StringUtil.isEmpty(contentType))
                request.withBucketName("mcresource").withKeyName(mcResourceKey).withSize(file.length())
                        .withFile(file).withContentType(contentType).withProgressListener(listener).setRetryTimes(5);
            else
                request.withBucketName("mcresource").withKeyName(mcResourceKey).withSize(file.length())
                        .withFile(file).withProgressListener(listener).setRetryTimes(5);
            // Drops the saved state of any earlier cancelled upload before the handle is replaced.
            persistableUpload = null;
            fetchBs2Token = transferManager.upload(request);
        }
    }

    public void cancelUpload() {
        if (fetchBs2Token == null) {
            return;
        }
        // Reached only once an upload has started; the returned state is kept in
        // persistableUpload.
        persistableUpload = fetchBs2Token.cancel();
    }

    private static class TokenSessionCredentials implements BS2SessionCredentials {

        @Override
        public String getSessionToken(String bucketName, String keyName, String operation) {
            // bucketName and operation are not used, so every request asks the same path, keyed
            // only by the file name.
            String url = "http://mcapi.example/api/m/mc/v6/bs2Token/userResource?fileName=" + keyName;
            if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
                url = "http://mcapi-test.example/api/m/mc/v6/bs2Token/userResource?fileName="+ keyName;
            }
            // Each fallback host is tried only when the previous attempt returned null, which
            // requestBs2Token does on a non-200 status or on any exception.
            String bs2Token = requestBs2Token(url);
            if (bs2Token == null) {
                bs2Token = requestBs2Token("http://203.0.113.1:8021/api/m/mc/v6/bs2Token/userResource?fileName=" + keyName);
            }
            if (bs2Token == null) {
                bs2Token = requestBs2Token("http://203.0.113.2:8021/api/m/mc/v6/bs2Token/userResource?fileName=" + keyName);
            }
            if (bs2Token == null) {
                bs2Token = requestBs2Token("http://203.0.113.3:8021/api/m/mc/v6/bs2Token/userResource?fileName=" + keyName);
            }
            // After all four attempts fail, a toast is shown and BS2ServiceException is thrown
            // back into the SDK call that asked for the token.
            if (bs2Token == null) {
                ToastUtil.showToast(MyApplication.getInstance(), "服务异常，请更换网络环境或稍后重试投稿");
                throw new BS2ServiceException("get session token failed , token server statuscode :");
            }
            return bs2Token;
        }
    }

    /**
     * Performs one blocking GET with a fresh DefaultHttpClient and returns the token, or null on
     * any failure. The body is XOR-decrypted with the key from XorTextUtil, parsed as
     * ApiResponse<ContributeYYCloudTokenResult>, and the bs2Token of its result is returned.
     */
    private static String requestBs2Token(String url) {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(HttpEngine.localize(url));
        try {
            HttpResponse response = client.execute(request);
            try {
                if ((response.getStatusLine().getStatusCode() != 200)) {
                    return null;
                }
                String responseJson = XorCipher.decrypt(EntityUtils.toString(response.getEntity()), XorTextUtil.getDecodedText());
                Type type = new TypeToken<ApiResponse<ContributeYYCloudTokenResult>>() {
                }.getType();
                Gson g = new Gson();
                ApiResponse<ContributeYYCloudTokenResult> body = g.fromJson(responseJson, type);
                return body.getResult().bs2Token;
            } finally {
                if (response.getEntity() != null)
                    response.getEntity().consumeContent();
            }
        } catch (Exception e) {
            Log.i("YYCloudBs2Util", e.getStackTrace().toString());
        }
        return null;
    }
}
