/*
 * Bridges the auth proxy and a transport. init creates the proxy and registers this object as its
 * callback. From then on, outgoing auth requests arrive in sendReqToServer and go to the
 * subclass's sendDataToServer. Server replies enter handleDataFromServer and go back to the proxy,
 * and the proxy's results come back through sendEventToUI. There they are turned into events and
 * dispatched through AuthEventHandler. init must run before handleDataFromServer or logout, which
 * use the proxy directly.
 */
package com.yy.udbloginsdk.net;

import android.content.Context;

import com.yy.udbauth.AuthEvent;
import com.yy.udbauth.AuthSDK;
import com.yy.udbauth.IUdbAuthCallback;
import com.yy.udbauth.UdbAuthSDKProxy;
import com.yy.udbloginsdk.OnConnectionChangedListener;
import com.yy.udbloginsdk.impl.AuthEventHandler;

public abstract class INetManager implements IUdbAuthCallback {

  Context mContext = null;
  /**
   * 需要登录组件进行状态控制
   */
  UdbAuthSDKProxy mUdbAuthSDKProxy = null;

  static volatile INetManager sINetManager = null;

  /**
   * 获取系统认为配置好的网络控制对象
   */
  public static INetManager getDefault() {
    if (sINetManager == null) {

      synchronized (INetManager.class) {
        if (sINetManager == null) {
          // getDefault always builds the MobAgentSDK-based implementation.
          sINetManager = new MobAgentNetManager();
        }
      }
    }

    return sINetManager;
  }

  /**
   * 初始化Auth网络模块
   */
  public int init(Context context, String appId, String appKey) {

    // Returns 0 on success or 1 when proxy init fails; the callback is registered only on success.
    int code = 0;

    mUdbAuthSDKProxy = new UdbAuthSDKProxy();
    if (!mUdbAuthSDKProxy.init(context, appId, appKey)) {
      code = 1;
    } else {
      mUdbAuthSDKProxy.setIUdbAuthCallback(this);
    }

    return code;
  }

  /**
   * 释放系统资源
   */
  public void destroy() {
  }

  /**
   * 处理来自Auth模块的数据发送请求
   */
  public int sendDataToAuth(byte[] data) {
    // Returns -1 before init, -9 when the proxy rejects the data, and 0 when it accepts it.
    return mUdbAuthSDKProxy != null ? mUdbAuthSDKProxy.sendRequestToAuth(data)
        ? 0 : -9 : -1;
  }

  /**
   * 处理来自Auth模块发送的数据, 实现auth模块需要的回调
   * {@link IUdbAuthCallback#sendReqToServer(int, byte[])}
   */
  @Override
  public void sendReqToServer(int uri, byte[] data) {

    sendDataToServer(uri, data);
  }

  /**
   * 对来自服务器的数据进行处理, 需要分发到登录组件即可
   */
  public void handleDataFromServer(byte[] data) {

    mUdbAuthSDKProxy.handleResponseByAuth(data);
  }

  /**
   * 将auth返回的数据解析为事件，通过AuthEventHandler分发出去
   */
  @Override
  public void sendEventToUI(int uri, byte[] data) {

    // 解析为JavaBean类型传递给客户
    AuthEvent.AuthBaseEvent event = AuthSDK.toAuthEvent(data);
    // A null event from toAuthEvent is logged and dropped by dispatchAuthEvent.
    AuthEventHandler.getInstance().dispatchAuthEvent(event);
  }

  public void onSyncServerTime(long time) {
  }

  /**
   * 设置连接状态改变事件回调
   */
  public abstract void setOnConnectionChangedListener(OnConnectionChangedListener l);

  /**
   * 将数据发送到uri对应的服务
   */
  public abstract int sendDataToServer(int uri, byte[] data);

  /**
   * 登录变成匿名状态时需要调用这个方法
   */
  public void logout() {
    mUdbAuthSDKProxy.logout();
  }

  /**
   * 设置服务器地址IP
   */
  public abstract void setDebugIp(String ip);
}
