/*
 * Shows the review progress of one contributed resource: its id, title, type, submit and update
 * times, the reviewer's opinion, and a status icon. onCreate reads the optional theme title and
 * the contribute and resource ids from the intent, then initViews binds the views. initViews
 * either starts loadDetails right away or, when offline, shows a retry panel whose button calls
 * loadDetails once a network is available. loadDetails asks the download manager for the details
 * and fills every view from apiPerwResourcesProgress in onSuccess2.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.personalworkspace.ContributeNewDetailsResult;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

public class PublishDetailsActivity extends BaseActionBarActivity implements View.OnClickListener {

    private ImageView stateIcon;
    private TextView resIdText, resNameText, resTypeText, submitTimeText, lastTimeText, infoContent;

    private Context hostContext;
    private LinearLayout connectView;
    private TextView connectDesc;
    private String contributeId;
    private String resourceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = this;
        setContentView(R.layout.activity_contribute_state_details);
        setTitleText("");
        Intent i = getIntent();
        // The title is replaced only when isTheme is true and themeName is non-empty. Otherwise it
        // stays blank.
        boolean isTheme = i.getBooleanExtra("isTheme", false);
        String themeName = i.getStringExtra("themeName");
        if (!StringUtil.isEmpty(themeName) && isTheme) {
            setTitleText(themeName);
        }
        contributeId = i.getStringExtra("");
        resourceId = i.getStringExtra("resourceId");
        initViews();
    }

    private void initViews() {
        stateIcon = (ImageView) findViewById(R.id.state_icon);
        resIdText = (TextView) findViewById(R.id.res_id);
        resNameText = (TextView) findViewById(R.id.res_name);
        resTypeText = (TextView) findViewById(R.id.res_type);
        submitTimeText = (TextView) findViewById(R.id.submit_time);
        lastTimeText = (TextView) findViewById(R.id.last_time);
        infoContent = (TextView) findViewById(R.id.info_content);
        connectDesc = (TextView) findViewById(R.id.connnet_desc);
        connectView = (LinearLayout) findViewById(R.id.connect);
        findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the network again at tap time before hiding the panel and retrying.
                if (!NetToolUtil.isNetworkAvailable(hostContext)) {
                    ToastUtil.showToast(hostContext.getApplicationContext(), R.string.connect_net);
                } else {
                    connectView.setVisibility(View.GONE);
                    loadDetails();
                }
            }
        });

        if (NetToolUtil.isNetworkAvailable(this)) {
            // The loading indicator is shown only on this first load path.
            showLoading();
            loadDetails();
        } else {
            connectView.setVisibility(View.VISIBLE);
            if (connectDesc != null) {
                connectDesc.setText(this.getResources().getString(R.string.no_wifi_map));
            }
        }
    }

    private void loadDetails() {
        // Both ids are passed as read from the intent. isCancelled ties the request to the
        // activity by reporting cancelled once it is finishing.
        ServiceRegistry.getDownloadManager().fetchNewDetails(contributeId, resourceId, new ValueCallback2<ContributeNewDetailsResult>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ContributeNewDetailsResult result) {
                // Hidden first, so the indicator clears whatever the response contains.
                hideLoading();
                if (result != null) {
                    if (result.apiPerwResourcesProgress != null) {
                        // Concatenating with "" turns the number into text. Passing a plain int to
                        // setText would be treated as a string resource id.
                        resIdText.setText("" + result.apiPerwResourcesProgress.id);
                        resNameText.setText(result.apiPerwResourcesProgress.title);
                        // The type label is shown only when isContribute equals 1.
                        if (result.apiPerwResourcesProgress.isContribute == 1) {
                            resTypeText.setVisibility(View.VISIBLE);
                            String resouceName = "";

                            // Compares the numeric base type with each enum code. A code that
                            // matches none leaves the label empty.
                            if (result.apiPerwResourcesProgress.baseTypeId.intValue() == McResourceBaseTypeEnums.Map.getCode()) {
                                resouceName = hostContext.getResources().getString(R.string.label_map);
                            } else if (result.apiPerwResourcesProgress.baseTypeId.intValue() == McResourceBaseTypeEnums.Skin.getCode()) {
                                resouceName = hostContext.getResources().getString(R.string.label_skin);
                            } else if (result.apiPerwResourcesProgress.baseTypeId.intValue() == McResourceBaseTypeEnums.Script.getCode()) {
                                resouceName = hostContext.getResources().getString(R.string.label_plugin);
                            } else if (result.apiPerwResourcesProgress.baseTypeId.intValue() == McResourceBaseTypeEnums.Texture.getCode()) {
                                resouceName = hostContext.getResources().getString(R.string.label_texture);
                            }

                            resTypeText.setText("" + resouceName + "");

                        } else {
                            resTypeText.setVisibility(View.GONE);
                        }
                        // A time of 0 shows the label with no date after it.
                        if (result.apiPerwResourcesProgress.publishTime == 0) {
                            submitTimeText.setText(getString(R.string.contribute_submit_time) + "");
                        } else {
                            submitTimeText.setText(getString(R.string.contribute_submit_time)
                                    + DateFormatUtils.formatDateTime(result.apiPerwResourcesProgress.publishTime));
                        }
                        if (result.apiPerwResourcesProgress.lastUpdateTime == 0) {
                            lastTimeText.setText(getString(R.string.contribute_last_submit_time) + "");
                        } else {
                            lastTimeText.setText(getString(R.string.contribute_last_submit_time)
                                    + DateFormatUtils.formatDateTime(result.apiPerwResourcesProgress.lastUpdateTime));
                        }
                        infoContent.setText(result.apiPerwResourcesProgress.verifyOpinion);
                        // -1 shows the reject icon. Each listed code maps to its own drawable. Any
                        // other value leaves the icon from the layout unchanged.
                        int state = result.apiPerwResourcesProgress.verifyStatus;
                        if (state != -1) {
                            switch (state) {
                            case 29:
                                stateIcon.setImageResource(R.drawable.contribute_detials_failed);
                                break;
                            case 28:
                                stateIcon.setImageResource(R.drawable.contribute_detials_success);
                                break;
                            case 20:
                                stateIcon.setImageResource(R.drawable.contribute_detials_publish);
                                break;
                            case 13:

                                stateIcon.setImageResource(R.drawable.contribute_detials_recommand);
                                break;
                            case 1:
                                stateIcon.setImageResource(R.drawable.contribute_detials_check);
                                break;
                            case 8:
                                stateIcon.setImageResource(R.drawable.contribute_detials_pass);
                                break;
                            case 9:
                                stateIcon.setImageResource(R.drawable.contribute_detials_reject);
                                break;
                            case 10:
                                stateIcon.setImageResource(R.drawable.contribute_detials_review);
                                break;
                            default:
                                break;
                            }
                        } else {
                            stateIcon.setImageResource(R.drawable.contribute_detials_reject);
                        }
                    } else {
                        ToastUtil.showToast(hostContext, "");
                    }
                } else {
                    ToastUtil.showToast(hostContext, "");
                }
            }

            @Override
            public void onFailure(int err_code, String msg) {
                hideLoading();
                // On failure, the message passed to onFailure is shown as a toast.
                ToastUtil.showToast(hostContext, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
