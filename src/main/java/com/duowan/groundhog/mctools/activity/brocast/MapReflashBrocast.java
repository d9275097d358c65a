/*
 * Turns one broadcast action into message 1 on the Handler given at construction, so the owner can
 * reload its list.
 */
package com.duowan.groundhog.mctools.activity.brocast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 地图刷新广播（"com.duowan.relfashmap"）：收到后通知持有的 Handler 重新加载（what == 1）。
 */
public class MapReflashBrocast extends BroadcastReceiver {

    public static final String ACTION = "com.duowan.relfashmap";

    private Handler handler;

    /**
     * A receiver built without a handler ignores every broadcast.
     */
    public MapReflashBrocast() {
    }

    public MapReflashBrocast(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (handler != null && intent != null && ACTION.equals(intent.getAction())) {
            handler.sendEmptyMessage(1);
        }
    }
}
