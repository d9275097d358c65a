/*
 * Lets the user view and edit withdrawal account details (real name, account, phone), confirmed by
 * an SMS code. The account state comes from a serialized "tipUser" extra or, when that is absent,
 * from getAccount; refreshViews copies it into the form and locks fields by its flags. Submitting
 * changed data opens a type 1 code dialog, which sends a code and then posts the form together
 * with the code through submitAccount. The change-phone link opens a type 2 dialog that verifies
 * the bound number; a second dialog then takes a new number and reopens the type 1 dialog for it.
 */
package com.duowan.groundhog.mctools.activity.reward;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.VerifyCodeView;
import com.selbezo.model.entity.reward.RewardAccountResult;
import com.selbezo.model.entity.reward.TipUser;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RewardAccountSettingActivity extends BaseActionBarActivity {

    private TextView extractTipView,commitTipView,telModifyView,telModifyTipView;
    private EditText nameEdit,accountEdit,phoneEdit;
    private Button submitButton;
    /**
     * Account state rendered into the form and used by hasChanges as the baseline; null until the
     * intent or loadAccountInfo supplies it, and replaced after each successful load.
     */
    private TipUser tipUser;
    /**
     * Created on the main thread; used to dismiss the code dialog after a delay once submission
     * succeeds.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_setting_account_layout);
        setTitleText("修改提现信息");
        tipUser = (TipUser) getIntent().getSerializableExtra("tipUser");
        initViews();
        // The server is asked only when the intent carried no account; data passed in is shown
        // as-is until a successful submit reloads it.
        if (tipUser == null) {
            loadAccountInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drawing happens here rather than in onCreate, so intent data is shown once the views
        // exist and redrawn each time the screen comes back to the foreground.
        refreshViews();
    }

    private void initViews() {
        extractTipView = (TextView) findViewById(R.id.extract_setting_tip_txt);
        commitTipView = (TextView) findViewById(R.id.commit_tip_txt);
        telModifyView = (TextView) findViewById(R.id.tel_modify);
        telModifyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        telModifyView.getPaint().setAntiAlias(true);
        telModifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 2 sends a code to the currently bound number read from tipUser at click
                // time; refreshViews shows this link only when that number is non-empty.
                showPhoneCodeDialog(2,tipUser.tel);
            }
        });


        telModifyTipView = (TextView) findViewById(R.id.tel_modify_tip);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        accountEdit = (EditText) findViewById(R.id.edit_account);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        submitButton = (Button) findViewById(R.id.extract_request_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and the first failure toasts and stops: all three fields
                // filled, something differs from tipUser, phone exactly 11 characters after
                // trimming. For example, a changed 10-digit phone passes the first two checks and
                // stops at the third.
                if (isFieldEmpty(nameEdit) || isFieldEmpty(accountEdit) || isFieldEmpty(phoneEdit)) {
                    ToastUtil.showToast(getApplicationContext(),"请填写完您的所有信息！");
                    return;
                }
                if (!hasChanges()) {
                    ToastUtil.showToast(getApplicationContext(),"您没有任何修改！");
                    return;
                }
                String phone = phoneEdit.getText().toString().trim();
                if (phone.length() != 11) {
                    ToastUtil.showToast(getApplicationContext(),"请检查输入的手机号是否正确！！");
                    return;
                }
                // The code goes to the number typed in the form, and that same number is submitted
                // as tel.
                showPhoneCodeDialog(1,phoneEdit.getText().toString().trim());
            }
        });
    }

    /**
     * Treats a null view, null text and whitespace-only text alike, so "   " counts as empty.
     */
    private boolean isFieldEmpty(EditText editText) {
        return editText == null || editText.getText() == null || editText.getText().toString() == null
                || TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /**
     * Only non-empty values overwrite the form, so a blank stored value leaves whatever the field
     * already shows. Nothing happens while tipUser is null.
     */
    private void refreshViews() {
        if (tipUser != null) {
            if (!TextUtils.isEmpty(tipUser.verifyAccountResult)) {
                extractTipView.setText(tipUser.verifyAccountResult);
            }
            if (!TextUtils.isEmpty(tipUser.buttonText)) {
                commitTipView.setText(tipUser.buttonText);
            }
            if (!TextUtils.isEmpty(tipUser.realName)) {
                nameEdit.setText(tipUser.realName);
            }
            if (!TextUtils.isEmpty(tipUser.accountInfo)) {
                accountEdit.setText(tipUser.accountInfo);
            }
            // A bound number locks the phone field, so the number can be changed only through the
            // change-phone link.
            if (!TextUtils.isEmpty(tipUser.tel)) {
                phoneEdit.setEnabled(false);
                phoneEdit.setBackgroundColor(0xfffaeed9);
                phoneEdit.setText(tipUser.tel);
                telModifyView.setVisibility(View.VISIBLE);
            } else {
                telModifyView.setVisibility(View.GONE);
            }
            // The link stays visible when a number is bound, but it responds only when
            // canSubmitTel is 1.
            if (tipUser.canSubmitTel == 1) {
                telModifyView.setTextColor(0xfff16c13);
                telModifyView.setEnabled(true);
            } else {
                telModifyView.setTextColor(0xffd5bd9c);
                telModifyView.setEnabled(false);
            }
            // Any canSubmit other than 1 locks name, account and submit with the same background
            // used for the locked phone field.
            if (tipUser.canSubmit == 1) {
                submitButton.setEnabled(true);
            } else {
                nameEdit.setEnabled(false);
                nameEdit.setBackgroundColor(0xfffaeed9);
                accountEdit.setEnabled(false);
                accountEdit.setBackgroundColor(0xfffaeed9);
                submitButton.setEnabled(false);
            }
        }
    }

    private void loadAccountInfo() {
        // Without a network nothing is requested and no message is shown; the form keeps its
        // current contents.
        if (!NetToolUtil.isNetworkAvailable(this)) {
            return;
        }
        ApiClient.getInstance().getAccount(MyApplication.getInstance().getRequestHeaders(), MyApplication.getInstance().getSsoUserId(), new ResultCallback<ApiResponse<RewardAccountResult>>() {
            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public void onSuccess(ApiResponse<RewardAccountResult> result) {
                // Stops the callback from touching the views of an activity that is already
                // closing.
                if (RewardAccountSettingActivity.this.isFinishing())
                    return;
                // Every level of the response is checked; if any level is missing, tipUser and the
                // form stay unchanged.
                if (result != null && result.getResult() != null && result.getResult().item != null && result.getResult().item.tipUserDetail != null) {
                    tipUser = result.getResult().item.tipUserDetail;
                    refreshViews();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (RewardAccountSettingActivity.this.isFinishing())
                    return;

                ToastUtil.showToast(getApplicationContext(), errorMsg);
            }
        });
    }

    /**
     * Reports a change whenever there is no complete baseline (tipUser null, or its name, account
     * or tel empty), so first-time setup always passes. Otherwise it compares trimmed form values.
     * For example, stored name "Li" and typed " Li " count as unchanged.
     */
    private boolean hasChanges() {
        if (tipUser == null || TextUtils.isEmpty(tipUser.realName) || TextUtils.isEmpty(tipUser.accountInfo) ||  TextUtils.isEmpty(tipUser.tel))
            return true;
        if (!tipUser.realName.equals(nameEdit.getText().toString().trim()) ||
                !tipUser.accountInfo.equals(accountEdit.getText().toString().trim()) ||
                !tipUser.tel.equals(phoneEdit.getText().toString().trim()) )
            return true;

        return false;
    }

    /**
     * Shared by the countdowns of the first send and of every resend, across all open code
     * dialogs; each start resets it to 60.
     */
    int countdownSeconds;

    /**
     * codeType 1 submits the form with the given phone and the entered code; codeType 2 only
     * verifies the code and then moves on to the change-phone dialog. The first code is requested
     * while the dialog is still being built.
     */
    private void showPhoneCodeDialog(final int codeType,final String  phone) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        final View view = inflater.inflate(R.layout.reward_setting_phone_code_layout, null);
        VerifyCodeView editText = (VerifyCodeView)view.findViewById(R.id.edit);
        TextView title = (TextView) view.findViewById(R.id.title);
        // The number goes into the title so the user can see which phone receives the code.
        title.setText(String.format("请输入%s收到的验证码",phone));
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final Button sendAgainBtn = (Button)view.findViewById(R.id.send_again_btn);
        sendAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A resend takes the same path as the first send: the countdown starts only after
                // the server reports success, and only if this dialog is still showing.
                sendVerifyCode(phone,new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        if (dialog == null || !dialog.isShowing()) {
                            return;
                        }
                        final Timer timer = new Timer();
                        countdownSeconds = 60;
                        sendAgainBtn.setEnabled(false);
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && !dialog.isShowing() && sendAgainBtn != null) {
                                            return;
                                        }
                                        if (countdownSeconds < 0) {
                                            timer.cancel();
                                            sendAgainBtn.setEnabled(true);
                                            sendAgainBtn.setText("重新发送");
                                        } else {
                                            sendAgainBtn.setText(String.format("重新发送(%d)", countdownSeconds));
                                            countdownSeconds--;
                                        }
                                    }
                                });
                            }
                        }, 1000, 1000);
                    }
                });
                // Clears the entered digits right away on click, without waiting for the resend
                // result.
                editText.clearCode();
            }
        });

        // First send, made as soon as the dialog is built; its countdown disables resend until it
        // runs out.
        sendVerifyCode(phone,new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (dialog == null || !dialog.isShowing()) {
                    return;
                }
                // Trace of the countdown: it starts at 60, and the first tick after 1000ms shows
                // "(60)" and drops to 59. Tick 61 shows "(0)" and leaves -1. Tick 62, about 62
                // seconds after start, re-enables the button, restores its label and cancels the
                // timer.
                final Timer timer = new Timer();
                countdownSeconds = 60;
                sendAgainBtn.setEnabled(false);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Timer ticks run on the timer's own thread, so each tick switches to the
                        // UI thread before touching the button.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Once the dialog is no longer showing, a tick leaves the button
                                // and the counter alone.
                                if (dialog != null && !dialog.isShowing() && sendAgainBtn != null) {
                                    return;
                                }
                                if (countdownSeconds < 0) {
                                    sendAgainBtn.setEnabled(true);
                                    sendAgainBtn.setText("重新发送");
                                    timer.cancel();
                                } else {
                                    sendAgainBtn.setText(String.format("重新发送(%d)", countdownSeconds));
                                    countdownSeconds--;
                                }
                            }
                        });
                    }
                }, 1000, 1000);
            }
        });

        TextView notReceiveCodeView = (TextView) view.findViewById(R.id.not_recieve_code);
        notReceiveCodeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        notReceiveCodeView.getPaint().setAntiAlias(true);
        final TextView serverResponseView = (TextView) view.findViewById(R.id.server_responce);
        notReceiveCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a fixed in-app URL-scheme link for users who received no code.
                McLauncherUtil.handleUrlScheme((Context) RewardAccountSettingActivity.this,"selbezo://2/138385");
            }
        });
        editText.setInputListener(new VerifyCodeView.OnCodeCompleteListener() {
            @Override
            public void onCodeComplete(String code) {
                try {
                    // Anything but four characters after trimming is ignored, and no request is
                    // made.
                    if (code == null || code.toString().trim().length() != 4) {
                        return;
                    }
                    if (codeType == 1) {
                        // Name and account are read from the form when the code is completed; tel
                        // is the dialog's number, which is the new number when reached from the
                        // change-phone dialog.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("realName", nameEdit.getText().toString().trim());
                        params.put("accountInfo", accountEdit.getText().toString().trim());
                        params.put("tel", phone);
                        params.put("verifyCode", code.toString().trim());
                        ApiClient.getInstance().submitAccount(MyApplication.getInstance().getRequestHeaders(), params, new ResultCallback<ApiResponse>() {
                            @Override
                            public boolean isDone() {
                                return false;
                            }

                            @Override
                            public void onSuccess(ApiResponse result) {
                                if (RewardAccountSettingActivity.this.isFinishing())
                                    return;

                                // Reloads the account so tipUser holds the saved values; later
                                // hasChanges checks compare against them.
                                loadAccountInfo();
                                // Shows the server message, or a default text when it is null,
                                // inside the dialog. It then disables submit and closes the dialog
                                // 2000ms later through the handler.
                                serverResponseView.setText(result.getMsg() == null ? "设置成功" : result.getMsg());
                                submitButton.setEnabled(false);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                }, 2000);

                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (RewardAccountSettingActivity.this.isFinishing())
                                    return;

                                serverResponseView.setText(errorMsg == null ? "验证失败" : errorMsg);
                            }
                        });
                        //修改手机号
                    } else if (codeType == 2) {//进入修改手机号流程
                        // Only the code is sent, without a phone number; on success this dialog is
                        // replaced by the dialog for entering a new number.
                        ApiClient.getInstance().checkVerifyCode(MyApplication.getInstance().getRequestHeaders(), code.toString().trim(), new ResultCallback<ApiResponse>() {
                            @Override
                            public boolean isDone() {
                                return false;
                            }

                            @Override
                            public void onSuccess(ApiResponse result) {
                                showChangePhoneDialog();
                                dialog.dismiss();
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                serverResponseView.setText(errorMsg == null ? "验证失败" : errorMsg);
                            }

                        });
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setCancelable(true);
        // The width is a fixed 243dp converted to pixels and the height wraps the content; back or
        // an outside touch can cancel the dialog.
        dialog.setContentView(view,new LinearLayout.LayoutParams(DisplayUtil.dip2px(this, 243),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }


    /**
     * Second step of a phone change: it takes the new number and shows input errors in errorTip
     * instead of toasts. It passes the number on to a type 1 code dialog, so the final submit
     * carries the form's name and account with the new phone.
     */
    private void showChangePhoneDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        final View view = inflater.inflate(R.layout.reward_setting_phone_code_layout1, null);
        final EditText editText = (EditText)view.findViewById(R.id.edit);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final TextView errorTip = (TextView)view.findViewById(R.id.error_tip);
        // Despite its id, this button confirms the new number.
        Button sendAgainBtn = (Button)view.findViewById(R.id.send_again_btn);
        sendAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new number must be exactly 11 characters after trimming and must differ from
                // tipUser.tel; only then does the flow continue and this dialog close.
                if (isFieldEmpty(editText) || editText.getText().toString().trim().length() != 11) {
                    errorTip.setText("请检查输入的手机号是否正确！");
                    return;
                }
                if (editText.getText().toString().trim().equals(tipUser.tel)) {
                    errorTip.setText("新的手机号码与当前绑定号码重复！");
                    return;
                }
                showPhoneCodeDialog(1,editText.getText().toString().trim());
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setContentView(view,new LinearLayout.LayoutParams(DisplayUtil.dip2px(this, 243),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    /**
     * Requests a code for phone and calls listener with a null view only when the request succeeds
     * and the response reports success; an unsuccessful response does nothing. isDone reports
     * isFinishing(), and errors are toasted unless the activity is closing.
     */
    public void sendVerifyCode(String phone,final View.OnClickListener listener) {
        ApiClient.getInstance().getVerifyCode(MyApplication.getInstance().getRequestHeaders(),phone,new ResultCallback<ApiResponse>(){

            @Override
            public boolean isDone() {
                return isFinishing();
            }

            @Override
            public void onSuccess(ApiResponse result) {
                if (result.isSuccess()) {
                    listener.onClick(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (RewardAccountSettingActivity.this.isFinishing())
                    return;

                ToastUtil.showToast(getApplicationContext(),errorMsg);
            }
        });
    }
}
