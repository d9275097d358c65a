/*
 * Posts transfer state changes to the thread whose Looper backs the handler, where the subclass's
 * HandleTransferStateChanged runs. transferStateChanged can be called from any thread. UiHandler
 * holds the listener only weakly and skips messages once the listener has been collected or when
 * msg.obj is not a TransferState.
 */
package com.yy.yycloud.bs2.event;

import android.os.Handler;
import android.os.Message;

import com.yy.yycloud.bs2.transfer.Transfer;

import java.lang.ref.WeakReference;

public abstract class UiTransferStateChangeListener implements TransferStateChangeListener {

    public abstract void HandleTransferStateChanged(final Transfer.TransferState transferState);

    /**
     * Static, with a weak reference to the listener, so queued messages never keep the listener
     * reachable.
     */
    static class UiHandler extends Handler {
        WeakReference<UiTransferStateChangeListener> listenerReference;

        UiHandler(UiTransferStateChangeListener transferStateChangeListener) {
            listenerReference = new WeakReference<UiTransferStateChangeListener>(transferStateChangeListener);
        }

        @Override
        public void handleMessage(Message msg) {
            UiTransferStateChangeListener stateChangeListener = listenerReference.get();
            if (stateChangeListener == null) {
                return;
            }

            if (msg.obj instanceof Transfer.TransferState) {
                stateChangeListener.HandleTransferStateChanged((Transfer.TransferState)msg.obj);
            }
        }
    }

    /**
     * Bound to the Looper of the constructing thread, so the listener must be created on a thread
     * that has one.
     */
    private Handler handler = new UiHandler(this);

    @Override
    public void transferStateChanged(Transfer.TransferState transferState) {
        Message msg = new Message();
        msg.obj = transferState;
        handler.sendMessage(msg);
    }
}
