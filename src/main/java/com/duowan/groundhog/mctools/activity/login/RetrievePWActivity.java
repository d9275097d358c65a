package com.duowan.groundhog.mctools.activity.login;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.yy.udbauth.AuthEvent.AuthBaseEvent;
import com.yy.udbauth.AuthEvent.SendSmsEvent;
import com.yy.udbauth.AuthEvent.SmsModPwdEvent;
import com.yy.udbauth.AuthRequest;
import com.yy.udbauth.AuthSDK;
import com.yy.udbloginsdk.EventWatcher;
import com.yy.udbloginsdk.LoginSDK;

/**
 * 找回YY账号密码：手机号收短信验证码，再设置新密码。
 */
public class RetrievePWActivity extends BaseActionBarActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button sendButton;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        phoneEdit = addEdit(root, "手机号", InputType.TYPE_CLASS_PHONE);
        sendButton = new Button(this);
        sendButton.setText("获取验证码");
        sendButton.setOnClickListener(this);
        root.addView(sendButton);
        codeEdit = addEdit(root, "短信验证码", InputType.TYPE_CLASS_NUMBER);
        passwordEdit = addEdit(root, "新密码（6-20位）", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        submitButton = new Button(this);
        submitButton.setText("确定");
        submitButton.setOnClickListener(this);
        root.addView(submitButton);
        setContentView(root);
        setTitleText("找回密码");
        LoginSDK.instance().addEventWatcher(eventWatcher);
    }

    private EditText addEdit(LinearLayout root, String hint, int inputType) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setInputType(inputType);
        edit.setSingleLine(true);
        root.addView(edit);
        return edit;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginSDK.instance().removeEventWatcher(eventWatcher);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        if (phone.length() != 11) {
            toast("请输入正确的手机号");
            return;
        }
        if (v == sendButton) {
            LoginSDK.instance().sendRequest(new AuthRequest.SendSmsReq(phone,
                    AuthRequest.SendSmsReq.SMS_TYPE_LOGIN_OR_MODPWD, 0, null, AuthSDK.generateContext()));
        } else if (v == submitButton) {
            String code = codeEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            if (code.length() == 0) {
                toast("请输入验证码");
                return;
            }
            if (password.length() < 6 || password.length() > 20) {
                toast("密码长度为6-20位");
                return;
            }
            LoginSDK.instance().sendRequest(new AuthRequest.SmsModPwdReq(phone, AuthSDK.getPasswdSha1(password), code,
                    AuthSDK.generateContext()));
        }
    }

    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * uiAction 0 is success for both requests; otherwise the SDK's description is shown.
     */
    EventWatcher eventWatcher = new EventWatcher() {
        @Override
        public void onEvent(AuthBaseEvent event) {
            if (event instanceof SendSmsEvent) {
                toast(event.uiAction == 0 ? "验证码已发送" : event.description);
            } else if (event instanceof SmsModPwdEvent) {
                if (event.uiAction == 0) {
                    toast("密码已修改，请重新登录");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else {
                    toast(event.description);
                }
            }
        }
    };
}
