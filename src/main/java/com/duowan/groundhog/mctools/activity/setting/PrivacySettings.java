/*
 * Lets a signed-in user choose who may send them private messages and whether their message board
 * is open. Both choices live in one shared UserSettings object. On start the values are read from
 * local preferences and shown. A fetch for the current user then replaces them with the server
 * copy if a non-null reply arrives. Every change from the switch or the picker is written to
 * preferences at once, but the whole object goes to the server only when the activity is
 * destroyed.
 */
package com.duowan.groundhog.mctools.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.UserSettings;
import com.selbezo.model.entity.UserSettingsResult;
import com.selbezo.core.prefs.ToolUtils;

public class PrivacySettings extends BaseActionBarActivity implements View.OnClickListener {
    private WiperSwitch messageBoardSwitch;
    private TextView tipView;
    /**
     * Holds both flags as ints, where 1 means on. The server reply replaces this object wholesale,
     * so the listeners read the field each time instead of keeping their own reference.
     */
    private UserSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_setting);
        setTitleText(getResources().getString(R.string.privacy_setting_txt));
        messageBoardSwitch = (WiperSwitch)findViewById(R.id.open_my_message_board_btn);
        tipView = (TextView)findViewById(R.id.private_message_tip);
        findViewById(R.id.private_message_layout).setOnClickListener(this);
        findViewById(R.id.blacklist_manage_layout).setOnClickListener(this);
        // Must exist before loadSettings, which writes into its fields; the local values show at
        // once and the remote fetch may overwrite them later.
        settings = new UserSettings();
        loadSettings();
        fetchSettings();
        messageBoardSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
                // A toggle is only saved locally here; the server sees it in the upload from
                // onDestroy.
                settings.msgBoard = checkState ? 1 : 0;
                saveSettings();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Sends every change made on this screen in one request. Its callback never reports
        // cancelled, so a failure toast can still appear after the activity is gone.
        uploadSettings();
        super.onDestroy();
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.private_message_layout:
                showPrivateMessagePicker();
                break;
            case R.id.blacklist_manage_layout:
                // Blacklist management needs a logged-in account; otherwise the login flow is
                // opened with a fixed string argument.
                if(MyApplication.getInstance().isLoggedIn()) {
                    Intent blacklistIntent = new Intent(this, BlacklistManage.class);
                    startActivity(blacklistIntent);
                } else {
                    McLauncherUtil.gotoLogin(this, null, "\u4e2a\u4eba\u9690\u79c1\u8bbe\u7f6e\u7cfb\u7edf\u8bbe\u7f6e");
                }
                break;
        }
    }

    private void showPrivateMessagePicker() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.private_message_picker, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(rootView).show();
        dialog.setCanceledOnTouchOutside(true);
        RadioGroup radios = (RadioGroup)rootView.findViewById(R.id.radio_group);
        // Preselects the radio that matches the current flag: 1 checks radio_everyone and any
        // other value checks radio_myattend.
        if(settings.msgUnknown == 1) {
            radios.check(R.id.radio_everyone);
        } else {
            radios.check(R.id.radio_myattend);
        }
        rootView.findViewById(R.id.radio_everyone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice sets the flag, saves it to preferences, redraws the tip text and
                // closes the dialog.
                settings.msgUnknown = 1;
                saveSettings();
                refreshViews();
                dialog.dismiss();
            }
        });
        rootView.findViewById(R.id.radio_myattend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.msgUnknown = 0;
                saveSettings();
                refreshViews();
                dialog.dismiss();
            }
        });
    }

    private void refreshViews() {
        // Any value other than 1 shows as off, so a stored 0 or 2 both leave the switch unchecked
        // and show the my_attend text.
        tipView.setText(getResources().getString(settings.msgUnknown == 1 ? R.string.everyone_txt : R.string.my_attend_txt));
        messageBoardSwitch.setChecked(settings.msgBoard == 1);
    }

    private void loadSettings() {
        SharedPreferences settingPrefs = ToolUtils.getPreferences(Context.MODE_PRIVATE);
        // The default of 1 means both options start enabled when nothing has been saved yet.
        settings.msgUnknown = settingPrefs.getInt("StrangerPrivateMessage", 1);
        settings.msgBoard = settingPrefs.getInt("OpenMyMessageBoard", 1);
        refreshViews();
    }

    private void saveSettings() {
        // Writes the same keys that loadSettings reads, so renaming either side breaks the round
        // trip; apply() commits in the background.
        ToolUtils.getPreferences(Context.MODE_PRIVATE).edit()
                .putInt("StrangerPrivateMessage", settings.msgUnknown)
                .putInt("OpenMyMessageBoard", settings.msgBoard)
                .apply();
    }

    private void fetchSettings() {
        long uid = MyApplication.getInstance().getSsoUserId();
        ServiceRegistry.getAccountService().fetchUserSettings(uid, new ValueCallback2<UserSettingsResult>() {
            @Override
            public boolean isCancelled() {
                // The reply is dropped once the activity is finishing, so it does not touch views
                // that are being torn down.
                return isFinishing();
            }

            @Override
            public void onSuccess2(UserSettingsResult data) {
                // A failure or null reply leaves the local values in place. A success redraws the
                // views and caches the values for the next launch.
                if(data != null) {
                    settings = data.userSetting;
                    refreshViews();
                    saveSettings();
                }
            }

            @Override
            public void onFailure(int error_code, String msg) {
                Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void uploadSettings() {
        long uid = MyApplication.getInstance().getSsoUserId();
        ServiceRegistry.getAccountService().updateUserSettings(uid, settings, 2, new ValueCallback2<UserSettingsResult>() {
            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onSuccess2(UserSettingsResult data) {

            }

            @Override
            public void onFailure(int error_code, String msg) {
                Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
