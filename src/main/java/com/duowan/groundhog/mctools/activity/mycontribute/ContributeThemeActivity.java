/*
 * Shows a contribution theme's web page and decides whether the user may submit a resource to it.
 * The theme comes from a serialized extra or is built from separate string extras. When online,
 * initViews sets up the WebView and loads both the theme's page and the user's access status; when
 * offline, it shows a connect view whose button retries both. loadAuthStatus stores the server's
 * ContributeThemeAuthResult in authResult, which sets the action button's colour and the tips
 * text. The action button then opens EditContributeActivity with type-specific lists taken from
 * that result. The status is reloaded when that activity returns OK, or on a later resume while
 * logged in.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ContributeTheme;
import com.selbezo.model.entity.ContributeThemeAuthResult;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.Serializable;

public class ContributeThemeActivity extends BaseActionBarActivity implements View.OnClickListener {
    private ContributeTheme theme;
    private View connectView;
    private Button connectButton;
    private WebView webView;
    private Button actionButton;
    private TextView tipsView;
    /**
     * Holds the last successful auth result. It is null until one arrives, and it is kept across
     * failed reloads so the button keeps its previous state.
     */
    private ContributeThemeAuthResult authResult;
    // the first onResume comes right after onCreate, which already loads the auth status
    private boolean skipFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contribute_theme);
        theme= (ContributeTheme) getIntent().getSerializableExtra("theme");
        // Used when no serialized theme is passed. Here baseTypeId must be a decimal string,
        // because Integer.parseInt throws NumberFormatException on null or non-numeric text.
        if (theme==null){
            String themeName=getIntent().getStringExtra("themeName");
            String refLinkUrl=getIntent().getStringExtra("refLinkUrl");
            String baseTypeId=getIntent().getStringExtra("baseTypeId");
            String id=getIntent().getStringExtra("id");
            theme=new ContributeTheme();
            theme.id=id;
            theme.themeName=themeName;
            theme.refLinkUrl=refLinkUrl;
            theme.baseTypeId=Integer.parseInt(baseTypeId);
        }
        setTitleText(theme.themeName);

        initViews();
    }

    private void initViews() {
        connectView = findViewById(R.id.connect_view);
        connectButton = (Button) findViewById(R.id.btn_connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetToolUtil.isNetworkAvailable(ContributeThemeActivity.this)) {
                    ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
                } else {
                    // Hides the connect view and repeats the same load that initViews does when
                    // the network is available at start.
                    connectView.setVisibility(View.GONE);
                    showLoading();
                    webView.loadUrl(theme.refLinkUrl);
                    loadAuthStatus();
                }
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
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
                // The loading indicator is dropped once progress passes 50 (for example at 51),
                // before the page has fully finished. A load error also drops it.
                if (newProgress>50) {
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
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links inside the page are not followed
                return true;
            }
        });

        actionButton = (Button) findViewById(R.id.btn_action);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        actionButton.setOnClickListener(this);

        if (!NetToolUtil.isNetworkAvailable(ContributeThemeActivity.this)) {
            connectView.setVisibility(View.VISIBLE);
        } else {
            showLoading();
            webView.loadUrl(theme.refLinkUrl);
            loadAuthStatus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the startActivityForResult call in startEditIfAllowed, so a
        // successful edit refreshes the access status.
        if (requestCode==0 && resultCode== Activity.RESULT_OK){
            loadAuthStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }
        // Later resumes, such as returning from the login screen, reload the status only when the
        // user is logged in; otherwise only a toast is shown.
        if (!MyApplication.getInstance().isLoggedIn()) {
            ToastUtil.showToast(this, getString(R.string.login_first));
            return;
        }else {
            loadAuthStatus();
        }

    }

    /**
     * Does nothing when offline. When logged out, it opens the login screen instead of sending a
     * request. theme.id must parse as a long, or Long.parseLong throws NumberFormatException
     * before any request is made.
     */
    private void loadAuthStatus() {
        if (NetToolUtil.isNetworkAvailable(ContributeThemeActivity.this)) {
            if (!MyApplication.getInstance().isLoggedIn()) {
                showLoginTip();
                return;
            }
            ServiceRegistry.getDownloadManager().fetchThemeAuth(Long.parseLong(theme.id), new ValueCallback2<ContributeThemeAuthResult>() {

                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(ContributeThemeAuthResult response) {
                    authResult = response;
                    if (authResult != null) {
                        // An isCanAccess of 1 gives the green button and any other value gives
                        // grey. A null response clears the tips and greys the button.
                        actionButton.setBackgroundResource(authResult.isCanAccess == 1 ? R.drawable.green_round_btn : R.drawable.grey_round_btn);
                        tipsView.setText(authResult.accessInfo);
                    } else {
                        actionButton.setBackgroundResource(R.drawable.grey_round_btn);
                        tipsView.setText("");
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // On failure, the last good result (if there is one) is redrawn, and the error
                    // message is shown as a toast.
                    if (authResult != null) {
                        actionButton.setBackgroundResource(authResult.isCanAccess == 1 ? R.drawable.green_round_btn : R.drawable.grey_round_btn);
                        tipsView.setText(authResult.accessInfo);
                    } else {
                        actionButton.setBackgroundResource(R.drawable.grey_round_btn);
                        tipsView.setText("");
                    }
                    ToastUtil.showToast(ContributeThemeActivity.this,errorMsg);
                }
            });
        }
    }

    /**
     * Needs both a theme and a loaded authResult, so clicks do nothing before the first result
     * arrives. The extras differ by base type: maps get the type list plus the addon and id
     * fields; skins get the type list; scripts and addons get attrBb; textures get attrBb plus
     * attrPeqingxidu. Each type also logs its own click event. When access is denied, the method
     * only shows a toast, and only if accessInfo is non-empty.
     */
    private void startEditIfAllowed() {
        if (theme != null && authResult != null) {
            if (authResult.isCanAccess == 1) {
                Intent intent = new Intent(this, EditContributeActivity.class);
                if (theme.baseTypeId == McResourceBaseTypeEnums.Map.getCode()) {
                    intent.putExtra("type_list", (Serializable) authResult.types);
                    intent.putExtra("canAddon", Integer.valueOf(authResult.canAddOns));
                    intent.putExtra("addonsId", Integer.valueOf(authResult.addonsId));
                    intent.putExtra("netId", Long.valueOf(authResult.attrNeteaseId));
                    StatisticsUtil.onEvent(this,"contribute_map_click",null);
                } else if (theme.baseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
                    intent.putExtra("type_list", (Serializable) authResult.types);
                    StatisticsUtil.onEvent(this,"contribute_skin_click",null);
                } else if (theme.baseTypeId == McResourceBaseTypeEnums.Script.getCode()) {
                    intent.putExtra("mode_type_list", (Serializable) authResult.attrBb);
                    StatisticsUtil.onEvent(this,"contribute_mod_click",null);
                } else if (theme.baseTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
                    StatisticsUtil.onEvent(this,"contribute_texture_click",null);
                    intent.putExtra("mode_type_list", (Serializable) authResult.attrBb);
                    intent.putExtra("definition_type_list", (Serializable) authResult.attrPeqingxidu);
                } else if (theme.baseTypeId == McResourceBaseTypeEnums.Addon.getCode()) {
                    StatisticsUtil.onEvent(this,"contribute_addon_click",null);
                    intent.putExtra("mode_type_list", (Serializable) authResult.attrBb);
                }
                // The base type and theme are always added, so EditContributeActivity takes its
                // theme-present branch.
                intent.putExtra("baseTypeId", theme.baseTypeId);
                intent.putExtra("theme", theme);
                startActivityForResult(intent, 0);
            } else {
                if(!StringUtil.isEmpty(authResult.accessInfo)){
                    ToastUtil.showToast(this, authResult.accessInfo);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_action) {
            startEditIfAllowed();
        }
    }

    private void showLoginTip(){
        // Opens the login flow with a tip text and a source label.
        McLauncherUtil.gotoLogin(this, getResources().getString(R.string.comment_need_login_tips), "资源征稿");
    }
}
