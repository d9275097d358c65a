/*
 * Implements the transport on MobAgentSDK. init first sets up the auth proxy through the
 * superclass, then starts MobAgentSDK with the debug IP and registers this object for its
 * responses. Two volatile flags, mIsInitOK and mIsReady, gate sendDataToServer. notifyEvent keeps
 * mIsReady and the proxy's network state in step with the connection and posts the change to a
 * listener on the main thread. log forwards SDK messages to ALog by level.
 */
package com.yy.udbloginsdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.yy.mobagentsdk.IMobAgentLogger;
import com.yy.mobagentsdk.IMobAgentRspHandler;
import com.yy.mobagentsdk.MobAgentSDK;
import com.yy.udbauth.AuthSDK;
import com.yy.udbauth.UdbAuthSDKProxy;
import com.yy.udbauth.log.ALog;
import com.yy.udbloginsdk.EventWatcher;
import com.yy.udbloginsdk.OnConnectionChangedListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class MobAgentNetManager extends INetManager
    implements IMobAgentLogger, IMobAgentRspHandler {
  /**
   * 网络组件是否正常
   */
  volatile boolean mIsInitOK = false;
  /**
   * 网络组件是否可用
   */
  volatile boolean mIsReady = false;

  /**
   * 网络事件的观察者
   */
  CopyOnWriteArrayList<EventWatcher> mWatcherList =
      new CopyOnWriteArrayList<EventWatcher>();

  /**
   * 网络状态回调listener
   */
  OnConnectionChangedListener mOnConnectionChangedListener = null;

  /**
   * uri到服务名的映射
   */
  SparseArray<String> mUriToServiceName = new SparseArray<String>();

  /**
   * 主线程Handler
   */
  Handler mHandler = new Handler(Looper.getMainLooper());

  /**
   * 调试时连接服务的IP
   */
  String mDebugIp = null;

  /**
   * Fixed uri-to-service table; sendDataToServer resolves names through AuthSDK.getSrvNameByUri,
   * not through this table.
   */
  public void mapUriToServerName() {

    mUriToServiceName.put(19822, "lganonymousuid");
    mUriToServiceName.put(780292, "lg_antihack");
    mUriToServiceName.put(335570153, "lg_login2_yy");
    mUriToServiceName.put(369124585, "lg_login2_app");
    mUriToServiceName.put(436233449, "lg_login2_yy");
    mUriToServiceName.put(469787881, "lg_login2_yy");
    mUriToServiceName.put(503342313, "lg_login2_app");
    mUriToServiceName.put(536896745, "lg_login2_yy");
    mUriToServiceName.put(570451177, "lg_login2_app");
    mUriToServiceName.put(604005609, "lg_login2_yy");
    mUriToServiceName.put(637560041, "lgsdklog");
    mUriToServiceName.put(671114473, "lg_login2_yy");
    mUriToServiceName.put(704668905, "lg_login2_app");
    mUriToServiceName.put(771777769, "lg_login2_yy");
    mUriToServiceName.put(805332201, "lg_login2_yy");

  }

  @Override
  public int init(Context context, String appId, String appKey) {

    // A failed proxy init is reported to the caller before the transport starts.
    int proxyCode = super.init(context, appId, appKey);
    // A proxy failure (code 1) is passed through unchanged and MobAgentSDK is not started; a
    // transport failure returns 2.
    if (proxyCode != 0) {
      return proxyCode;
    }

    MobAgentSDK.getInstance().setLogger(this);
    // mDebugIp is read only here, so setDebugIp must be called before init to have any effect.
    int code = MobAgentSDK.getInstance().init(context, mDebugIp);
    if (code == 0) {

      // The response handler and the uri table are set up only when the SDK starts cleanly.
      MobAgentSDK.getInstance().watchRsp(this);
      // 建立uri到服务名的映射
      mapUriToServerName();

      mIsInitOK = true;
      return 0;
    } else {

      ALog.e(this, new Throwable("MobAgentSDK init failed with code=" + code));
      mIsInitOK = false;
      return 2;
    }
  }

  @Override
  public void destroy() {
    MobAgentSDK.getInstance().destroy();
  }

  @Override
  public void handleResponse(byte[] bytes) {
    handleDataFromServer(bytes);
  }

  @Override
  public void syncServerTime(int i) {
    onSyncServerTime(i);

  }

  @Override
  public void notifyEvent(int event) {

    // 1: 连接断开, 2: 已连接
    mIsReady = (event == 2);
    if (event == 1) {
      mUdbAuthSDKProxy.setNetStatus(UdbAuthSDKProxy.AuthNetState.UDBAUTH_NETSTATUS_ERROR.ordinal());
    } else if (event == 2) {
      mUdbAuthSDKProxy.setNetStatus(UdbAuthSDKProxy.AuthNetState.UDBAUTH_NETSTATUS_READY.ordinal());
    }
    if (mOnConnectionChangedListener != null) {
      int status = (event == 2)
          ? 2
          : 1;
      // Posting moves the callback to the main thread; the runnable keeps the listener set at this
      // moment.
      mHandler.post(new InnerRunnable(mOnConnectionChangedListener, status));
    }
  }

  @Override
  public void log(int level, byte[] bytes) {

    // Levels 1 to 4 map to debug, info, warn and error, and anything else goes to verbose. Bytes
    // are decoded with the platform default charset. Exceptions are swallowed so that logging
    // cannot throw back into the SDK.
    try {
      switch (level) {
        case 1:
          ALog.d(this, "%s", new String(bytes));
          break;
        case 2:
          ALog.i(this, "%s", new String(bytes));
          break;
        case 3:
          ALog.w(this, "%s", new String(bytes));
          break;
        case 4:
          ALog.e(this, "%s", new String(bytes));
          break;
        default:
          ALog.v(this, "%s", new String(bytes));
          break;
      }
    } catch (Exception e) {
    }

  }

  @Override
  public int sendDataToServer(int uri, byte[] data) {

    // Returns -1 before a successful init, -2 while disconnected, -3 when the uri has no service
    // name, and otherwise MobAgentSDK's own result.
    if (!mIsInitOK) {
      ALog.e(this, "sendDataToServer init failed");
      return -1;
    }

    if (!mIsReady) {
      ALog.e(this, "sendDataToServer failed, network is not ready");
      return -2;
    }

    // The uri is looked up as its decimal string, for example 19822 becomes "19822".
    String srvName = AuthSDK.getSrvNameByUri("" + uri);
    if (srvName == null) {
      return -3;
    }

    int code = MobAgentSDK.getInstance()
        .sendData(srvName.getBytes(), data);
    return code;

  }

  @Override
  public void setOnConnectionChangedListener(OnConnectionChangedListener l) {
    mOnConnectionChangedListener = l;
  }

  /**
   * Holds a listener and status so that notifyEvent can deliver them on the main thread.
   */
  class InnerRunnable implements Runnable {

    int status = 0;
    OnConnectionChangedListener listener = null;

    public InnerRunnable(OnConnectionChangedListener listener, int status) {

      this.status = status;
      this.listener = listener;
    }

    @Override
    public void run() {

      if (listener != null) {
        listener.onChanged(status);
      }
    }
  }

  @Override
  public void setDebugIp(String ip) {
    mDebugIp = ip;
  }
}
