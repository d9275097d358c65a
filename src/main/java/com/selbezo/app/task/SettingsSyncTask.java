/*
 * On a background thread, fetches the signed-in user's settings from the account service, stores
 * the message switches in private preferences, and then starts or stops account sync according to
 * the application's sync flag. With no network the thread returns at once and does nothing. When
 * no one is signed in, the fetch is skipped and only the sync step runs. When signed in, sync runs
 * from inside the success callback, after the preferences are written, so a failed fetch or a null
 * result skips both.
 */
package com.selbezo.app.task;

import android.content.Context;

import com.duowan.groundhog.mctools.MyApplication;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.UserSettings;
import com.selbezo.model.entity.UserSettingsResult;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.NetToolUtil;

/*
 * 全局设置信息同步
 */
public class SettingsSyncTask extends Thread {

	@Override
	public void run() {
		// 若无网络，直接跳过
		final MyApplication myApplication = MyApplication.getInstance();
		if (!NetToolUtil.isNetworkAvailable(myApplication)) {
			return;
		}

		if (myApplication.isLoggedIn()) {
			ServiceRegistry.getAccountService().fetchUserSettings(myApplication.getSsoUserId(),
					new ValueCallback2<UserSettingsResult>() {

						@Override
						public void onFailure(int errorcode, String message) {
						}

						@Override
						public void onSuccess2(UserSettingsResult data) {
							if (data != null) {
								UserSettings userSettings = data.userSetting;
								saveNotificationSettings(userSettings);
								syncAccount();
							}
						}

						@Override
						public boolean isCancelled() {
							// Reports the request as never cancelled for as long as this callback
							// is held.
							return false;
						}
					});
		} else {
			syncAccount();
		}
	}

    // 保存新的消息开关设置
    private void saveNotificationSettings(UserSettings userSettings) {
        // All six switches go through one editor; apply() updates the in-memory preferences at
        // once and writes them to disk in the background, so this does not block the thread on
        // file I/O.
        ToolUtils.getPreferences(Context.MODE_PRIVATE).edit()
                .putInt("MessagePushNotify", userSettings.msgNotifyToast)
                .putInt("SystemMessageNotify", userSettings.msgSysToast)
                .putInt("CommentReplyNotify", userSettings.msgBizToast)
                .putInt("PrivateMessageNotify", userSettings.msgPrivateToast)
                .putInt("StrangerPrivateMessage", userSettings.msgUnknown)
                .putInt("OpenMyMessageBoard", userSettings.msgBoard)
                .apply();
    }

	// 同步一次帐号
	private void syncAccount() {
		MyApplication myApp = MyApplication.getInstance();
		// startAccountSync is called before syncUserInfo, and the user-info refresh happens only
		// for a signed-in user; when the flag is off, sync is stopped whether or not anyone is
		// signed in.
		if(myApp.isAccountSyncEnabled()){
			myApp.startAccountSync(MyApplication.getInstance());
			if(myApp.isLoggedIn()){
				myApp.syncUserInfo(myApp.getSsoUserId());
			}
		}else {
			myApp.stopAccountSync(MyApplication.getInstance());
		}
	}
}
