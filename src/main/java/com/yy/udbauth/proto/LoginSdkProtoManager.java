/*
 * Adapts LoginSDK to IProtoMagager. init sets up the SDK and registers this object as its event
 * watcher, requests are passed on to the SDK, and each incoming event is posted to the main thread
 * once for every registered IAuthEventWatcher. init must run first, because it stores the context
 * used for the network check and the toasts.
 */
package com.yy.udbauth.proto;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yy.android.udbauth_ui.R;
import com.yy.udbauth.AuthEvent;
import com.yy.udbauth.AuthRequest;
import com.yy.udbauth.ui.IAuthEventWatcher;
import com.yy.udbauth.ui.InitCode;
import com.yy.udbauth.ui.tools.AndroidHelper;
import com.yy.udbloginsdk.EventWatcher;
import com.yy.udbloginsdk.LoginSDK;

import java.util.concurrent.CopyOnWriteArraySet;

public class LoginSdkProtoManager extends IProtoMagager implements EventWatcher {
	/**
	 * A copy-on-write set holds no duplicates and lets onEvent iterate while watchers are added or
	 * removed.
	 */
	CopyOnWriteArraySet<IAuthEventWatcher> mWatcherList = new CopyOnWriteArraySet<IAuthEventWatcher>();

	/**
	 * Bound to the main looper, so watcher callbacks run on the UI thread whatever thread the SDK
	 * uses.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	Context mContext;

	class InnerRunnable implements Runnable {
		AuthEvent.AuthBaseEvent event;
		IAuthEventWatcher watcher;

		public InnerRunnable(AuthEvent.AuthBaseEvent event, IAuthEventWatcher watcher) {
			this.event = event;
			this.watcher = watcher;
		}

		@Override
		public void run() {
			// 判空
			if (null == event || null == watcher) {
				return;
			}
			watcher.onAuthRes(event);
		}
	};

	@Override
	public int init(Context context, String appid, String appkey, String sdkVersion, boolean test) {
		// The application context is kept, so the manager does not hold on to an activity.
		mContext = context.getApplicationContext();

		int ret = LoginSDK.instance().init(context, appid, appkey);

		if (ret != 0) {
			return InitCode.PROTO_INIT_ERROR;
		}

		// Registration happens only after a successful init, so a failed init leaves no SDK events
		// flowing here.
		LoginSDK.instance().addEventWatcher(this);

		return InitCode.SUCCESS;
	}

	@Override
	public void onEvent(AuthEvent.AuthBaseEvent event) {
		synchronized (this) {
			for (IAuthEventWatcher iAuthEventWatcher : mWatcherList) {
				// Each watcher gets its own runnable, so a watcher removed after the post still
				// receives this event.
				mHandler.post(new InnerRunnable(event, iAuthEventWatcher));
			}
		}
	}

	@Override
	public int sendAuthRequest(AuthRequest.AuthBaseReq req) {
		return LoginSDK.instance().sendRequest(req);
	}

	@Override
	public boolean sendAuthRequestWithToast(AuthRequest.AuthBaseReq req) {
		if (!AndroidHelper.isNetworkAvailable(mContext)) {
			showShortToast(R.string.ua_network_unavailable);
			return false;
		}
		int res = sendAuthRequest(req);
		// 0 means the request was sent. Any other code shows the generic failure toast.
		if (res == 0) {
			return true;
		} else {
			showShortToast(R.string.ua_send_request_failed);
			return false;
		}
	}

	@Override
	public void addAuthEventWatcher(IAuthEventWatcher watcher) {
		mWatcherList.add(watcher);
	}

	@Override
	public void logout() {
		LoginSDK.instance().logout();
	}

	@Override
	public void removeAuthEventWatcher(IAuthEventWatcher watcher) {
		mWatcherList.remove(watcher);
	}

	private void showShortToast(int descResId) {
		Toast.makeText(mContext, descResId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public String getName() {
		return "loginsdk";
	}
}
