/*
 * Shows a remote app-recommendation page in a full-screen WebView with JavaScript, DOM storage and
 * an 8 MB application cache, and switches to cache-first loading when there is no network on API
 * 19 and up. The WebView client passes links with the market scheme to the system as ACTION_VIEW
 * intents, lets every other link load in place, and hides the loading indicator when a page
 * finishes or fails. A one-time toast appears on first launch, tracked by a boolean preference.
 * The WebView is destroyed along with the activity.
 */
package com.duowan.groundhog.mctools.activity.appwall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

public class AliAppWallActivity extends BaseActionBarActivity {

    /**
     * Created in onCreate and destroyed and nulled in onDestroy, so it can only be used between
     * those two calls.
     */
    private WebView webView;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitleText(getResources().getString(R.string.app_wall_title_ali));
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        // The database and cache paths are private app directories, which getDir creates if they
        // do not exist.
        String dir = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(dir);
        webView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cap for the application cache.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = this.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Only on API 19+ and only when offline is the LOAD_DEFAULT set above replaced by
        // cache-first, so a page cached earlier can still appear without a network.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            if (!NetToolUtil.isNetworkAvailable(this)) {
                webView.getSettings().setCacheMode(
                        WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // This client is the one in effect when the page loads; it intercepts only market-scheme
        // links and returns false for everything else, so http and https links navigate inside
        // this WebView.
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URI goes to whichever app handles it; if none does, startActivity throws and
                // the exception is logged, but true is still returned so the WebView never tries
                // to load the scheme itself.
                if (url.startsWith("alimarket://")) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }

            // Each of the three callbacks below ends the indicator started by showLoading, whether
            // the page loaded, failed or hit a certificate error.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideLoading();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base implementation cancels the load on a certificate error; this override
                // only adds hiding the indicator.
                super.onReceivedSslError(view, handler, error);
                hideLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }
        });
        setContentView(webView);
        // The indicator is shown before loadUrl so that one of the client callbacks can always
        // hide it.
        showLoading();
        webView.loadUrl(HttpEngine.localize("http://apps.yunos.com/app/double11.html?key=/rgn/ems/storecenter/store/wodeshijiehezi&appKey=YOUR_APP_KEY&sign=YOUR_SIGN"));
        SharedPreferences sp = ToolUtils.getPreferences(MODE_PRIVATE);
        // When no preferences object is returned, no tip is shown and nothing is stored.
        if (sp != null) {
            // The default of false shows the tip on first launch; commit writes true
            // synchronously, so later launches skip it.
            boolean firstTip = sp.getBoolean("yunos_appwall_first_tip", false);
            if (!firstTip) {
                ToastUtil.showToast(this, "应用推荐来自YunOS应用商店", Toast.LENGTH_LONG);
                sp.edit().putBoolean("yunos_appwall_first_tip", true).commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources; clearing the field drops the activity's last reference
        // to it.
        webView.destroy();
        webView = null;
    }
}
