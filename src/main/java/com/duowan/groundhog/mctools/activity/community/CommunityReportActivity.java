/*
 * Shows a report form for a community post or comment: the user picks one report type, types the
 * code shown in a server-fetched image, and submits. onCreate reads the post and comment ids from
 * the intent, and initViews wires the buttons and fetches the first code image. selectReportType
 * keeps one checked type in selectedCheckBox. submitReport sends that type's tag with
 * validateCode, the session value that loadValidateCode receives alongside the image. A rejected
 * or failed submit fetches a fresh image; a successful one closes the screen.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;

public class CommunityReportActivity extends BaseActionBarActivity {

    ImageView authCodeImage;
    EditText authCodeEdit;
    Button submitButton;
    Button cancelButton;
    /**
     * Ids from the launching intent, -1 when the extra is absent; both are passed to informPost.
     */
    long commentId;
    long postId;
    ArrayList<String> reportTypes = new ArrayList<String>();
    /**
     * The one checked report-type box; null until the user picks a type, and submit is refused
     * while it is null.
     */
    CheckBox selectedCheckBox;
    /**
     * Session value returned with the current code image; reset to empty before each fetch and
     * sent along with the report.
     */
    String validateCode;
    /**
     * Trimmed text of the code input, captured at submit time.
     */
    String reportContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it, so the code input stays visible above the
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_community_report);
        setTitleText("社区举报");
        commentId = this.getIntent().getLongExtra("commentId", -1);
        postId = this.getIntent().getLongExtra("postId", -1);
        initViews();
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.yes);
        cancelButton = (Button) findViewById(R.id.cancel);
        authCodeEdit = (EditText) findViewById(R.id.auth_edit);
        authCodeImage = (ImageView) findViewById(R.id.authCode);
        submitButton.setOnClickListener(new View.OnClickListener() {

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
                loadValidateCode();
            }
        });
        authCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadValidateCode();
            }
        });
        // Fetches the first code image once the image and input views are bound, because the
        // background callback writes into them.
        loadValidateCode();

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
        findViewById(R.id.report_type_109).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReportType(v);
            }
        });
        findViewById(R.id.report_type_110).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReportType(v);
            }
        });
    }

    private void selectReportType(View v){
        // Each report-type row holds a child checkbox whose tag is the type value sent to the
        // server.
        CheckBox checkBox= (CheckBox) v.findViewById(R.id.checkbox);
        String tag=(String)checkBox.getTag();
        // Tapping the type that is already selected leaves it checked, so a choice can be changed
        // but never cleared.
        if(selectedCheckBox!=null && tag.equals(selectedCheckBox.getTag())){
            return;
        }
        if(selectedCheckBox!=null){
            selectedCheckBox.setChecked(false);
        }
        checkBox.setChecked(true);
        selectedCheckBox=checkBox;
    }

    private void loadValidateCode() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(this.getApplicationContext(), this.getResources().getString(R.string.connect_net));
            return;
        }
        validateCode = "";
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    HttpEngine. getInstance();
                    // Runs off the UI thread; the result array holds the session value at index 0
                    // and the image at index 1.
                    Object result[]=HttpEngine.getInstance().fetchSessionAndBitmap(HttpEngine. toApiUrl("/img_validate/code"));
                    validateCode = result[0].toString();
                    final Bitmap bmp = (Bitmap) result[1];
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A null image leaves the previous image and the typed text in place.
                            if (bmp != null) {
                                authCodeImage.setImageBitmap(bmp);
                                authCodeEdit.setText("");
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure is only logged; the old image stays on screen.
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitReport() {

        // Checks run in order: a type is chosen, a code is typed, the network is up. The first
        // check that fails shows a toast and stops the submit.
        if (selectedCheckBox==null) {
            ToastUtil.showToast(this, "请选择举报类型");
            return;
        }
        if (authCodeEdit.getText() == null || ("").equals(authCodeEdit.getText().toString())) {
            ToastUtil.showToast(this, "请输入验证码");
            return;
        }
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(this.getApplicationContext(), this.getResources().getString(R.string.connect_net));
            return;
        }

        reportContent = authCodeEdit.getText().toString().trim();
        String tag=(String)selectedCheckBox.getTag();
        // The callback reports itself cancelled once the activity is finishing, and each handler
        // also returns early in that case, so no toast or reload runs on a closing screen.
        ServiceRegistry.getCacheStore().informPost(postId, validateCode, tag, reportContent, new ValueCallback2<ApiResponse>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse response) {
                if(isFinishing()){
                    return;
                }
                if (response.isSuccess()) {
                    ToastUtil.showToast(getApplicationContext(),"举报成功");
                    finish();
                } else {
                    ToastUtil.showToast(getApplicationContext(), response.getMsg());
                    // A rejected report fetches a new code image and clears the input, so the user
                    // can try again.
                    loadValidateCode();
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if(isFinishing()){
                    return;
                }
                ToastUtil.showToast(getApplicationContext(), s);
                loadValidateCode();
            }
        }, commentId);

    }
}
