/*
 * Moves transfer progress callbacks onto the thread whose Looper backs the handler and hands them
 * to a subclass there. progressChanged and onPersistableTransfer may be called from any thread.
 * Each wraps its argument in a Message and posts it. UiHandler later checks the argument's runtime
 * type and calls the matching abstract Handle method on the handler's thread.
 */
package com.yy.yycloud.bs2.event;

import android.os.Handler;
import android.os.Message;

import com.yy.yycloud.bs2.transfer.PersistableTransfer;

import java.lang.ref.WeakReference;

public abstract class UiProgressListener implements ProgressListener {

    public abstract void HandleProgressChanged(final ProgressEvent progressEvent);

    public abstract void HandlePersistableTransfer(final PersistableTransfer persistableTransfer);

    /**
     * Static, so it keeps no hidden reference to the outer listener. It reaches the listener only
     * through a weak reference, so posted messages do not keep the listener alive. Messages that
     * arrive after the listener has been collected are dropped.
     */
    static class UiHandler extends Handler {
        WeakReference<UiProgressListener> listenerReference;

        UiHandler(UiProgressListener progressListener) {
            listenerReference = new WeakReference<UiProgressListener>(progressListener);
        }

        @Override
        public void handleMessage(Message msg) {
            UiProgressListener progressListener = listenerReference.get();
            if (progressListener == null) {
                return;
            }

            // Objects of any other type in msg.obj are ignored without notice.
            if (msg.obj instanceof ProgressEvent) {
                progressListener.HandleProgressChanged((ProgressEvent)msg.obj);
            }
            else if (msg.obj instanceof PersistableTransfer) {
                progressListener.HandlePersistableTransfer((PersistableTransfer)msg.obj);
            }
        }
    }

    /**
     * Created during field initialization with Handler's no-argument constructor, so it binds to
     * the Looper of the thread that constructs the listener. That thread must have a Looper, or
     * construction fails.
     */
    private Handler handler = new UiHandler(this);

    @Override
    public void progressChanged(ProgressEvent progressEvent) {
        Message msg = new Message();
        // The event object itself is posted, so the handler gets the same instance the caller
        // passed.
        msg.obj = progressEvent;
        handler.sendMessage(msg);
    }

    @Override
    public void onPersistableTransfer(PersistableTransfer persistableTransfer) {
        Message msg = new Message();
        msg.obj = persistableTransfer;
        handler.sendMessage(msg);
    }
}
