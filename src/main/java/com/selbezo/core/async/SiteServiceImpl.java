/*
 * Runs site-level configuration requests against a ConfigApiImpl on background tasks and reports
 * each outcome to a ValueCallback2. Each method has one shape: its task checks the callback's
 * isCancelled before the blocking call and again on the main thread before delivery, and it starts
 * on the shared static executor, or with plain execute below API 11. The methods differ only in
 * delivery: some pass the whole ApiResponse and some only its getResult, and a missing response
 * gives a fixed failure in some methods and no callback in others.
 */
package com.selbezo.core.async;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.SiteService;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ArticalSubTypeItems;
import com.selbezo.model.entity.IpInfo;
import com.selbezo.model.entity.VersionItems;
import com.selbezo.netapi.ApiHostPatterns;
import com.selbezo.netapi.impl.ConfigApiImpl;
import com.selbezo.netapi.response.ApiResponse;

import java.util.concurrent.ExecutorService;

/**
 * The annotation silences lint about executeOnExecutor; the SDK_INT check in each method keeps
 * that call from running below HONEYCOMB.
 */
@SuppressLint("NewApi")
public class SiteServiceImpl implements SiteService {
	/**
	 * Declared as ApiHostPatterns but built as ConfigApiImpl; every fetch method below is called
	 * on this one instance from worker threads.
	 */
	private ApiHostPatterns api;

	/**
	 * Static, so it is fetched once at class load and shared by every instance; it is used only on
	 * API 11 and later.
	 */
	private static ExecutorService executor = ExecutorEngine.getInstance()
			.getExecutor();

	private Context context;

	public SiteServiceImpl(Context context) {
		this.context = context;
		this.api = new ConfigApiImpl();
	}

	@Override
	public void getServerStatus(final ValueCallback2<ApiResponse<String>> callback) {

		AsyncTask<Void, Void, ApiResponse<String>> task = new AsyncTask<Void, Void, ApiResponse<String>>() {

			@Override
			protected ApiResponse<String> doInBackground(Void... params) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// Returns the whole ApiResponse<String>, which onPostExecute hands to the caller
				// as is.
				return api.fetchDomainConfig();
			}

			@Override
			protected void onPostExecute(ApiResponse<String> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				// isSuccess is never checked here: any non-null response goes to onSuccess2, and
				// only a null result becomes onFailure with the fixed code 502.
				if (callback != null) {
					if (result != null) {
						callback.onSuccess2(result);
					} else {
						callback.onFailure(502, "请求失败");
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(executor);
		}
	}

	@Override
	public void getStringByKey(final String key,final ValueCallback2<String> callback) {

		AsyncTask<Void, Void, ApiResponse<String>> task = new AsyncTask<Void, Void, ApiResponse<String>>() {

			@Override
			protected ApiResponse<String> doInBackground(Void... params) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// The key is forwarded as given; a null or unknown key is left to the API to
				// handle.
				return api.fetchConfig(key);
			}

			@Override
			protected void onPostExecute(ApiResponse<String> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				// A null result, from cancellation or from the API, produces no callback here.
				if (callback != null && result != null) {
					if (result.isSuccess()) {
						callback.onSuccess2(result.getResult());
					} else {
						callback.onFailure(result.getCode(), result.getMsg());
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(executor);
		}
	}

	@Override
	public void getVersion(final String product,final String version,final ValueCallback2<VersionItems> callback) {
		AsyncTask<Void, Void, ApiResponse<VersionItems>> task = new AsyncTask<Void, Void, ApiResponse<VersionItems>>() {

			@Override
			protected ApiResponse<VersionItems> doInBackground(Void... params) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// getLatestVersion sends the same two arguments to fetchVersionAttrs instead of
				// fetchVersionConfig; both methods deliver only getResult.
				return api.fetchVersionConfig(product,version);
			}

			@Override
			protected void onPostExecute(ApiResponse<VersionItems> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				if (callback != null && result != null) {
					if (result.isSuccess()) {
						callback.onSuccess2(result.getResult());
					} else {
						callback.onFailure(result.getCode(), result.getMsg());
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(executor);
		}
	}

	@Override
	public void getArticleSubTypes(final String type,
			final ValueCallback2<ArticalSubTypeItems> callback) {

		AsyncTask<Void, Void, ApiResponse<ArticalSubTypeItems>> task = new AsyncTask<Void, Void, ApiResponse<ArticalSubTypeItems>>() {

			@Override
			protected ApiResponse<ArticalSubTypeItems> doInBackground(
					Void... params) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// The type string is forwarded unchanged, and only the ArticalSubTypeItems payload
				// is delivered on success.
				return api.fetchArticleSubTypes(type);
			}

			@Override
			protected void onPostExecute(ApiResponse<ArticalSubTypeItems> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				if (callback != null && result != null) {
					if (result.isSuccess()) {
						callback.onSuccess2(result.getResult());
					} else {
						callback.onFailure(result.getCode(), result.getMsg());
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(executor);
		}
	}

	@Override
	public void getLatestVersion(final String product, final String version,
			final ValueCallback2<VersionItems> callback) {

		AsyncTask<Void, Void, ApiResponse<VersionItems>> task = new AsyncTask<Void, Void, ApiResponse<VersionItems>>() {

			@Override
			protected ApiResponse<VersionItems> doInBackground(Void... params) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// Same product and version arguments as getVersion, but they go to
				// fetchVersionAttrs.
				return api
						.fetchVersionAttrs(product, version);
			}

			@Override
			protected void onPostExecute(ApiResponse<VersionItems> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				if (callback != null && result != null) {
					if (result.isSuccess()) {
						callback.onSuccess2(result.getResult());
					} else {
						callback.onFailure(result.getCode(), result.getMsg());
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(executor);
		}
	}

	@Override
	public void getIpInfo(final String ip, final ValueCallback2<ApiResponse<IpInfo>> callback) {
		AsyncTask<Void, Void, ApiResponse<IpInfo>> task = new AsyncTask<Void, Void, ApiResponse<IpInfo>>() {

			@Override
			protected ApiResponse<IpInfo> doInBackground(Void... params) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				return api.fetchIpInfo(ip);
			}

			@Override
			protected void onPostExecute(ApiResponse<IpInfo> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				// Three outcomes: a success passes the whole wrapper, a server failure passes its
				// code and message, and a null result gives the fixed code 500, not the 502 used
				// elsewhere in this class.
				if (callback != null) {
					if (result != null) {
						if (result.isSuccess()) {
							callback.onSuccess2(result);
						}else{
							callback.onFailure(result.getCode(), result.getMsg());
						}
					}else{
						callback.onFailure(500, "服务器连接失败");
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(executor);
		}
	}

	@Override
	public void getServerList(final ValueCallback2<ApiResponse<String>> callback) {
		AsyncTask<Void, Void, ApiResponse<String>> task = new AsyncTask<Void, Void, ApiResponse<String>>() {

			@Override
			protected ApiResponse<String> doInBackground(Void... params) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				return api.fetchHelpConfig();
			}

			@Override
			protected void onPostExecute(ApiResponse<String> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				if (callback != null) {
					// Same three-way split as getIpInfo, but here a null result maps to the fixed
					// code 502 and its fixed message.
					if (result != null && result.isSuccess()) {
						callback.onSuccess2(result);
					}else if (result != null) {
						callback.onFailure(result.getCode(), result.getMsg());
					}else{
						callback.onFailure(502, "请求失败");
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(executor);
		}
	}

}
