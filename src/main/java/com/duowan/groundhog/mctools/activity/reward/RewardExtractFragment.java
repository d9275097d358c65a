/*
 * Shows the withdrawal screen: it fetches the user's withdrawal info, fills in the period, fee,
 * tip and account texts, and sends a withdrawal request when the button is tapped.
 * onActivityCreated must run initViews before loadExtractDetail, because bindExtractDetail writes
 * into the views that initViews looks up. extractDetail holds the last successful response and is
 * the only data bindExtractDetail reads. The request button is enabled only when the server says
 * withdrawal is allowed, and after a tap it stays disabled unless the request fails; on success
 * the screen moves on to ExtractSuccessActivity. Other taps open account settings, the withdrawal
 * record, or an in-app link.
 */
package com.duowan.groundhog.mctools.activity.reward;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.model.entity.reward.RewardExtractDetailResult;
import com.selbezo.model.entity.reward.RewardExtractSuccessResult;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.util.ToastUtil;

public class RewardExtractFragment extends BaseLoadingFragment implements View.OnClickListener {
    private View noNetLayout;
    private View noAccountLayout;
    /**
     * Last successful withdrawal info response. It stays null until getPickInfo returns a
     * successful result, and bindExtractDetail does nothing while it or its item is null.
     */
    private RewardExtractDetailResult extractDetail;
    private TextView accountTxt;
    private TextView modifyTxt;
    private TextView lastExtractTime;
    private TextView currentExtractTime;
    private TextView handlingChargeTxt;
    private Button extractRequestBtn;
    private TextView extractRequestTip;
    private TextView extractRecordTxt;
    private View gotoAccountSettingBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reward_extract_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        loadExtractDetail();
    }

    /**
     * A missing, unsuccessful or empty response is ignored silently, leaving the views as
     * initViews left them; only the error callback shows a toast. The reconnect button also calls
     * this method.
     */
    private void loadExtractDetail() {
        ApiClient.getInstance().getPickInfo(MyApplication.getInstance().getRequestHeaders(), MyApplication.getInstance().getSsoUserId(), new ResultCallback<ApiResponse<RewardExtractDetailResult>>() {
            @Override
            public void onSuccess(ApiResponse<RewardExtractDetailResult> response) {
                if (!isAdded()) {
                    return;
                }
                if (response == null || !response.isSuccess() || response.getResult() == null) {
                    return;
                }
                extractDetail = response.getResult();
                bindExtractDetail();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(getActivity(), errorMsg);
            }

            @Override
            public boolean isDone() {
                return !isAdded();
            }
        });
    }

    /**
     * Looks up every view used later and registers this fragment as the click listener; onClick
     * tells the sources apart by view id.
     */
    private void initViews() {
        getView().findViewById(R.id.goto_account_setting_btn).setOnClickListener(this);
        TextView extractAttentionTxt = (TextView) getView().findViewById(R.id.extract_attention);
        // setFlags replaces all paint flags with the underline flag, so anti-aliasing is switched
        // back on in the next call; the modify link gets the same pair of calls.
        extractAttentionTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        extractAttentionTxt.getPaint().setAntiAlias(true);
        extractAttentionTxt.setOnClickListener(this);
        gotoAccountSettingBtn = getView().findViewById(R.id.goto_account_setting_btn);
        noAccountLayout = getView().findViewById(R.id.no_account_layout);
        noNetLayout = getView().findViewById(R.id.no_net_layout);
        accountTxt = (TextView) getView().findViewById(R.id.account_txt);
        modifyTxt = (TextView) getView().findViewById(R.id.modify);
        modifyTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        modifyTxt.getPaint().setAntiAlias(true);
        modifyTxt.setOnClickListener(this);
        lastExtractTime = (TextView) getView().findViewById(R.id.last_extract_time);
        currentExtractTime = (TextView) getView().findViewById(R.id.current_extract_time);
        handlingChargeTxt = (TextView) getView().findViewById(R.id.handling_charge_txt);
        extractRequestTip = (TextView) getView().findViewById(R.id.extract_request_tip);
        extractRecordTxt = (TextView) getView().findViewById(R.id.extract_record_txt);
        extractRecordTxt.setOnClickListener(this);
        extractRequestBtn = (Button) getView().findViewById(R.id.extract_request_btn);
        extractRequestBtn.setOnClickListener(this);
        // btn_connect reloads the withdrawal info.
        getView().findViewById(R.id.btn_connect).setOnClickListener(this);
    }

    /**
     * Writes the latest extractDetail into the views. Each optional text is set only when
     * non-empty, so an empty field keeps whatever the view showed before.
     */
    private void bindExtractDetail() {
        if (extractDetail == null || extractDetail.item == null) {
            return;
        }
        // A canPick of 1 enables the button; any other value, including 0, disables it.
        if (extractDetail.item.canPick == 1) {
            extractRequestBtn.setEnabled(true);
        } else {
            extractRequestBtn.setEnabled(false);
        }

        if (!TextUtils.isEmpty(extractDetail.item.lastPeriods)) {
            // Period strings are placed inside fixed labels, one for the previous period and one
            // for the current period.
            lastExtractTime.setText(String.format("上次提现周期: %s", extractDetail.item.lastPeriods));
        }
        if (!TextUtils.isEmpty(extractDetail.item.currentPeriods)) {
            currentExtractTime.setText(String.format("本次提现周期: %s", extractDetail.item.currentPeriods));
        }

        if (!TextUtils.isEmpty(extractDetail.item.pickText)) {
            handlingChargeTxt.setText(extractDetail.item.pickText);
        }
        if (!TextUtils.isEmpty(extractDetail.item.tipText)) {
            extractRequestTip.setText(extractDetail.item.tipText);
        }
        // The account line and the modify label change only when the server returns account info;
        // otherwise the layout's text stays.
        if (extractDetail.tipUser != null && extractDetail.tipUser.accountInfo != null) {
            accountTxt.setText(extractDetail.tipUser.accountInfo);
            modifyTxt.setText("修改");
        }
    }

    @Override
    public void onClick(View v) {
        // goto_account_setting_btn and modify both open the account setting screen.
        switch (v.getId()) {
            case R.id.btn_connect:
                loadExtractDetail();
                break;
            case R.id.goto_account_setting_btn:
            case R.id.modify:
                startActivity(new Intent(getActivity(), RewardAccountSettingActivity.class));
                break;
            case R.id.extract_request_btn:
                requestExtract();
                break;
            case R.id.extract_record_txt:
                startActivity(new Intent(getActivity(), RewardRecordActivity.class));
                break;
            case R.id.extract_attention:
                // Hands a fixed in-app link to McLauncherUtil to open.
                McLauncherUtil.handleUrlScheme((Context) getActivity(), "selbezo://2/138409");
                break;
        }
    }

    /**
     * The button is re-enabled only when the call fails or returns an unsuccessful response. After
     * a success it stays off, and ExtractSuccessActivity is started with the server's result in
     * the "result" extra.
     */
    private void requestExtract() {
        // Disabled until the request ends, so further taps send no second withdrawal.
        extractRequestBtn.setEnabled(false);
        ApiClient.getInstance().applyPick(MyApplication.getInstance().getRequestHeaders(), new ResultCallback<ApiResponse<RewardExtractSuccessResult>>() {
            @Override
            public void onSuccess(ApiResponse<RewardExtractSuccessResult> response) {
                // If the fragment has detached, the callback returns before touching the button,
                // so it stays disabled.
                if (!isAdded()) {
                    return;
                }
                if (response == null || !response.isSuccess()) {
                    extractRequestBtn.setEnabled(true);
                    return;
                }
                startActivity(new Intent(getActivity(), ExtractSuccessActivity.class).putExtra("result", response.getResult()));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!isAdded()) {
                    return;
                }
                extractRequestBtn.setEnabled(true);
                ToastUtil.showToast(getActivity(), errorMsg);
            }

            @Override
            public boolean isDone() {
                return !isAdded();
            }
        });
    }
}
