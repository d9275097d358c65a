/*
 * Fans out each auth event to every registered EventWatcher on the main thread. Watchers live in a
 * copy-on-write list, so they can be added or removed while a dispatch is running.
 * dispatchAuthEvent posts one message per watcher, each carrying a Pair of watcher and event.
 * InnerHandler then calls onEvent for each pair in posting order.
 */
package com.yy.udbloginsdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.udbauth.AuthEvent;
import com.yy.udbauth.log.ALog;
import com.yy.udbloginsdk.EventWatcher;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>将Auth事件切换到主线程，再通过{@link #dispatchAuthEvent}分发给所有观察者</p>
 */
public class AuthEventHandler {

  static volatile AuthEventHandler sAuthEventHandler = null;

  CopyOnWriteArrayList<EventWatcher> mWatchList = new CopyOnWriteArrayList<EventWatcher>();

  InnerHandler mInnerHandler = new InnerHandler(Looper.getMainLooper());

  public static AuthEventHandler getInstance() {
    if (sAuthEventHandler == null) {
      synchronized (AuthEventHandler.class) {
        if (sAuthEventHandler == null) {
          sAuthEventHandler = new AuthEventHandler();
        }
      }
    }
    return sAuthEventHandler;
  }

  /**
   * 添加Auth事件观察者
   */
  public void addEventWatcher(EventWatcher watcher) {
    mWatchList.add(watcher);
  }

  /**
   * 移除Auth事件观察者
   */
  public void removeEventWatcher(EventWatcher watcher) {
    mWatchList.remove(watcher);
  }

  /**
   * 向系统中的所有authEvent观察者分发事件
   */
  public void dispatchAuthEvent(AuthEvent.AuthBaseEvent e) {

    // A dispatch with no watchers or a null event posts nothing.
    if (mWatchList.size() <= 0) {
      ALog.d(this, "event watcher list is empty");
      return;
    }

    if (e == null) {
      ALog.d(this, "receiver auth event, but it'is null");
      return;
    }

    synchronized (e) {
      // The loop walks a snapshot of the list, so a watcher added during this loop misses this
      // event.
      for (EventWatcher ew : mWatchList) {

        Message message = Message.obtain();
        message.obj = new Pair(ew, e);
        mInnerHandler.sendMessage(message);

      }
    }
  }

  class Pair {
    public EventWatcher watcher;
    public AuthEvent.AuthBaseEvent event;

    public Pair(EventWatcher w, AuthEvent.AuthBaseEvent e) {
      watcher = w;
      event = e;
    }
  }

  class InnerHandler extends Handler {

    public InnerHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg.obj instanceof Pair) {

        Pair pair = (Pair) msg.obj;
        // A pair with a null watcher or event is skipped rather than throwing on the main thread.
        if (pair.watcher != null && pair.event != null) {
          pair.watcher.onEvent(pair.event);
        }
      }

      super.handleMessage(msg);
    }
  }


}
