/*
 * Full-screen web page whose URL and title come from the launching intent. A loading indicator
 * hides once progress passes halfway or an error occurs. When there is no network, a reconnect
 * view is shown whose retry button calls loadContent again. Scripts in the page can call
 * mctools.viewTuji to save a JSON payload to a file and open CaricatureReadActivity.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.caricature.CaricatureReadActivity;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.util.FileUtils;
import com.selbezo.util.NetToolUtil;

import java.io.File;

public class ShowAllTopicActivity extends BaseActionBarActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_all_topic_layout);
        // The title extra is optional. Without it the activity keeps its default title.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitleText(title);
        }
        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript must be on, or the page could not call the mctools interface.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 关闭缩放
        webView.getSettings().setSupportZoom(false);
        // 以概览模式加载页面
        webView.getSettings().setLoadWithOverviewMode(true);
        // 手机缩放适合自己的屏幕大小
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The loading indicator is hidden as soon as progress exceeds 50, before the page
                // finishes. The isLoading check keeps hideLoading from being called on every
                // progress event after that.
                if (newProgress > 50 && isLoading()) {
                    hideLoading();
                }

            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true consumes every navigation request, so links tapped inside the
                // page do not load anything in this WebView.
                return true;
            }
        });
        loadContent();
        webView.addJavascriptInterface(new JsToJava(), "mctools");
    }

    /**
     * Without a url extra nothing is loaded and the reconnect view keeps its current visibility.
     * The retry listener is still attached.
     */
    public void loadContent() {
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            if (NetToolUtil.isNetworkAvailable(this)) {
                findViewById(R.id.connet_view).setVisibility(View.GONE);
                showLoading();
                webView.loadUrl(url);
            } else {
                findViewById(R.id.connet_view).setVisibility(View.VISIBLE);
            }
        }
        // The listener is attached again on every call, which replaces the previous one. Retry
        // therefore always runs this same method.
        findViewById(R.id.connet_view).findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadContent();
            }
        });

    }

    private class JsToJava {
        @JavascriptInterface
        public void viewTuji(String json) {
            // The JSON is written under the app's private files directory at a fixed name, so each
            // call replaces what the previous call wrote there.
            String caricatureSaveParth = getFilesDir().getPath() + File.separator + "caricature_json";
            FileUtils.writeToFile(caricatureSaveParth, json, false);
            LogBuffer.getInstance().append("ShowAllTopicActivity", "enter viewTuji");
            // The intent carries no extras, so the file written above is the only data this method
            // prepares for the reader.
            Intent intent = new Intent(ShowAllTopicActivity.this, CaricatureReadActivity.class);
            startActivity(intent);
        }
    }
}
