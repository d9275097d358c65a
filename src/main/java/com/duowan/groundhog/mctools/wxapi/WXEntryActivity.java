/*
 * Completes a WeChat login after the WeChat app returns to this activity with an authorization
 * result. onCreate and onNewIntent pass the incoming intent to the shared wxApi, which calls back
 * into onReq or onResp. A successful SendAuth response starts a chain of asynchronous calls: the
 * code is exchanged for a token, the token is used to fetch the profile, and the result goes to
 * LoginManager. The fields openId, unionId, accessToken, nickname and headImgUrl are filled in
 * along this chain and read at its end.
 */
package com.duowan.groundhog.mctools.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.activity.login.LoginManager;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.AppUtil;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.loginentity.WXRespone;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	String openId;
	String unionId;
	String accessToken;
	String nickname;
	String headImgUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The API object is stored on the application singleton, so it is created and registered
		// only on the first entry; later entries reuse it.
		if (MyApplication.getInstance().wxApi == null) {
			MyApplication.getInstance().wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			MyApplication.getInstance().wxApi.registerApp("YOUR_WX_APP_ID");
		}
		MyApplication.getInstance().wxApi.handleIntent(getIntent(), this);
		PushAgent.getInstance(this).onAppStart();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent() would keep returning the launch intent after this
		// activity is reused for a new result.
		setIntent(intent);
		MyApplication.getInstance().wxApi.handleIntent(intent, this);
	}
	
	@Override
	public void finish() {
		// Because finish is overridden, every path that closes this activity sends this broadcast
		// first, including cancellations and failures.
		sendBroadcast(new Intent("login_wx_action"));//通知登录结果
		super.finish();
	}

	@Override
	public void onReq(BaseReq req) {
		// No request type is handled; any incoming request just closes the activity.
		switch (req.getType()) {
		default:
			finish();
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only a successful SendAuth response continues and returns early. Cancellation, denial,
		// other error codes and successful non-auth responses all fall through to finish.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp sendAuth = (SendAuth.Resp) resp;
				requestAccessToken(sendAuth.code);
				return;
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			break;
		default:
			break;
		}

		finish();
	}

	/**
	 * 获取access_token
	 * 
	 * @param code 微信授权码
	 */
	public void requestAccessToken(String code) {
		// The exchange is asynchronous, so the activity stays open until a callback closes it or
		// the chain reaches notifyLoginResult.
		ServiceRegistry.getAccountService().fetchWeChatByCode(code, new ValueCallback2<WXRespone>() {
			@Override
			public void onSuccess2(WXRespone wxResult) {
				if (wxResult != null) {
					openId = wxResult.openid;
					unionId = wxResult.unionid;
					accessToken = wxResult.access_token;
					((MyApplication) getApplication()).setAccessToken(accessToken);// 保存当前的token
					// Both values must be non-empty to continue. For example, an openid with an
					// empty access_token shows the failure toast and closes the activity.
					if (!StringUtil.isEmpty(openId) && !StringUtil.isEmpty(accessToken)) {
						queryUserInfo(openId, accessToken);
					} else {
						// 授权失败
						ToastUtil.showToast(WXEntryActivity.this, "微信授权失败");
						finish();
					}
				}
			}

			@Override
			public void onFailure(int errCode, String errMessage) {
				ToastUtil.showToast(WXEntryActivity.this, errMessage);
				finish();
			}

			@Override
			public boolean isCancelled() {
				return false;
			}
		});
	}

	/**
	 * Fetches the nickname and avatar URL for an existing openid and token pair, then always
	 * continues to login.
	 */
	public void queryUserInfo(String openId, String accessToken) {

		ServiceRegistry.getAccountService().fetchWeChatInfo(openId, accessToken, new ValueCallback2<WXRespone>() {
			@Override
			public void onSuccess2(WXRespone wResp) {
				if (wResp != null) {
					nickname = wResp.nickname;
					headImgUrl = wResp.headimgurl;
				}
				notifyLoginResult(12);

			}

			@Override
			public void onFailure(int errCode, String errMessage) {
				// A failed profile lookup still proceeds to login, so nickname and headImgUrl keep
				// their earlier values, which are null if never set.
				notifyLoginResult(12);
			}

			@Override
			public boolean isCancelled() {
				return false;
			}
			
		});
	}
	/**
	 * 拼装微信登录参数并发起登录
	 * @param type 登录类型
	 */
	protected void notifyLoginResult(int type){
		String mac = AppUtil.getWifiMacAddress((MyApplication) (getApplication()));
		Build build = new Build();
		String model = build.MODEL;//设备型号
        
        // Flat key/value pairs: each even index holds a key and the next index holds its value, so
        // the order of entries matters.
        Object[]params={
        		"weixinId",openId,
        		"accessToken",accessToken,
        		"weixin",nickname,
        		"imei","",
        		"mac",mac,
        		"deviceInfo",model ,
        		"deviceType","1"
        };
        // With no avatar URL, loginWithCallback is used. Otherwise the URL is passed to login as a
        // separate argument.
        if(TextUtils.isEmpty(headImgUrl)){
        	LoginManager.getInstance().loginWithCallback(WXEntryActivity.this, type,params, null );
        }else{
        	LoginManager.getInstance().login(WXEntryActivity.this,type,params, headImgUrl, null);
        }
	}
}
