/*
 * Routes each auth result event back to the listener of the request that produced it, using the
 * request's context string as the matching key. addRequest stores the request and listener under
 * that key; when an event arrives through onEvent, handleResult removes the entry with the event's
 * context, attaches the event and posts it to a handler on the main looper. That handler checks
 * the event's concrete type and calls the listener's onResult on the main thread. Because the
 * entry is removed before posting, a stored listener is called for at most one event.
 */
package com.yy.udbloginsdk.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.udbauth.AuthEvent;
import com.yy.udbauth.AuthRequest;
import com.yy.udbauth.log.ALog;
import com.yy.udbloginsdk.EventWatcher;
import com.yy.udbloginsdk.OnResultListener;

import java.util.concurrent.ConcurrentHashMap;

public class ResultHandler implements EventWatcher {

	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	static volatile ResultHandler sInstance = null;

	private static final String TAG = "ResultHandler";

	/**
	 * Keyed by request context; an entry stays until an event with the same context arrives.
	 */
	ConcurrentHashMap<String, InvokeInfo> mInvokeCache = null;

	/**
	 * Static but assigned in the private constructor, so it is set once getInstance has created
	 * the single instance.
	 */
	static Handler mHandler = null;

	private ResultHandler(){
		mInvokeCache = new ConcurrentHashMap<String, InvokeInfo>();
		mHandler = new InnerHandler(Looper.getMainLooper());
	}

	public static ResultHandler getInstance(){
		if(sInstance == null){
			synchronized (ResultHandler.class) {
				if(sInstance == null){
					sInstance = new ResultHandler();
				}
			}
		}
		return sInstance;
	}

	@Override
	public void onEvent(AuthEvent.AuthBaseEvent e) {
    handleResult(e);
	}

  /**
   * A null request, null listener or null context is logged and dropped. A second request with the
   * same context replaces the earlier entry, so only the newer listener gets the result.
   */
  public void addRequest(AuthRequest.AuthBaseReq request, OnResultListener<?> listener) {

    if (request == null || listener == null) {
      ALog.e(TAG, "cannot add request, because req or listener is null");
      return;
    }

    String context = request.getContext();
    if (context != null) {
      InvokeInfo info = new InvokeInfo();
      info.setRequest(request);
      info.setListener(listener);
      mInvokeCache.put(context, info);
    } else {
      ALog.e(TAG, "cannot add request, because context is null");
    }
  }

  public void handleResult(int code, AuthRequest.AuthBaseReq request) {
  }

  public void handleResult(AuthEvent.AuthBaseEvent event) {
    String context = null;
    if (event != null) {
      context = event.getContext();
    }

    // Events with no context, or whose context was never registered, are ignored without logging.
    if (context != null && mInvokeCache.containsKey(context)) {

      synchronized (this) {
        // remove returns null if another thread took the same entry between the containsKey check
        // and here; that case is only logged.
        InvokeInfo info = mInvokeCache.remove(context);
        if (info != null) {
          info.setEvent(event);
          Message message = Message.obtain();
          message.obj = info;
          mHandler.sendMessage(message);
        } else {
          ALog.d(TAG, "handleResult failed because no invoke info in cache");
        }
      }


    }
  }

	/**
	 * 将回调事件切换到主线程中，交给请求对应的listener执行
	 */
	class InnerHandler extends Handler{

		public InnerHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Any exception from onResult is printed and turned into false, so one failing listener
		 * does not break the main-thread loop. This includes a ClassCastException from a listener
		 * declared for a different event type.
		 */
		public <T extends AuthEvent.AuthBaseEvent> boolean translate(
				OnResultListener<?> l, T event) {

			if (event == null || l == null) {
				ALog.d(TAG, "translate failed because "
						+ "(event == null || listener == null)");
				return false;
			}

			try {
				@SuppressWarnings("unchecked")
				OnResultListener<AuthEvent.AuthBaseEvent> listener = (OnResultListener<AuthEvent.AuthBaseEvent>) l;
				listener.onResult(event);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.obj instanceof InvokeInfo) {

				InvokeInfo info = (InvokeInfo) msg.obj;
				// Only the event types listed here reach a listener; any other event is left
				// undelivered, though its cache entry was already removed.
				if (info.getEvent() instanceof AuthEvent.AnonymousEvent) {
					translate(info.listener, (AuthEvent.AnonymousEvent) info.getEvent());
				} else if (info.getEvent() instanceof AuthEvent.CheckModPwdEvent) {
					translate(info.listener, (AuthEvent.CheckModPwdEvent) info.getEvent());
				} else if (info.getEvent() instanceof AuthEvent.CheckRegisterEvent) {
					translate(info.listener, (AuthEvent.CheckRegisterEvent) info.getEvent());
				} else if (info.getEvent() instanceof AuthEvent.CreditRenewEvent) {
					translate(info.listener, (AuthEvent.CreditRenewEvent) info.getEvent());
				} else if (info.getEvent() instanceof AuthEvent.LoginEvent) {
					translate(info.listener, (AuthEvent.LoginEvent) info.getEvent());
				} else if (info.getEvent() instanceof AuthEvent.QueryEvent) {
					translate(info.listener, (AuthEvent.QueryEvent) info.getEvent());
				} else if (info.getEvent() instanceof AuthEvent.RefreshPicEvent) {
					translate(info.listener, (AuthEvent.RefreshPicEvent) info.getEvent());
				} else if (info.getEvent() instanceof AuthEvent.RegisterEvent) {
					translate(info.listener, (AuthEvent.RegisterEvent) info.getEvent());
				} else if (info.getEvent() instanceof AuthEvent.SendSmsEvent) {
					translate(info.listener, (AuthEvent.SendSmsEvent) info.getEvent());
				} else if (info.getEvent() instanceof AuthEvent.SmsModPwdEvent) {
					translate(info.listener, (AuthEvent.SmsModPwdEvent) info.getEvent());
				} else if (info.getEvent() instanceof AuthEvent.TimeoutEvent) {
					translate(info.listener, (AuthEvent.TimeoutEvent) info.getEvent());
				} else if (info.getEvent() instanceof AuthEvent.VerifySmsCodeEvent) {
					translate(info.listener, (AuthEvent.VerifySmsCodeEvent) info.getEvent());
				}

			}
			super.handleMessage(msg);
		}

	}

}
