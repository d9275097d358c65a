/*
 * Shows a studio's settings screen whose four rows open the invitation, member-management and
 * bulletin screens, or ask to leave the studio. The studio id and member type arrive as intent
 * extras and are passed on to the child screens. Their results come back through onActivityResult,
 * keyed by request code 110 or 111, and are gathered as flags in resultIntent. Leaving by the back
 * key, the title-bar back listener or a successful exit all go through finishWithResult, which
 * sets RESULT_OK only if at least one flag was added.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.entity.workshop.WorkShopMemeberEnums;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.ToastUtil;

public class WorkRoomSettingActivity extends BaseActionBarActivity implements OnClickListener {

    private LinearLayout invitationLayout;
    private LinearLayout membersLayout;
    private LinearLayout noticeLayout;
    private LinearLayout exitLayout;

    /**
     * Collects change flags for the calling screen; it is created empty in onCreate so
     * finishWithResult can tell whether anything was added.
     */
    private Intent resultIntent;
    private long studioId;
    /**
     * Defaults to -1 when the extra is absent, which matches neither the chief nor the secondChief
     * code, so the function section is not made visible.
     */
    private int memberType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_room_setting);
        setTitleText("设置");

        invitationLayout = (LinearLayout) findViewById(R.id.ly_invitation);
        membersLayout = (LinearLayout) findViewById(R.id.ly_members);
        noticeLayout = (LinearLayout) findViewById(R.id.ly_notice);
        exitLayout = (LinearLayout) findViewById(R.id.ly_exit);

        invitationLayout.setOnClickListener(this);
        membersLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);

        studioId = getIntent().getLongExtra("studioId", 0);
        memberType = getIntent().getIntExtra("memberType", -1);

        // Only chiefs and second chiefs get the function section; onActivityResult hides it again
        // if a child screen reports a different type.
        if (memberType == WorkShopMemeberEnums.chief.getCode() || memberType == WorkShopMemeberEnums.secondChief.getCode()) {
            findViewById(R.id.ly_function).setVisibility(View.VISIBLE);
        }

        resultIntent = new Intent();

        // The title-bar back arrow takes the same path as the hardware back key, so gathered flags
        // reach the caller either way.
        this.setBackListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finishWithResult();
            // Returning true consumes the key, so the default back handling cannot finish the
            // activity without first setting a result.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finishWithResult() {
        // Only report a result when something has changed
        if (resultIntent != null) {
            // An Intent with no extras gives no result; for example, opening and closing the
            // invitation screen without a change leaves the default result in place.
            Bundle bundle = resultIntent.getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                setResult(Activity.RESULT_OK, resultIntent);
            }
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        if (v.equals(invitationLayout)) {
            intent = new Intent(WorkRoomSettingActivity.this, WorkRoomInvitaionActivity.class);
        } else if (v.equals(membersLayout)) {
            intent = new Intent(WorkRoomSettingActivity.this, WorkRoomMemberManagerActivity.class);
        } else if (v.equals(noticeLayout)) {
            // The bulletin screen takes the id under "workshopId" and uses request code 111, which
            // onActivityResult treats as a new bulletin whatever data comes back.
            startActivityForResult(new Intent(WorkRoomSettingActivity.this, WriteBulletinActivity.class).putExtra("workshopId", studioId), 111);
            return;
        } else if (v.equals(exitLayout)) {
            confirmExit();
            return;
        }

        // The invitation and member screens share request code 110, and both receive the member
        // type and the studio id.
        intent.putExtra("memberType", memberType);
        intent.putExtra("studioId", studioId);
        startActivityForResult(intent, 110);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 110) {
                if (data != null) {
                    // Falls back to the current type, so a missing extra counts as no change and
                    // nothing is written to resultIntent.
                    int chongChangeMemberType = data.getIntExtra("memberType", memberType);
                    if (memberType != chongChangeMemberType) {
                        memberType = chongChangeMemberType;
                        resultIntent.putExtra("memberType", memberType);
                        // Hides the function section once the new type is neither chief nor
                        // secondChief.
                        if (memberType != WorkShopMemeberEnums.chief.getCode() && memberType != WorkShopMemeberEnums.secondChief.getCode()) {
                            findViewById(R.id.ly_function).setVisibility(View.GONE);
                        }
                    }
                    // Only the presence of these extras is checked, not their values; each is
                    // passed on to the caller as true.
                    if (data.hasExtra("hasChangeMemberJob")) {
                        resultIntent.putExtra("hasChangeMemberJob", true);
                    }
                    if (data.hasExtra("recommendWorks")) {
                        resultIntent.putExtra("recommendWorks", true);
                    }
                }
            } else if (requestCode == 111) {
                resultIntent.putExtra("newBulletin", true);
            }
        }
    }

    public void confirmExit() {
        DialogHelper.showConfirmDialog(this, "确定退出该工作室?", new ArgsCallback() {
            @Override
            public void handle(Object... args) {
                // Only a non-null argument list whose first element equals 1 goes on to send the
                // request with this studio id.
                if (args!=null&&args[0].equals(1)) {
                    ServiceRegistry.getUpdateChecker().fetchById(studioId, new ValueCallback2<BaseRespone>() {
                        @Override
                        public boolean isCancelled() {
                            // Once the activity is finishing, the request is treated as cancelled,
                            // so the callbacks below do not act on a closing screen.
                            return isFinishing();
                        }

                        @Override
                        public void onSuccess2(BaseRespone data2) {
                            // Code 200 adds the exitWorkshop flag and closes the screen with
                            // RESULT_OK; any other non-null response only shows its message and
                            // keeps the screen open.
                            if (data2 != null && data2.getCode() == 200) {
                                ToastUtil.showToast(getApplicationContext(), R.string.workroom_exit);
                                resultIntent.putExtra("exitWorkshop", true);
                                finishWithResult();
                            } else if (data2 != null) {
                                ToastUtil.showToast(getApplicationContext(), data2.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            // On failure only the error text is shown, and no flag is added.
                            ToastUtil.showToast(getApplicationContext(), errorMsg);
                        }
                    });
                }
            }
        });
    }
}
