/*
 * Passes every broadcast it receives to the handler given at construction as an empty message with
 * what set to 0, and ignores the intent's contents.
 */
package com.selbezo.pesdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * ClassName:HomeReceiver
 * 
 * Function: 广播监听
 */
public class HomeReceiver extends BroadcastReceiver {
	private Handler handler;

	public HomeReceiver(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handler.sendEmptyMessage(0);
	}
}
