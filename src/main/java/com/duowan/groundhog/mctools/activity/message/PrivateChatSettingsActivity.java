/*
 * Settings screen for a one-to-one private chat with another user. The user's id, nickname,
 * signature, avatar and blacklist flag arrive as intent extras. On create, the conversation is
 * loaded from the local MessagePrivateListDao and its size is shown. The header opens the user's
 * home page, the clear row deletes the stored messages, and the switch adds or removes the user
 * from the blacklist through the account service. Both actions can pass through one shared
 * confirmation dialog whose type argument picks the action. Cancel and failure paths reset the
 * switch from the blacklisted field so the UI matches the known state.
 */
package com.duowan.groundhog.mctools.activity.message;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.persistence.MessageCenterList;
import com.selbezo.model.persistence.MessagePrivateList;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.MessageCenterListDao;
import com.selbezo.persistence.MessagePrivateListDao;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.List;

/**
 * 私信设置
 *
 */

public class PrivateChatSettingsActivity extends BaseActionBarActivity implements OnClickListener {
    /**
     * Created once and reused; its content view and listeners are replaced each time
     * showConfirmDialog runs.
     */
    private Dialog confirmDialog;
    Context context = null;
    /**
     * Loaded once in onCreate. Clearing deletes the rows through the DAO but leaves this list as
     * it is, so the count is not read again.
     */
    private List<MessagePrivateList> messages;
    private MessagePrivateListDao messageDao;
    /**
     * Defaults to -1 when the sendUserId extra is missing.
     */
    private long targetUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_chat_person_settings);
        setTitleText(getResources().getString(R.string.message_private_chat_title));
        context = this;
        // Turns off umengForwarding on MessageBroadCastReceiver while this screen is created;
        // nothing in this class sets it back.
        MessageBroadCastReceiver.umengForwarding = false;
        messageDao = new MessagePrivateListDao(this);
        if (getIntent() != null)
            targetUserId = getIntent().getLongExtra("sendUserId", -1l);
        // 1 means the user is blacklisted and 0 means not; a missing extra counts as 0.
        blacklisted = getIntent().getIntExtra("black", 0);
        MyApplication myApplication = (MyApplication) getApplicationContext();
        // The conversation is keyed on the pair of target user and signed-in SSO user.
        messages = messageDao.listConversation(targetUserId,
                myApplication.getSsoUserId());

        initViews();
    }

    private void initViews() {
        this.findViewById(R.id.top).setOnClickListener(this);
        TextView nickName = (TextView) this.findViewById(R.id.name);
        nickName.setText(getIntent().getStringExtra("nickName"));
        String signature = getIntent().getStringExtra("signature");
        if (StringUtil.isEmpty(signature)) {
            signature = "";
        }
        ((TextView) this.findViewById(R.id.user_signature)).setText(getString(R.string.userhome_sign_label) + signature);
        if (messages != null) {
            TextView count = (TextView) this.findViewById(R.id.three_tv);
            // Shows the message count with a suffix; for example, 12 messages gives "12条".
            count.setText(messages.size() + "条");
        }
        this.findViewById(R.id.three).setOnClickListener(this);
        String pictureUrl = getIntent().getStringExtra("avatarUrl");
        if (!StringUtil.isEmpty(pictureUrl)) {
            ImageLoader.displayImage(this,
                    pictureUrl,
                    (ImageView) this.findViewById(R.id.face));
        } else {
            ((ImageView) this.findViewById(R.id.face)).setImageResource(R.drawable.my_default_profile);
        }
        ((WiperSwitch) findViewById(R.id.two_btn)).setChecked(blacklisted == 1 ? true : false);
        ((WiperSwitch) findViewById(R.id.two_btn)).setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
                // Adding to the blacklist asks for confirmation first (type 2); removing goes
                // straight to toggleBlacklist.
                if (blacklisted == 0) {
                    showConfirmDialog(PrivateChatSettingsActivity.this.getResources().getString(R.string.message_private_chat_dialog_content_black), 2);
                } else {
                    toggleBlacklist();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top:
                Intent intent = new Intent(this, UserHomePageActivity.class);
                intent.putExtra("userId", targetUserId);
                startActivity(intent);
                break;
            case R.id.three:
                showConfirmDialog(this.getResources().getString(R.string.message_private_chat_dialog_content_clear), 1);
                break;
        }
    }

    /**
     * Shared by the switch listener, the dialog and the network callbacks. Only successful
     * responses change it.
     */
    int blacklisted;


    /**
     * The direction follows the current blacklisted value: 1 calls reportUserAction to remove the
     * user, otherwise fetchApiResult adds them, both with action code 5.
     */
    private void toggleBlacklist() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            if (blacklisted == 1) {
                ServiceRegistry.getAccountService().reportUserAction(5, targetUserId, new ValueCallback2<ApiResponse>() {

                    @Override
                    public boolean isCancelled() {
                        // Callbacks are dropped once the activity is finishing, so they do not
                        // update a closing screen.
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(ApiResponse value) {
                        if (value.isSuccess()) {
                            ToastUtil.showToast(getApplicationContext(), "已移出黑名单");
                            blacklisted = 0;
                        } else {
                            ToastUtil.showToast(getApplicationContext(), value.getMsg());
                        }
                        ((WiperSwitch) findViewById(R.id.two_btn)).setChecked(blacklisted == 1 ? true : false);
                    }

                    @Override
                    public void onFailure(int errcode, String errmsg) {
                        ToastUtil.showToast(getApplicationContext(), errmsg);
                        ((WiperSwitch) findViewById(R.id.two_btn)).setChecked(blacklisted == 1 ? true : false);
                    }
                });

            } else {
                ServiceRegistry.getAccountService().fetchApiResult(5, targetUserId, new ValueCallback2<ApiResponse>() {

                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(ApiResponse value) {
                        if (value.isSuccess()) {
                            ToastUtil.showToast(getApplicationContext(), "已拉入黑名单");
                            blacklisted = 1;
                            ((WiperSwitch) findViewById(R.id.two_btn)).setChecked(blacklisted == 1 ? true : false);
                        } else {
                            ToastUtil.showToast(getApplicationContext(), value.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int errcode, String errmsg) {
                        ToastUtil.showToast(getApplicationContext(), errmsg);
                        ((WiperSwitch) findViewById(R.id.two_btn)).setChecked(blacklisted == 1 ? true : false);
                    }
                });
            }
        } else {
            Toast.makeText(MyApplication.getInstance(),
                    getResources().getString(R.string.connect_net),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * type 1 clears the chat history and type 2 confirms adding to the blacklist. OK runs the
     * action; the cancel button, the back key and an outside touch only reset the switch, and only
     * for type 2.
     */
    private void showConfirmDialog(String content, final int type) {
        if (confirmDialog == null) {
            confirmDialog = new Dialog(this, R.style.loading_dialog);
        }
        View vv = LayoutInflater.from(this).inflate(R.layout.dialog_message_confirm, null);
        ((TextView) vv.findViewById(R.id.dialog_content)).setText(content);
        Button ok = (Button) vv.findViewById(R.id.ok);
        Button cancel = (Button) vv.findViewById(R.id.cancel);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    if (messages != null) {
                        ToastUtil.showToast(context, "已经清除和TA的聊天记录");
                        // Rows are deleted one by one by id; the list object itself is not
                        // emptied.
                        for (MessagePrivateList m : messages) {
                            messageDao.deleteMessage(m.id.intValue());
                        }
                        TextView count = (TextView) findViewById(R.id.three_tv);
                        count.setText("0条");
                        MessageCenterListDao messageCenterListDao = new MessageCenterListDao(context);
                        // Also removes this user's entry from the message center list, then calls
                        // MessageCenterHelper.markFlag for the signed-in user.
                        MessageCenterList messageCenterList = messageCenterListDao.findMessageByUserId(((MyApplication) getApplicationContext()).getSsoUserId(), targetUserId);
                        if (messageCenterList != null) {
                            messageCenterListDao.deleteMessage(messageCenterList.id.intValue());
                        }
                        MessageCenterHelper.markFlag(context, ((MyApplication) getApplicationContext()).getSsoUserId());
                    }
                } else if (type == 2) {
                    toggleBlacklist();
                }
                confirmDialog.dismiss();

            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 2) {
                    ((WiperSwitch) findViewById(R.id.two_btn)).setChecked(blacklisted == 1 ? true : false);
                }
                confirmDialog.dismiss();
            }
        });

        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dialog width is 83% of the screen width; for example, 1080 px gives 896 px after
        // truncation.
        params.width = (int) (d.getWidth() * 0.83); // 宽度
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setCancelable(true);
        // Cancelling by the back key or an outside touch bypasses the cancel button, so the switch
        // reset is repeated here.
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (type == 2) {
                    ((WiperSwitch) findViewById(R.id.two_btn)).setChecked(blacklisted == 1 ? true : false);
                }
            }
        });
        confirmDialog.setContentView(vv, params);
        confirmDialog.show();
    }
}
