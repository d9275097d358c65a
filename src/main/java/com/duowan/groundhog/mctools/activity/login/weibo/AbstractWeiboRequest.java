/*
 * Keeps a context, user id and token for subclasses; executeRequest logs and returns if the token
 * is null, the URL or method is empty, or the params or listener is null, otherwise passes the key
 * access_token and the token's c() value to weiboParams.a, then hands the call to a new client
 * built on the stored context.
 */
package com.duowan.groundhog.mctools.activity.login.weibo;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.b_2;
import com.sina.weibo.sdk.net.a_2;
import com.sina.weibo.sdk.net.d;
import com.sina.weibo.sdk.net.f;

public abstract class AbstractWeiboRequest
{
  private static final String TAG = "com.duowan.groundhog.mctools.activity.login.a.a";
  protected String userId;
  protected b_2 authToken;
  protected Context context;

  public AbstractWeiboRequest(Context context, String userId, b_2 authToken)
  {
    this.context = context;
    this.userId = userId;
    this.authToken = authToken;
  }

  protected void executeRequest(String url, f weiboParams, String httpMethod, d listener)
  {
    // The check runs before the token is read, so a null authToken ends in a log line rather than
    // a failure on c().
    if ((this.authToken == null) || (TextUtils.isEmpty(url)) || (weiboParams == null) || (TextUtils.isEmpty(httpMethod)) || (listener == null)) {
      com.sina.weibo.sdk.b.d.c(TAG, "Argument error!");
      return;
    }

    weiboParams.a("access_token", this.authToken.c());

    a_2 client = new a_2(this.context);
    client.a(url, weiboParams, httpMethod, listener);
  }
}
