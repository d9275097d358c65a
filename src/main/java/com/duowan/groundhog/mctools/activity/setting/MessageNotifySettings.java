/*
 * Lets the user turn message push notifications on or off. Logged-out users see only the master
 * switch, whose value is kept in notLoginNotifyToast. Logged-in users also get system,
 * comment-reply and private-message switches backed by a UserSettings object. Values load first
 * from SharedPreferences, then from the server for logged-in users. Every switch change updates
 * the fields, redraws the switches and saves locally, and onDestroy uploads the settings and
 * enables or disables push on the application.
 */
package com.duowan.groundhog.mctools.activity.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.message.MessageBroadCastReceiver;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.UserSettings;
import com.selbezo.model.entity.UserSettingsResult;
import com.selbezo.core.prefs.ToolUtils;

/**
 * 信息推送通知设置
 *
 */
public class MessageNotifySettings extends BaseActionBarActivity {

    private WiperSwitch openPushSwitch;
    private WiperSwitch systemMessageSwitch;
    private WiperSwitch commentReplySwitch;
    private WiperSwitch privateMessageSwitch;

    private UserSettings userSettings;
    /**
     * Master switch value used only when logged out: 1 means on and 0 means off.
     */
    private int notLoginNotifyToast;
    /**
     * Read once in onCreate. Fetching, saving, redrawing and uploading all branch on this cached
     * value rather than checking the login state again.
     */
    private boolean isLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.message_notify_setting);
        setTitleText(getResources().getString(R.string.message_notify_setting_txt));
        isLoggedIn = MyApplication.getInstance().isLoggedIn();
        // Logged-out users get only the master switch, so the per-type rows and their dividers are
        // hidden.
        if (!isLoggedIn) {
            findViewById(R.id.div1).setVisibility(View.GONE);
            findViewById(R.id.system_message_layout).setVisibility(View.GONE);
            findViewById(R.id.div2).setVisibility(View.GONE);
            findViewById(R.id.comment_reply_layout).setVisibility(View.GONE);
            findViewById(R.id.div3).setVisibility(View.GONE);
            findViewById(R.id.private_message_layout).setVisibility(View.GONE);
        }


        openPushSwitch = (WiperSwitch) findViewById(R.id.open_message_push_notify_btn);
        systemMessageSwitch = (WiperSwitch) findViewById(R.id.system_message_notify_btn);
        commentReplySwitch = (WiperSwitch) findViewById(R.id.comment_reply_notify_btn);
        privateMessageSwitch = (WiperSwitch) findViewById(R.id.private_message_notify_btn);

        MessageBroadCastReceiver.umengForwarding = false;

        userSettings = new UserSettings();

        // Local values are applied first so the switches show a state at once, and
        // fetchRemoteSettings may replace them when its reply arrives. The change listeners are
        // attached only after this initial load.
        loadLocalSettings();

        fetchRemoteSettings();

        openPushSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(WiperSwitch ws, boolean ckd) {
                if (isLoggedIn) {
                    userSettings.msgNotifyToast = ckd ? 1 : 0;
                    userSettings.msgSysToast = ckd ? 1 : 0;
                    userSettings.msgBizToast = ckd ? 1 : 0;
                    userSettings.msgPrivateToast = ckd ? 1 : 0;
                } else {
                    notLoginNotifyToast = ckd ? 1 : 0;
                }
                refreshSwitches();
                saveLocalSettings();
            }
        });

        systemMessageSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(WiperSwitch ws, boolean ckd) {
                // Changing one type recomputes the master from the three types, so the master
                // stays on while any type is on.
                userSettings.msgSysToast = ckd ? 1 : 0;
                updateMasterToggle();
                refreshSwitches();
                saveLocalSettings();
            }
        });

        commentReplySwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(WiperSwitch ws, boolean ckd) {
                userSettings.msgBizToast = ckd ? 1 : 0;
                updateMasterToggle();
                refreshSwitches();
                saveLocalSettings();
            }
        });

        privateMessageSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(WiperSwitch ws, boolean ckd) {
                userSettings.msgPrivateToast = ckd ? 1 : 0;
                updateMasterToggle();
                refreshSwitches();
                saveLocalSettings();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The upload happens once on destroy, not on each change, so only the final state is sent.
        // Push is then enabled or disabled on the application according to isPushEnabled, and a
        // logged-in user's id is bound as the push alias.
        pushRemoteSettings();
        MyApplication application = MyApplication.getInstance();
        if (application.isPushEnabled()) {
            application.enablePush(this);
            if (application.isLoggedIn()) {
                application.bindPushAlias(application.getSsoUserId());
            }
        } else {
            application.disablePush(this);
        }
        super.onDestroy();
    }

    /**
     * For example, sys 0, biz 0 and private 1 give a master of 1, and all three at 0 give a master
     * of 0.
     */
    private void updateMasterToggle() {
        if (userSettings.msgSysToast == 1 || userSettings.msgBizToast == 1 || userSettings.msgPrivateToast == 1) {
            userSettings.msgNotifyToast = 1;
        } else {
            userSettings.msgNotifyToast = 0;
        }
    }

    /**
     * When logged out, only the master switch is redrawn, because the other switches are hidden.
     */
    private void refreshSwitches() {
        if (isLoggedIn) {
            openPushSwitch.setChecked(userSettings.msgNotifyToast == 1 ? true : false);
            systemMessageSwitch.setChecked(userSettings.msgSysToast == 1 ? true : false);
            commentReplySwitch.setChecked(userSettings.msgBizToast == 1 ? true : false);
            privateMessageSwitch.setChecked(userSettings.msgPrivateToast == 1 ? true : false);
        } else {
            openPushSwitch.setChecked(notLoginNotifyToast == 1 ? true : false);
        }
    }

    /**
     * Defaults when nothing is stored: the master is on for both login states, system and
     * comment-reply are off, and private is on.
     */
    private void loadLocalSettings() {
        SharedPreferences prefs = ToolUtils.getPreferences(0);
        notLoginNotifyToast = prefs.getInt("MessagePushNotifyNotLogin", 1);
        userSettings.msgNotifyToast = prefs.getInt("MessagePushNotify", 1);
        userSettings.msgSysToast = prefs.getInt("SystemMessageNotify", 0);
        userSettings.msgBizToast = prefs.getInt("CommentReplyNotify", 0);
        userSettings.msgPrivateToast = prefs.getInt("PrivateMessageNotify", 1);
        refreshSwitches();
    }

    /**
     * Each login state writes only its own keys, so logged-in and logged-out choices are stored
     * separately. apply writes asynchronously.
     */
    private void saveLocalSettings() {
        if (isLoggedIn) {
            ToolUtils.getPreferences(0).edit()
                    .putInt("MessagePushNotify", userSettings.msgNotifyToast)
                    .putInt("SystemMessageNotify", userSettings.msgSysToast)
                    .putInt("CommentReplyNotify", userSettings.msgBizToast)
                    .putInt("PrivateMessageNotify", userSettings.msgPrivateToast)
                    .apply();
        } else {
            ToolUtils.getPreferences(0).edit()
                    .putInt("MessagePushNotifyNotLogin", notLoginNotifyToast)
                    .apply();
        }
    }

    private void fetchRemoteSettings() {
        if (isLoggedIn) {
            final long uid = MyApplication.getInstance().getSsoUserId();

            ServiceRegistry.getAccountService().fetchUserSettings(uid, new ValueCallback2<UserSettingsResult>() {

                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(UserSettingsResult result) {
                    if (result != null) {
                        // The server object replaces the local one entirely and is then saved
                        // locally. A null result keeps the local values.
                        userSettings = result.userSetting;
                        refreshSwitches();
                        saveLocalSettings();
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    Toast.makeText(MyApplication.getInstance(), s, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void pushRemoteSettings() {
        if (isLoggedIn) {
            final long uid = MyApplication.getInstance().getSsoUserId();
            // Sends the whole settings object. Success needs no handling, and failure only shows a
            // message.
            ServiceRegistry.getAccountService().updateUserSettings(uid, userSettings, 1, new ValueCallback2<UserSettingsResult>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onFailure(int i, String s) {
                    Toast.makeText(MyApplication.getInstance(), s, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess2(UserSettingsResult result) {
                }
            });
        }
    }
}
