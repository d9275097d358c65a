/*
 * Runs each queued message on the looper it was built with and dispatches it by its what code to
 * one OnHandlerListener method, passing obj through unchanged.
 */
package com.yy.udbauth.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MyHandler extends Handler {

    public static final int MSG_INIT = 0;
    public static final int MSG_WRITE_TO_FILE = 1;
    public static final int MSG_WRITE_TO_DB = 2;
    public static final int MSG_UPLOAD_DB = 3;

    OnHandlerListener onHandlerListener;

    public MyHandler(Looper looper, OnHandlerListener onHandlerListener) {
        super(looper);
        this.onHandlerListener = onHandlerListener;
    }

    @Override
    public void handleMessage(Message msg) {
        // With no listener every message is dropped.
        if (onHandlerListener == null) {
            return;
        }

        // Codes other than the four below fall through to the base handleMessage only.
        switch (msg.what) {
            case MSG_INIT:
                onHandlerListener.onInit();
                break;
            case MSG_WRITE_TO_FILE:
                onHandlerListener.onWriteToFile(msg.obj);
                break;
            case MSG_WRITE_TO_DB:
                onHandlerListener.onWriteToDB(msg.obj);
                break;
            case MSG_UPLOAD_DB:
                onHandlerListener.onUploadDB();
                break;
        }

        super.handleMessage(msg);
    }

    public interface OnHandlerListener {
        void onInit();
        void onWriteToFile(Object msg);
        void onWriteToDB(Object msg);
        void onUploadDB();
    }
}
