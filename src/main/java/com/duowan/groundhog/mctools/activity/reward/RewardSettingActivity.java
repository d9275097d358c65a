/*
 * Lets the user configure receiving tips: a switch turns the feature on or off, three texts
 * (begging, thank-you and private message) are edited in a dialog with a length counter, and one
 * row opens the account setting screen. onResume calls loadRewardAccount, so the server's current
 * values are fetched on first show and again each time the user returns; bindRewardData copies
 * them into the switch and the three text views. Each change is sent to the server with submitInfo
 * as a one-entry map. A switch change also records the new state in the "reward" preferences on
 * success and flips the switch back on error. Text edits update their view only after the server
 * reports success.
 */
package com.duowan.groundhog.mctools.activity.reward;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.model.entity.reward.RewardAccountResult;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 打赏人设置
 */
public class RewardSettingActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Shown by loadRewardAccount when the device is offline and hidden once a request is sent.
     */
    private View noNetLayout;
    private WiperSwitch rewardSwitch;
    private View rewardSettingView;
    private View begDescLayout;
    private View thankDescLayout;
    private View thankPrivateLayout;
    private TextView tipTxt;
    private TextView rewardTxt;
    private TextView msgTxt;
    /**
     * Last account data from the server, null until getAccount succeeds. bindRewardData,
     * showEditDialog and the account row all read it, and showEditDialog prefills the edit box
     * only when it holds tipUserDetail.
     */
    private RewardAccountResult rewardAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_setting_layout);
        setTitleText("投币设置");
        initViews();
        // The loading indicator is cleared in loadRewardAccount, which runs from onResume right
        // after onCreate.
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRewardAccount();
    }

    private void initViews() {
        noNetLayout = findViewById(R.id.no_net_layout);
        rewardSwitch = (WiperSwitch) findViewById(R.id.reward_switch);
        rewardSettingView = findViewById(R.id.reward_setting_view);
        // Fires when the switch changes. The settings block is shown or hidden at once, before the
        // server answers, and the new state is then sent as tipSwitch "1" or "0".
        rewardSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(final WiperSwitch wiperSwitch, final boolean isSwitchOn) {
                if (isSwitchOn) {
                    //Show reward setting view
                    rewardSettingView.setVisibility(View.VISIBLE);
                } else {
                    rewardSettingView.setVisibility(View.GONE);
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("tipSwitch", isSwitchOn ? "1" : "0");
                ApiClient.getInstance().submitInfo(MyApplication.getInstance().getRequestHeaders(), params, new ResultCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        if (isFinishing()) {
                            return;
                        }
                        // The switch state is stored in the "reward" preferences only after the
                        // server accepts it; a failure while storing is printed and otherwise
                        // ignored.
                        try {
                            SharedPreferences preferences = getSharedPreferences("reward", MODE_PRIVATE);
                            preferences.edit().putInt("tipSwitch", isSwitchOn ? 1 : 0).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(getApplicationContext(), errorMsg);
                        // Reverts the switch to its state before the change, so it keeps matching
                        // the server.
                        wiperSwitch.setChecked(!isSwitchOn);
                    }

                    @Override
                    public boolean isDone() {
                        return isFinishing();
                    }
                });
            }
        });

        begDescLayout = findViewById(R.id.beg_desc_layout);
        thankDescLayout = findViewById(R.id.thank_desc_layout);
        thankPrivateLayout = findViewById(R.id.thank_private_layout);
        begDescLayout.setOnClickListener(this);
        thankDescLayout.setOnClickListener(this);
        thankPrivateLayout.setOnClickListener(this);

        tipTxt = (TextView) findViewById(R.id.tip_txt);
        rewardTxt = (TextView) findViewById(R.id.reward_txt);
        msgTxt = (TextView) findViewById(R.id.msg_txt);

        findViewById(R.id.account_setting_layout).setOnClickListener(this);
    }

    /**
     * Copies tipUserDetail into the screen: a tipSwitch of 1 turns the switch on and shows the
     * settings block, and any other value turns it off and hides it. Does nothing unless
     * rewardAccount, its item and tipUserDetail are all present.
     */
    private void bindRewardData() {
        if (rewardAccount != null && rewardAccount.item != null && rewardAccount.item.tipUserDetail != null) {
            if (rewardAccount.item.tipUserDetail.tipSwitch == 1) {
                rewardSwitch.setChecked(true);
                rewardSettingView.setVisibility(View.VISIBLE);
            } else {
                rewardSwitch.setChecked(false);
                rewardSettingView.setVisibility(View.GONE);
            }
            tipTxt.setText(rewardAccount.item.tipUserDetail.tipText);
            rewardTxt.setText(rewardAccount.item.tipUserDetail.rewardText);
            msgTxt.setText(rewardAccount.item.tipUserDetail.msgText);
        }
    }

    /**
     * Each text row opens showEditDialog with its type (1 begging text, 2 thank-you text, 3
     * private-message text), a title, a limit hint and a maximum length; the callback writes the
     * saved text back into the matching view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.beg_desc_layout:
                showEditDialog(1, "设置求赏文案", "限制50个字,允许为空", 50, new TextInputCallback() {
                    @Override
                    public void onResult(String text) {
                        tipTxt.setText(text);
                    }
                });
                break;
            case R.id.thank_desc_layout:
                showEditDialog(2, "设置感谢文案", "限制50个字,允许为空", 50, new TextInputCallback() {
                    @Override
                    public void onResult(String text) {
                        rewardTxt.setText(text);
                    }
                });
                break;
            case R.id.thank_private_layout:
                showEditDialog(3, "设置私信文案", "限制100个字,允许为空", 100, new TextInputCallback() {
                    @Override
                    public void onResult(String text) {
                        msgTxt.setText(text);
                    }
                });
                break;
            case R.id.account_setting_layout:
                startActivity(new Intent(this, RewardAccountSettingActivity.class)
                        .putExtra("tipUser", rewardAccount != null && rewardAccount.item != null ? rewardAccount.item.tipUserDetail : null));
                break;
        }
    }

    /**
     * When offline, the no-net layout is shown and no request is made. When online, the request is
     * sent and the loading indicator and no-net layout are cleared straight away, not when the
     * response arrives. A missing result is ignored and an error shows a toast. This callback's
     * isDone always returns false, unlike the others here, which return isFinishing().
     */
    private void loadRewardAccount() {
        boolean isNetAvaliable = NetToolUtil.isNetworkAvailable(this);
        if (isNetAvaliable) {
            ApiClient.getInstance().getAccount(MyApplication.getInstance().getRequestHeaders(), MyApplication.getInstance().getSsoUserId(), new ResultCallback<ApiResponse<RewardAccountResult>>() {
                @Override
                public void onSuccess(ApiResponse<RewardAccountResult> response) {
                    if (isFinishing()) {
                        return;
                    }
                    if (response == null || response.getResult() == null) {
                        return;
                    }
                    rewardAccount = response.getResult();
                    bindRewardData();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (isFinishing()) {
                        return;
                    }
                    ToastUtil.showToast(getApplicationContext(), errorMsg);
                }

                @Override
                public boolean isDone() {
                    return false;
                }
            });
            noNetLayout.setVisibility(View.GONE);
            hideLoading();
        } else {
            hideLoading();
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the text after the server has accepted it, so the caller updates its view only on
     * success.
     */
    interface TextInputCallback {
        public void onResult(String text);
    }

    /**
     * Builds and shows the edit dialog for one of the three texts. Once rewardAccount has loaded,
     * the box is prefilled from the view that matches type rather than from rewardAccount, so it
     * includes edits saved earlier in this session. The counter shows "length/max" and turns red
     * once the limit is reached; e.g. a prefilled text measuring 50 with a max of 50 shows "50/50"
     * in red.
     */
    private void showEditDialog(final int type, String title, final String limitTip, final int maxLength, final TextInputCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.reward_setting_input_layout, null);
        TextView titleTxt = (TextView) layout.findViewById(R.id.title);
        titleTxt.setText(title);
        final TextView limitTipTxt = (TextView) layout.findViewById(R.id.limit_tip);
        final TextView limitNumTxt = (TextView) layout.findViewById(R.id.limit_num);
        limitTipTxt.setText(limitTip);
        final EditText editText = (EditText) layout.findViewById(R.id.edit);
        if (rewardAccount != null && rewardAccount.item != null && rewardAccount.item.tipUserDetail != null) {
            String text = null;
            switch (type) {
                case 1:
                    text = tipTxt.getText().toString();
                    break;
                case 2:
                    text = rewardTxt.getText().toString();
                    break;
                case 3:
                    text = msgTxt.getText().toString();
                    break;
            }
            if (!TextUtils.isEmpty(text)) {
                //限制文字长度
                if (McLauncherUtil.calculateTextLength(text) > maxLength) {
                    text = text.substring(0, maxLength);
                }
                int length = McLauncherUtil.calculateTextLength(text);
                if (length >= maxLength) {
                    limitNumTxt.setTextColor(Color.parseColor("#ec4f44"));
                }
                limitNumTxt.setText(String.format("%d/%d", length, maxLength));
                editText.setText(text);
            }
        }
        // Keeps the text within maxLength: beforeTextChanged saves the old text, and
        // afterTextChanged puts it back when an edit goes over the limit, turning the counter red;
        // within the limit the counter is grey. The count is recomputed from the text left in the
        // box, so after a rejected edit it shows the restored length.
        editText.addTextChangedListener(new TextWatcher() {
            CharSequence previousText;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                previousText = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (McLauncherUtil.calculateTextLength(editable) > maxLength) {
                    editText.setText(previousText);
                    limitNumTxt.setTextColor(Color.parseColor("#ec4f44"));
                } else {
                    limitNumTxt.setTextColor(Color.parseColor("#989696"));
                }
                limitNumTxt.setText(String.format("%d/%d", McLauncherUtil.calculateTextLength(editText.getText().toString()), maxLength));
            }
        });
        // Places the cursor after any prefilled text.
        editText.setSelection(editText.getText().length());
        // Tapping outside the dialog or pressing Back dismisses it without saving.
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        layout.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable text = editText.getText();
                if (text == null || text.toString() == null) {
                    ToastUtil.showToast(getApplicationContext(), limitTip);
                }
                // Surrounding whitespace is trimmed and the text is passed through
                // ContributeHelper.removeLineBreaks before saving; the dialog closes at once,
                // without waiting for the save to finish.
                String str = ContributeHelper.removeLineBreaks(text.toString().trim());
                saveRewardText(type, str, callback);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        dialog.show();
    }

    /**
     * Sends the text under the server key for its type: tipText for 1, rewardText for 2, msgText
     * for 3; any other type sends an empty map.
     */
    private void saveRewardText(final int type, final String text, final TextInputCallback callback) {
        final Map<String, String> params = new HashMap<String, String>();
        final SharedPreferences preferences = getSharedPreferences("reward", MODE_PRIVATE);
        switch (type) {
            case 1:
                params.put("tipText", text);
                preferences.edit().putString("tipText", text);
                break;
            case 2:
                params.put("rewardText", text);
                preferences.edit().putString("tipText", text);
                break;
            case 3:
                params.put("msgText", text);
                preferences.edit().putString("tipText", text);
                break;
        }
        ApiClient.getInstance().submitInfo(MyApplication.getInstance().getRequestHeaders(), params, new ResultCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (isFinishing()) {
                    return;
                }
                try {
                    // The view is updated through the callback only when the server reports
                    // success; an exception here is printed and swallowed.
                    if (response.isSuccess()) {
                        callback.onResult(text);
                        preferences.edit().commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                // On error only a toast is shown, and the view keeps its old text.
                ToastUtil.showToast(getApplicationContext(), errorMsg);
            }

            @Override
            public boolean isDone() {
                return isFinishing();
            }
        });
    }
}
