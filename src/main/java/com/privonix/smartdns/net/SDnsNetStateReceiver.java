/*
 * Forwards Android connectivity broadcasts to SmartDnsImpl.onNetStateChanged. A flag makes
 * register and unregister safe to repeat.
 */
package com.privonix.smartdns.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.privonix.smartdns.SmartDnsImpl;

/**
 * Tells SmartDnsImpl about connectivity changes; registered at run time, not in the manifest.
 */
public class SDnsNetStateReceiver extends BroadcastReceiver {
	private final SmartDnsImpl mSmart;
	/**
	 * Read and changed only inside the synchronized methods.
	 */
	private boolean mRegistered;

	public SDnsNetStateReceiver(SmartDnsImpl smart) {
		mSmart = smart;
	}

	public synchronized void register(Context context) {
		// A second registerReceiver would add another registration, so an already registered
		// receiver returns early.
		if (context == null || mRegistered) {
			return;
		}
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		mRegistered = true;
	}

	public synchronized void unregister(Context context) {
		if (context == null || !mRegistered) {
			return;
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the flag prevents that.
		context.unregisterReceiver(this);
		mRegistered = false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			mSmart.onNetStateChanged();
		}
	}
}
