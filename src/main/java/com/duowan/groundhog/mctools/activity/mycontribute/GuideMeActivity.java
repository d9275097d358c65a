package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

public class GuideMeActivity extends BaseActionBarActivity implements View.OnClickListener {

    private boolean agreed = true;
    private ImageView copyrightIcon;
    private TextView confirmButton;

    private Context hostContext;
    private LinearLayout connectLayout;
    private WebView webView;
    private TextView connectDescView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that the anonymous web and click callbacks below can reach the activity as a
        // Context.
        hostContext = this;
        setContentView(R.layout.activity_contribute_guide_me);
        setTitleText("");
        initViews();
    }

    /**
     * Must run before any loadUrl call in initViews, because the WebViewClient set here is what
     * hides the loading indicator and resizes the view when a page finishes.
     */
    private void initWebView()  {
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);  
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                ViewGroup.LayoutParams p = webView.getLayoutParams();
                // Sizes the view to the whole page: content height times the current scale. For
                // example, content of 1200 at scale 2.0 gives a height of 2400 pixels.
                p.height = (int) (webView.getContentHeight() * webView.getScale());
                // The content height can still read 0 when the page reports finished. Falling back
                // to the screen height keeps the view from collapsing to nothing.
                if (p.height == 0) {
                    p.height = DisplayUtil.getScreenHeight(hostContext);
                }
                webView.setLayoutParams(p);
            }
        });
    }

    private void initViews() {
        // Set up first, because both load paths below call webView.loadUrl.
        initWebView();
        findViewById(R.id.click_look).setOnClickListener(this);
        copyrightIcon = (ImageView) findViewById(R.id.copyright_iv);
        copyrightIcon.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.confirm_bt);
        confirmButton.setOnClickListener(this);
        connectDescView = (TextView) findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout) findViewById(R.id.connect);
        // 没有网络状态获取
        findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
                    public void onClick(View v) {
                // Checks the network again at tap time, since it may have come back after the
                // panel was shown.
                if (!NetToolUtil.isNetworkAvailable(hostContext)) {
                    ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
                            } else {
                    connectLayout.setVisibility(View.GONE);
                    webView.loadUrl(ContributeHelper.buildServerUrl("/box/article/app/s/111646.html"));
                        }
        }
    });
        // Initial load. The loading indicator shown here is hidden in onPageFinished.
        if (NetToolUtil.isNetworkAvailable(this)) {
            showLoading();
            webView.loadUrl(ContributeHelper.buildServerUrl("/box/article/app/s/111646.html"));
        } else {
            connectLayout.setVisibility(View.VISIBLE);
            // Null-guarded so that a layout without the description view still works.
            if (connectDescView != null) {
                connectDescView.setText(getResources()
                        .getString(R.string.no_wifi_map));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.click_look:
            Intent i = new Intent(this, WebNormalActivity.class);
            i.putExtra("title", "投稿规则说明");
            i.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/72949.html"));
            startActivity(i);
            break;
        case R.id.copyright_iv:
            // Disabling sets clickable to false and also drops the listener, so taps on the button
            // do nothing. The else branch restores both, with this activity as the listener.
            if (agreed) {
                agreed = false;
                copyrightIcon.setImageResource(R.drawable.check_off);
                confirmButton.setClickable(false);
                confirmButton.setBackgroundResource(R.drawable.contribute_cancel_normal);
                confirmButton.setOnClickListener(null);
            } else {
                agreed = true;
                copyrightIcon.setImageResource(R.drawable.check_on);
                confirmButton.setBackgroundResource(R.drawable.contribute_ok_normal);
                confirmButton.setClickable(true);
                confirmButton.setOnClickListener(this);
            }
            break;
        case R.id.confirm_bt:
            // Records that the guide was read before leaving. finish() takes the guide off the
            // back stack, so pressing back from MyContributeActivity does not return here.
            ContributeHelper.setGuideRead(hostContext);
            Intent intent = new Intent(GuideMeActivity.this, MyContributeActivity.class);
            startActivity(intent);
            finish();
            break;
        default:
            break;
        }
    }

}
