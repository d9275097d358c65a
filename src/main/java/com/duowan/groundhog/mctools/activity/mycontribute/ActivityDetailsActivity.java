/*
 * Shows an editable detail screen for one contributed resource and lets the user withdraw it.
 * onCreate reads the resource id, base type and audit position from the launching intent. It then
 * puts one of five publish fragments into the container and passes this activity to it as the
 * callback. Once onSubmitCount is called, the action-bar button becomes a withdraw button, and a
 * click on it opens a withdraw dialog. Confirming the dialog asks the download manager to cancel
 * the contribution for resourceId, and the screen closes whether that succeeds or fails.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.dialog.WithdrawDialog;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import org.json.JSONObject;

public class ActivityDetailsActivity extends BaseActionBarActivity implements View.OnClickListener, ContributeCallback {
    /**
     * Holds the last audit position passed to onSubmitCount. It stays 0 until then, and it is
     * handed to the dialog when the dialog is first built.
     */
    private int auditPos;
    private String resourceId;
    private WithdrawDialog withdrawDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_fragment);

        // The generic edit title stays unless the intent marks a theme and gives a non-empty theme
        // name. For example, isTheme=false with a name still keeps the generic title.
        setTitleText(getResources().getString(R.string.contribute_edit_resource));
        Intent intent = getIntent();
        boolean isTheme = intent.getBooleanExtra("isTheme", false);
        String themeName = intent.getStringExtra("themeName");
        if (!StringUtil.isEmpty(themeName) && isTheme) {
            setTitleText(themeName);
        }
        resourceId = intent.getStringExtra("resourceId");
        // Missing extras fall back to 0 for the type and -1 for the audit position. A type code
        // that matches none of the five branches adds no fragment, so the container stays empty.
        int baseTypeId = intent.getIntExtra("baseTypeId", 0);
        int auditingPos = intent.getIntExtra("auditingPos", -1);
        // replace, not add: on recreation the fragment manager has already restored the old one.
        if (baseTypeId == McResourceBaseTypeEnums.Map.getCode()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new ContributePublishFragment(this, resourceId, auditingPos, true, isTheme)).commit();
        } else if (baseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new PublishSkinFragment(this, resourceId, auditingPos, true, isTheme)).commit();
        } else if (baseTypeId == McResourceBaseTypeEnums.Script.getCode()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new ContributePublishFragment2(this, resourceId, auditingPos, true, isTheme)).commit();
        } else if (baseTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new TexturePublishFragment(this, resourceId, auditingPos, true, isTheme)).commit();
        } else if (baseTypeId == McResourceBaseTypeEnums.Addon.getCode()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new AddonContributeFragment(this, resourceId, auditingPos, true, isTheme)).commit();
        }
    }

    /**
     * An unset position of 0 becomes 1. The dialog is built once and then reused, so a later
     * onSubmitCount changes auditPos but not the position already given to an existing dialog.
     */
    public void showWithdrawDialog() {
        if (auditPos == 0) {
            auditPos = 1;
        }
        if (withdrawDialog == null) {
            withdrawDialog = new WithdrawDialog(this, auditPos, withdrawListener);
        }
        withdrawDialog.show();
    }

    @Override
    public void onSubmitCount(int checkPos) {
        setReflashButton("撤回投稿", this);
        auditPos = checkPos;
    }

    WithdrawDialog.Callback withdrawListener = new WithdrawDialog.Callback() {
        @Override
        public void onConfirm() {
            ToastUtil.showToast(ActivityDetailsActivity.this, "正在撤回...");
            // isCancelled reports whether the activity is finishing, and each result handler
            // checks the same flag before touching the UI. Success and failure both end the
            // activity; failure first shows the server's message.
            ServiceRegistry.getDownloadManager().cancelContribute(resourceId, new ValueCallback2<JSONObject>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(JSONObject response) {
                    if (isFinishing()) {
                        return;
                    }
                    ToastUtil.showToast(ActivityDetailsActivity.this, "撤回成功");
                    finish();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (isFinishing()) {
                        return;
                    }
                    ToastUtil.showToast(ActivityDetailsActivity.this, errorMsg);
                    finish();
                }
            });
        }
    };


    @Override
    public void onClick(View view) {
        showWithdrawDialog();
    }

}
