/*
 * Screen for reporting a comment: the user picks one of four report types, types the captcha shown
 * and submits. initViews wires the buttons and type rows and loads the first captcha. loadCaptcha
 * fetches a session id and an image on a worker thread. submitReport checks the form and sends the
 * ids, the chosen type tag and the typed code, with the captcha session as the UDBSESSIONID
 * header. A rejected or failed submit loads a fresh captcha, and success closes the screen.
 */
package com.duowan.groundhog.mctools.activity.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

public class UserReportActivity extends BaseActionBarActivity {

    ArrayList<String> selectedItems = new ArrayList<String>();
    /**
     * Checkbox of the chosen report type; its String tag is the type sent to the server, and null
     * means nothing is chosen yet.
     */
    CheckBox selectedBox;
    Button yesButton;
    Button cancelButton;
    EditText captchaInput;
    ImageView captchaImage;
    long commentId;
    long beReplyId;
    String reportContent;
    /**
     * Session id paired with the captcha image on screen; it is written on the worker thread in
     * loadCaptcha and read by submitReport.
     */
    String sessionCaptcha;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_report);
        setTitleText("评论举报");
        // Both ids default to -1 when the intent lacks them, and they are sent to the server as
        // they are.
        commentId = getIntent().getLongExtra("commmendId", -1);
        beReplyId = getIntent().getLongExtra("beReplyId", -1);
        initViews();
    }

    private void initViews() {
        yesButton = (Button)findViewById(R.id.yes);
        cancelButton = (Button)findViewById(R.id.cancel);
        captchaInput = (EditText)findViewById(R.id.auth_edit);
        captchaImage = (ImageView)findViewById(R.id.authCode);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.click_to_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });

        captchaImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });
        loadCaptcha();

        // Each row holds a CheckBox with id checkbox whose tag names the report type, and all four
        // rows share selectReportType.
        findViewById(R.id.report_type_105).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReportType(v);
            }
        });
        findViewById(R.id.report_type_106).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReportType(v);
            }
        });
        findViewById(R.id.report_type_107).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReportType(v);
            }
        });
        findViewById(R.id.report_type_108).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReportType(v);
            }
        });
    }

    /**
     * Makes the rows act like radio buttons: tapping a new row unchecks the previous box and
     * checks this one, while tapping the chosen row again leaves it checked.
     */
    private void selectReportType(View v) {
        CheckBox checkbox = (CheckBox)v.findViewById(R.id.checkbox);
        String tag = (String)checkbox.getTag();
        //点击的是同一个
        if (selectedBox != null && tag.equals(selectedBox.getTag())) {
            return;
        } else {
            //取消上一个选中
            if (selectedBox != null) {
                selectedBox.setChecked(false);
            }
            checkbox.setChecked(true);
            selectedBox = checkbox;
        }
    }

    private void loadCaptcha() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.connect_net));
            return;
        }
        // Cleared first, so a submit made before the new image arrives does not send the previous
        // session id.
        sessionCaptcha = "";
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpEngine httpEngine = HttpEngine.getInstance();
                    // result holds the session id and the captcha image
                    Object[] res = httpEngine.fetchSessionAndBitmap(HttpEngine.getInstance().toApiUrl("/img_validate/code"));
                    sessionCaptcha = res[0].toString();

                    final Bitmap captchaBitmap = (Bitmap) res[1];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The typed code is cleared only when an image arrived, because it was
                            // meant for the old captcha.
                            if(captchaBitmap!=null){
                                captchaImage.setImageBitmap(captchaBitmap);
                                captchaInput.setText("");
                            }
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitReport() {
        // Checks run in the order type, captcha text, network; the first one that fails shows a
        // toast and stops the submit.
        if (selectedBox == null) {
            ToastUtil.showToast(getApplicationContext(),"请选择举报类型");
            return;
        }
        if (captchaInput.getText() == null || "".equals(captchaInput.getText().toString())) {
            ToastUtil.showToast(getApplicationContext(),"请输入验证码");
            return;
        }
        if(!NetToolUtil.isNetworkAvailable(this)){
            ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.connect_net));
            return;
        }
        // reportContent holds the trimmed captcha text, and that is what is passed as the report
        // content argument.
        reportContent = captchaInput.getText().toString().trim();
        final MyApplication application = MyApplication.getInstance();
        final String reportType = (String) selectedBox.getTag();
        Map<String,String> header =  application.getRequestHeaders();
        // Any UDBSESSIONID already in the map is replaced by the session of the captcha currently
        // shown.
        header.remove("UDBSESSIONID");
        header.put("UDBSESSIONID", sessionCaptcha);
        ServiceRegistry.getListApi().reportComment(header,application.getToken(),application.getSsoUserId(),commentId,beReplyId,reportType,reportContent,new ValueCallback2<BaseRespone>(){

            @Override
            public boolean isCancelled() {
                return UserReportActivity.this.isFinishing();
            }

            @Override
            public void onSuccess2(BaseRespone resp) {
                if (isFinishing()) {
                    return;
                }
                // Only code 200 counts as success; any other code shows the server's message and
                // loads a fresh captcha for another try.
                if (resp.getCode() == 200) {
                    ToastUtil.showToast(UserReportActivity.this.getApplicationContext(), "举报成功");
                    finish();
                } else {
                    ToastUtil.showToast(UserReportActivity.this.getApplicationContext(), resp.getMsg());
                    loadCaptcha();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (isFinishing()) {
                    return;
                }

                ToastUtil.showToast(UserReportActivity.this.getApplicationContext(), msg);
                loadCaptcha();
            }
        });

    }

}
