/*
 * Shows, in a centred dialog-style window, an invitation to join a work room, built from the
 * intent extras "studioId", "inviter" and "workroom_name". Pressing ok sends the join request
 * through deleteItem with state 1. Both ok and cancel then close the window straight away, so the
 * server reply can only appear as a toast.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

public class JoinWorkRoomDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Stays 0 unless the "studioId" extra holds a non-empty value.
     */
    private long workRoomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_workroom_join_confirm);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.CENTER;
        // The window is 85% of the screen width; for example, a 1080 px screen gives 918 px.
        wl.width = (int) (DisplayUtil.getScreenWidth(this) * 0.85f);
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wl);

        String workRoomIdStr = getIntent().getStringExtra("studioId");
        if (!StringUtil.isEmpty(workRoomIdStr)) {
            workRoomId = Long.valueOf(workRoomIdStr);
        }
        String publisher = getIntent().getStringExtra("inviter");
        String workRoomName = getIntent().getStringExtra("workroom_name");
        TextView content = (TextView) findViewById(R.id.content);
        // The format arguments go in this order: inviter first, then the work room name.
        String contentStr = getString(R.string.workroom_invitation_content, publisher, workRoomName);
        content.setText(contentStr);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void onClick(View v) {
        // Cancel sends no request and only closes the window.
        if (v.getId() == R.id.ok) {
            joinWorkRoom(1);
        }
        // Called right after the request starts, for both buttons, so from then on isCancelled
        // reports true.
        finish();
    }

    public void joinWorkRoom(int state) {
        // Sends the stored room id and the given state; only ok calls this method, and it passes
        // 1.
        ServiceRegistry.getUpdateChecker().deleteItem(workRoomId, state, new ValueCallback2<BaseRespone>() {
            @Override
            public boolean isCancelled() {
                return JoinWorkRoomDialogActivity.this.isFinishing();
            }

            @Override
            public void onSuccess2(BaseRespone apiResponse) {
                if (apiResponse != null) {
                    // Uses the application context, because the activity has usually finished by
                    // the time the reply arrives.
                    ToastUtil.showToast(getApplicationContext(), apiResponse.getMsg());
                    apiResponse.getCode();
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                // No toast is shown when the failure message is empty.
                if (!StringUtil.isEmpty(msg)) {
                    ToastUtil.showToast(getApplicationContext(), msg);
                }
            }
        });

    }

}
