/*
 * Runs each workshop-related server call off the main thread and reports the outcome to a
 * ValueCallback2, implementing DataSource. Every public data method builds an anonymous AsyncTask
 * whose doInBackground calls one method on the NetApi held in api, often passing the cookies that
 * getCookies reads from a private preferences file, and whose onPostExecute chooses between
 * onSuccess2 and onFailure. Below platform version 11 the task starts with execute(), otherwise
 * with executeOnExecutor on one static ExecutorService shared by every instance. The callback's
 * cancellation state is checked before the network call and again before delivery. A null response
 * reaching a non-null, uncancelled callback becomes failure code 502.
 */
package com.selbezo.core.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.DataSource;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.UserInfoItems;
import com.selbezo.model.entity.UserResult;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.entity.personalworkspace.PersonalWorksListResult;
import com.selbezo.model.entity.workshop.WorkRoomListResult;
import com.selbezo.model.entity.workshop.WorkRoomMainPageResult;
import com.selbezo.model.entity.workshop.WorkRoomMemebersResult;
import com.selbezo.model.entity.workshop.WorkRoomWorkListResult;
import com.selbezo.model.entity.workshop.WorkShopStudioManagerInfoResult;
import com.selbezo.model.entity.workshop.WorkshopBulletinResult;
import com.selbezo.model.entity.workshop.WorkshopCreatePermissionResult;
import com.selbezo.model.entity.workshop.WorkshopInfoResult;
import com.selbezo.model.entity.workshop.WorkshopRecommendCountResult;
import com.selbezo.model.entity.workshop.WorkshopRecommendResourceResult;
import com.selbezo.netapi.NetApi;
import com.selbezo.netapi.impl.WorkshopApiImpl;
import com.selbezo.netapi.response.ApiResponse;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 远程数据源，异步访问API获取服务器端数据
 */
public class RemoteDataSource implements DataSource {
	// 线程池
	private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();
	/**
	 * Created once per instance in the constructor. Every task this instance starts calls through
	 * this one object, and on the executor path several such calls may overlap, depending on how
	 * the shared executor schedules them.
	 */
	private NetApi api;// 接口调用
	/**
	 * Read only by getCookies to open the preferences file. Holding it keeps this Context
	 * reachable for as long as this object or any of its pending tasks is alive.
	 */
	private Context context;// 上下文对象
	/**
	 * This is the name of the SharedPreferences file itself, not a key inside it, so getCookies
	 * returns every entry stored in that file.
	 */
	private final String cookieKey = "user_cookie";

	/**
	 * A non-null context must be supplied before any cookie-sending method runs, because
	 * getCookies dereferences it on the worker thread. The NetApi implementation is fixed here and
	 * cannot be replaced later.
	 */
	public RemoteDataSource(Context context) {
		super();
		this.context = context;
		api = new WorkshopApiImpl();
	}

	/**
	 * 获取保存的用户cookies
	 */
	public Map<String, String> getCookies() {
		// The file is opened in private mode, so it is accessible only to this app. It is reopened
		// on every call, so each request carries whatever cookies are stored at the moment its
		// background work starts, not when the public method was called.
		SharedPreferences sp = context.getSharedPreferences(cookieKey, Context.MODE_PRIVATE);
		if (sp == null) {
			return null;
		}
		// getAll yields Map<String, ?>, and this unchecked cast assumes every value in the file is
		// a String. A value of another type would fail only later, when a consumer of the map
		// reads it as a String.
		return (Map<String, String>) sp.getAll();
	}

	@Override
	public void getWorkRoomMainPage(ValueCallback2<WorkRoomMainPageResult> callback) {
		// executeOnExecutor exists only from API level 11, so older platforms fall back to
		// execute(). The two branches carry identical task bodies, and any change to one must be
		// repeated in the other. The same pairing is used by every public method below.
		if (Build.VERSION.SDK_INT < 11) {
			// The task's type parameters are: no input, no progress updates, and the ApiResponse
			// that doInBackground hands to onPostExecute.
			new AsyncTask<Void, Void, ApiResponse<WorkRoomMainPageResult>>() {
				@Override
				protected ApiResponse<WorkRoomMainPageResult> doInBackground(Void... params) {
					// Runs on a worker thread. The params array is empty because both execute()
					// and executeOnExecutor are called without task arguments.
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomMainPageResult> result) {
					// Runs on the main thread, so every onSuccess2 and onFailure call made from
					// handleResult is delivered there and may touch views directly.
					handleResult(result);
				}

				// Its varargs argument is never read. With a null callback the cancellation test
				// is false, so the network call still happens and its reply is simply dropped in
				// handleResult; the task then acts as fire-and-forget.
				protected ApiResponse<WorkRoomMainPageResult> request(Void... Void) {
					// If the caller cancelled before the worker reached this point, no request is
					// sent. The null returned here is not reported as a 502 failure, because
					// handleResult sees the same cancelled callback and returns first.
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkRoomMainPageList();
				}

				protected void handleResult(ApiResponse<WorkRoomMainPageResult> response) {
					// Checked again on the main thread because cancellation can happen while the
					// request is in flight. A cancelled callback receives neither onSuccess2 nor
					// onFailure, so callers must not wait on one after cancelling.
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							// Only a successful response is unwrapped: onSuccess2 gets
							// getResult(), not the ApiResponse. An unsuccessful one passes the
							// response's own code and message to onFailure, so server error codes
							// and the local 502 arrive through the same method.
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							// A null here means the api returned no response object. It is mapped
							// to code 502 with a fixed connection-failure message, the same pair
							// used by every method in this class.
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			// Runs on the static executor shared by all instances rather than the platform
			// default. How many requests run side by side is therefore decided by how
			// ExecutorEngine built that executor.
			new AsyncTask<Void, Void, ApiResponse<WorkRoomMainPageResult>>() {
				@Override
				protected ApiResponse<WorkRoomMainPageResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomMainPageResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomMainPageResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkRoomMainPageList();
				}

				protected void handleResult(ApiResponse<WorkRoomMainPageResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * For example, getWorkRoomList(2, 20, cb) calls api.getWorkRoomList(2, 20) on a worker. A
	 * successful reply makes cb.onSuccess2 receive response.getResult(), an unsuccessful one
	 * reaches cb.onFailure with the server code, and a null reply reaches cb.onFailure(502, ...).
	 * page and size are forwarded with no range check.
	 */
	@Override
	public void getWorkRoomList(final int page, final int size, ValueCallback2<WorkRoomListResult> callback) {
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkRoomListResult>>() {
				@Override
				protected ApiResponse<WorkRoomListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					// No cookies are sent for this list, unlike the member and management calls
					// further down, which pass getCookies().
					return api.getWorkRoomList(page, size);
				}

				protected void handleResult(ApiResponse<WorkRoomListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			// This branch is identical to the execute() branch above apart from the executor it
			// runs on. A cancelled callback still prevents the request from being sent on this
			// path.
			new AsyncTask<Void, Void, ApiResponse<WorkRoomListResult>>() {
				@Override
				protected ApiResponse<WorkRoomListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkRoomList(page, size);
				}

				protected void handleResult(ApiResponse<WorkRoomListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * Fetches through getWorkRoomWorkNewestList, while getWorkRoomWorks below uses
	 * getWorkRoomWorkHotestList. Both deliver a WorkRoomWorkListResult, so a caller tells the two
	 * orderings apart only by which method it called.
	 */
	@Override
	public void getWorkRoomWorkList(final int page, final int size,
			ValueCallback2<WorkRoomWorkListResult> callback) {
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkRoomWorkListResult>>() {
				@Override
				protected ApiResponse<WorkRoomWorkListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomWorkListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomWorkListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					// page and size pass straight through. Nothing here clamps a zero or negative
					// page, so such values reach the api as given.
					return api.getWorkRoomWorkNewestList(page, size);
				}

				protected void handleResult(ApiResponse<WorkRoomWorkListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<WorkRoomWorkListResult>>() {
				@Override
				protected ApiResponse<WorkRoomWorkListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomWorkListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomWorkListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkRoomWorkNewestList(page, size);
				}

				protected void handleResult(ApiResponse<WorkRoomWorkListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * Takes only a page. The hot-list api call receives no size, so the page length is not chosen
	 * by this class.
	 */
	@Override
	public void getWorkRoomWorks(final int page, ValueCallback2<WorkRoomWorkListResult> callback) {
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkRoomWorkListResult>>() {
				@Override
				protected ApiResponse<WorkRoomWorkListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomWorkListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomWorkListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					// No cookies are attached, so the result does not depend on the stored
					// session.
					return api.getWorkRoomWorkHotestList(page);
				}

				protected void handleResult(ApiResponse<WorkRoomWorkListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<WorkRoomWorkListResult>>() {
				@Override
				protected ApiResponse<WorkRoomWorkListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomWorkListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomWorkListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}

					return api.getWorkRoomWorkHotestList(page);
				}

				protected void handleResult(ApiResponse<WorkRoomWorkListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * Backed by getWorkRoomHotSortList. The result type and callback handling match
	 * getWorkRoomList exactly, so the two differ only in which api method supplies the list.
	 */
	@Override
	public void getWorkRoomListFiltered(final int page, final int size,
			ValueCallback2<WorkRoomListResult> callback) {
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkRoomListResult>>() {
				@Override
				protected ApiResponse<WorkRoomListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkRoomHotSortList(page, size);
				}

				protected void handleResult(ApiResponse<WorkRoomListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<WorkRoomListResult>>() {
				@Override
				protected ApiResponse<WorkRoomListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkRoomHotSortList(page, size);
				}

				protected void handleResult(ApiResponse<WorkRoomListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * The first method here that sends cookies. getCookies() is evaluated inside request on the
	 * worker thread, so reading the preferences file never blocks the caller's thread.
	 */
	@Override
	public void getWorkRoomMembers(final long id, final int page, final int size,
			ValueCallback2<WorkRoomMemebersResult> callback) {
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkRoomMemebersResult>>() {
				@Override
				protected ApiResponse<WorkRoomMemebersResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomMemebersResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomMemebersResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					// id goes first, followed by page, size and the cookie map. For example,
					// getWorkRoomMembers(5, 1, 10, null) still sends getWorkShopMemebersList(5, 1,
					// 10, cookies) and then drops the reply, because no callback is there to
					// receive it.
					return api.getWorkShopMemebersList(id, page, size, getCookies());

				}

				protected void handleResult(ApiResponse<WorkRoomMemebersResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			// This branch is the same as above on the shared executor. A successful reply is
			// unwrapped to WorkRoomMemebersResult before it reaches onSuccess2.
			new AsyncTask<Void, Void, ApiResponse<WorkRoomMemebersResult>>() {
				@Override
				protected ApiResponse<WorkRoomMemebersResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomMemebersResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomMemebersResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}

					return api.getWorkShopMemebersList(id, page, size, getCookies());
				}

				protected void handleResult(ApiResponse<WorkRoomMemebersResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * Delegates to getWorkShopInviteUsers with id and type as given. type is not validated here,
	 * so its accepted values are decided by the api.
	 */
	@Override
	public void getUserInfo(final long id, final int type, ValueCallback2<UserInfoItems> callback) {
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<UserInfoItems>>() {
				@Override
				protected ApiResponse<UserInfoItems> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<UserInfoItems> result) {
					handleResult(result);
				}

				protected ApiResponse<UserInfoItems> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					// Cookies are read at the moment the background work runs. A session saved
					// after this method was called, but before the task started, is therefore
					// included.
					return api.getWorkShopInviteUsers(id, type, getCookies());
				}

				protected void handleResult(ApiResponse<UserInfoItems> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<UserInfoItems>>() {
				@Override
				protected ApiResponse<UserInfoItems> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<UserInfoItems> result) {
					handleResult(result);
				}

				protected ApiResponse<UserInfoItems> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkShopInviteUsers(id, type, getCookies());
				}

				protected void handleResult(ApiResponse<UserInfoItems> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}

	}

	/**
	 * 邀请接口
	 * 
	 * @param studioId
	 * @param uid
	 * @param callback
	 */
	@Override
	public void requestByTwoIds(final long studioId, final long uid,
			ValueCallback2<BaseRespone> callback) {
		// Posts an invitation through postWorkShopInvitation. Unlike the ApiResponse methods, the
		// BaseRespone is not checked for success: any non-null object goes to onSuccess2, so the
		// caller must read the outcome from it. onFailure fires only for a null reply.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, BaseRespone>() {
				@Override
				protected BaseRespone doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(BaseRespone result) {
					handleResult(result);
				}

				protected BaseRespone request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.postWorkShopInvitation(studioId, uid, getCookies());
				}

				protected void handleResult(BaseRespone respone) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (respone != null) {
							// Replies that the server marks as unsuccessful also arrive here, so
							// callers inspect the BaseRespone before treating the invitation as
							// delivered.
							callback.onSuccess2(respone);
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			// On this path the invitation POST runs on the shared executor. If the callback is
			// cancelled before the worker starts, no invitation is posted at all.
			new AsyncTask<Void, Void, BaseRespone>() {
				@Override
				protected BaseRespone doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(BaseRespone result) {
					handleResult(result);
				}

				protected BaseRespone request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.postWorkShopInvitation(studioId, uid, getCookies());
				}

				protected void handleResult(BaseRespone respone) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (respone != null) {
							callback.onSuccess2(respone);
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}

	}

	/**
	 * 申请加入-同意加入
	 * 
	 * @param studioId
	 * @param uid
	 * @param callback
	 */
	@Override
	public void deleteItem(final long studioId, final int uid, ValueCallback2<BaseRespone> callback) {
		// Sends postWorkShopInvitationVerify with studioId and uid. uid is typed int here, unlike
		// the long in requestByTwoIds, so a caller holding a long id must narrow it before
		// calling.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, BaseRespone>() {
				@Override
				protected BaseRespone doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(BaseRespone result) {
					handleResult(result);
				}

				protected BaseRespone request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					// The same cookie map as the other management calls is attached. The reply
					// follows the BaseRespone rule: any non-null object counts as delivered.
					return api.postWorkShopInvitationVerify(studioId, uid, getCookies());
				}

				protected void handleResult(BaseRespone respone) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (respone != null) {
							callback.onSuccess2(respone);
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, BaseRespone>() {
				@Override
				protected BaseRespone doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(BaseRespone result) {
					handleResult(result);
				}

				protected BaseRespone request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.postWorkShopInvitationVerify(studioId, uid, getCookies());
				}

				protected void handleResult(BaseRespone respone) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (respone != null) {
							callback.onSuccess2(respone);
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * Posts a notice through postWorkShopAddNotice with title, content and the isTop flag. The raw
	 * ApiResponse type is used, so the callback receives it without a result type.
	 */
	@Override
	public void submitForm(final long studioId, final String title, final String content,
			final int isTop, ValueCallback2<ApiResponse> callback) {
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse>() {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse result) {
					handleResult(result);
				}

				protected ApiResponse request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					// title and content are forwarded exactly as given, null or empty included,
					// since nothing here checks them.
					return api.postWorkShopAddNotice(studioId, title, content, isTop, getCookies());
				}

				protected void handleResult(ApiResponse response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					// Any non-null response reaches onSuccess2 as the whole ApiResponse, whether
					// or not isSuccess() is true, so the caller must check its code itself. A null
					// response becomes the 502 failure.
					if (callback != null && response != null) {
						callback.onSuccess2(response);
					} else if (response != null) {
						callback.onFailure(response.getCode(), response.getMsg());
					} else {
						callback.onFailure(502, "连接服务器失败");
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse>() {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse result) {
					handleResult(result);
				}

				protected ApiResponse request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.postWorkShopAddNotice(studioId, title, content, isTop, getCookies());
				}

				protected void handleResult(ApiResponse response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null && response != null) {
						callback.onSuccess2(response);
					} else if (response != null) {
						callback.onFailure(response.getCode(), response.getMsg());
					} else {
						callback.onFailure(502, "连接服务器失败");
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * Sends postWorkShopExit for the studio with the stored cookies. Like the other BaseRespone
	 * methods, only a null reply is reported through onFailure.
	 */
	@Override
	public void fetchById(final long studioId, ValueCallback2<BaseRespone> callback) {
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, BaseRespone>() {
				@Override
				protected BaseRespone doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(BaseRespone result) {
					handleResult(result);
				}

				protected BaseRespone request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.postWorkShopExit(studioId, getCookies());
				}

				protected void handleResult(BaseRespone respone) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (respone != null) {
							callback.onSuccess2(respone);
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, BaseRespone>() {
				@Override
				protected BaseRespone doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(BaseRespone result) {
					handleResult(result);
				}

				protected BaseRespone request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.postWorkShopExit(studioId, getCookies());
				}

				protected void handleResult(BaseRespone respone) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (respone != null) {
							callback.onSuccess2(respone);
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * Calls postWorkShopRemoveMember with the studio id first and the member id second. Both are
	 * long, so swapping them would compile without complaint; the argument order matters.
	 */
	@Override
	public void deleteById(final long studioId, final long uId, ValueCallback2<BaseRespone> callback) {
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, BaseRespone>() {
				@Override
				protected BaseRespone doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(BaseRespone result) {
					handleResult(result);
				}

				protected BaseRespone request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.postWorkShopRemoveMember(studioId, uId, getCookies());
				}

				protected void handleResult(BaseRespone respone) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (respone != null) {
							callback.onSuccess2(respone);
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, BaseRespone>() {
				@Override
				protected BaseRespone doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(BaseRespone result) {
					handleResult(result);
				}

				protected BaseRespone request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.postWorkShopRemoveMember(studioId, uId, getCookies());
				}

				protected void handleResult(BaseRespone respone) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (respone != null) {
							callback.onSuccess2(respone);
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * Forwards isAdmin unchanged to postWorkShopMemberGrant, after studioId and uId. The int is
	 * not limited to any range here.
	 */
	@Override
	public void updateById(final long studioId, final long uId, final int isAdmin,
			ValueCallback2<BaseRespone> callback) {
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, BaseRespone>() {
				@Override
				protected BaseRespone doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(BaseRespone result) {
					handleResult(result);
				}

				protected BaseRespone request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.postWorkShopMemberGrant(studioId, uId, isAdmin, getCookies());
				}

				protected void handleResult(BaseRespone respone) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (respone != null) {
							callback.onSuccess2(respone);
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, BaseRespone>() {
				@Override
				protected BaseRespone doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(BaseRespone result) {
					handleResult(result);
				}

				protected BaseRespone request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.postWorkShopMemberGrant(studioId, uId, isAdmin, getCookies());
				}

				protected void handleResult(BaseRespone respone) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (respone != null) {
							callback.onSuccess2(respone);
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * 获取单独成员信息
	 * 
	 * @param studioId
	 * @param callback
	 */
	@Override
	public void getStudioManagerInfo(final long studioId,
			ValueCallback2<WorkShopStudioManagerInfoResult> callback) {
		// Calls getWorkShopMemberGrantEdit and, unlike submitForm, unwraps getResult() when the
		// response succeeds.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkShopStudioManagerInfoResult>>() {
				@Override
				protected ApiResponse<WorkShopStudioManagerInfoResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkShopStudioManagerInfoResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkShopStudioManagerInfoResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkShopMemberGrantEdit(studioId, getCookies());
				}

				protected void handleResult(ApiResponse<WorkShopStudioManagerInfoResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null && response != null && response.isSuccess()) {
						// isSuccess is checked here, as in the list methods.
						callback.onSuccess2(response.getResult());
					} else if (response != null) {
						// A non-null response whose isSuccess() is false passes its own code and
						// message here.
						callback.onFailure(response.getCode(), response.getMsg());
					} else {
						callback.onFailure(502, "连接服务器失败");
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<WorkShopStudioManagerInfoResult>>() {
				@Override
				protected ApiResponse<WorkShopStudioManagerInfoResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkShopStudioManagerInfoResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkShopStudioManagerInfoResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkShopMemberGrantEdit(studioId, getCookies());

				}

				protected void handleResult(ApiResponse<WorkShopStudioManagerInfoResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					// Mirrors the branch above: the unwrapped result on success, the server code
					// on failure, and 502 for a null response.
					if (callback != null && response != null && response.isSuccess()) {
						callback.onSuccess2(response.getResult());
					} else if (response != null) {
						callback.onFailure(response.getCode(), response.getMsg());
					} else {
						callback.onFailure(502, "连接服务器失败");
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * 根据输入字符窜查询相关工作室
	 * 
	 * @param name
	 * @param page
	 * @param size
	 * @param callback
	 */
	@Override
	public void getWorkRoomListByName(final String name, final long page, final int size,
			final ValueCallback2<ApiResponse<WorkRoomListResult>> callback) {
		// Searches through getSearchWorkRoom without cookies. page is a long here, while most list
		// methods take an int. The callback type is the full ApiResponse, so the caller sees the
		// code and message even on success.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkRoomListResult>>() {
				@Override
				protected ApiResponse<WorkRoomListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getSearchWorkRoom(name, page, size);
				}

				protected void handleResult(ApiResponse<WorkRoomListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					// Any non-null response is delivered whole, successful or not, so a search the
					// server rejected still arrives through onSuccess2.
					if (callback != null && response != null) {
						callback.onSuccess2(response);
					} else if (response != null) {
						callback.onFailure(response.getCode(), response.getMsg());
					} else {
						callback.onFailure(502, "连接服务器失败");
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<WorkRoomListResult>>() {
				@Override
				protected ApiResponse<WorkRoomListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getSearchWorkRoom(name, page, size);
				}

				protected void handleResult(ApiResponse<WorkRoomListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null && response != null) {
						callback.onSuccess2(response);
					} else if (response != null) {
						callback.onFailure(response.getCode(), response.getMsg());
					} else {
						callback.onFailure(502, "连接服务器失败");
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * 判断是否有权限创建工作室
	 * 
	 * @param callback
	 */
	@Override
	public void getCreatePermission(
			ValueCallback2<ApiResponse<WorkshopCreatePermissionResult>> callback) {
		// Only cookies are sent, so the answer depends on whichever session is stored in the
		// preferences file when the worker runs. The full ApiResponse is handed over without an
		// isSuccess check.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkshopCreatePermissionResult>>() {
				@Override
				protected ApiResponse<WorkshopCreatePermissionResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkshopCreatePermissionResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkshopCreatePermissionResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkShopCreatePermission(getCookies());
				}

				protected void handleResult(ApiResponse<WorkshopCreatePermissionResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null && response != null) {
						callback.onSuccess2(response);
					} else if (response != null) {
						callback.onFailure(response.getCode(), response.getMsg());
					} else {
						callback.onFailure(502, "连接服务器失败");
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<WorkshopCreatePermissionResult>>() {
				@Override
				protected ApiResponse<WorkshopCreatePermissionResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkshopCreatePermissionResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkshopCreatePermissionResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkShopCreatePermission(getCookies());
				}

				protected void handleResult(ApiResponse<WorkshopCreatePermissionResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null && response != null) {
						callback.onSuccess2(response);
					} else if (response != null) {
						callback.onFailure(response.getCode(), response.getMsg());
					} else {
						callback.onFailure(502, "连接服务器失败");
					}
				}

			}.executeOnExecutor(executor);
		}
	}

	@Override
	public void getWorkshopInfo(final long studioId,
			ValueCallback2<ApiResponse<WorkshopInfoResult>> callback) {
		// Follows the same delivery rule as getCreatePermission: the non-null ApiResponse is
		// passed on as it is, and checking for success is left to the caller.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkshopInfoResult>>() {
				@Override
				protected ApiResponse<WorkshopInfoResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkshopInfoResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkshopInfoResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					// The studio id and the current cookie map are the only inputs.
					return api.getWorkshopInfo(studioId, getCookies());
				}

				protected void handleResult(ApiResponse<WorkshopInfoResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null && response != null) {
						callback.onSuccess2(response);
					} else if (response != null) {
						callback.onFailure(response.getCode(), response.getMsg());
					} else {
						callback.onFailure(502, "连接服务器失败");
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<WorkshopInfoResult>>() {
				@Override
				protected ApiResponse<WorkshopInfoResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkshopInfoResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkshopInfoResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkshopInfo(studioId, getCookies());

				}

				protected void handleResult(ApiResponse<WorkshopInfoResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null && response != null) {
						callback.onSuccess2(response);
					} else if (response != null) {
						callback.onFailure(response.getCode(), response.getMsg());
					} else {
						callback.onFailure(502, "连接服务器失败");
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	@Override
	public void getPersonalWorks(final long uId, final int page, final int size, final int type,
			ValueCallback2<PersonalWorksListResult> callback) {
		// Passes uId, page, size and type in that order to getWorkshopWorksList. On success only
		// the unwrapped PersonalWorksListResult reaches the caller.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<PersonalWorksListResult>>() {
				@Override
				protected ApiResponse<PersonalWorksListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<PersonalWorksListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<PersonalWorksListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkshopWorksList(uId, page, size, type, getCookies());
				}

				protected void handleResult(ApiResponse<PersonalWorksListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					// The inner branches below separate success, a server error and a
					// missing response.
					if (callback != null) {
						if (response != null && response.isSuccess()) {
							callback.onSuccess2(response.getResult());
						} else if (response != null) {
							callback.onFailure(response.getCode(), response.getMsg());
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<PersonalWorksListResult>>() {
				@Override
				protected ApiResponse<PersonalWorksListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<PersonalWorksListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<PersonalWorksListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkshopWorksList(uId, page, size, type, getCookies());

				}

				protected void handleResult(ApiResponse<PersonalWorksListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null && response.isSuccess()) {
							callback.onSuccess2(response.getResult());
						} else if (response != null) {
							callback.onFailure(response.getCode(), response.getMsg());
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	@Override
	public void getWorkshopBulletin(final long studioId, final int page, final int size,
			ValueCallback2<WorkshopBulletinResult> callback) {
		// Pages through a studio's bulletins with getWorkshopBulletinList. Cookies are attached,
		// and delivery unwraps the result on success like the list methods.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkshopBulletinResult>>() {
				@Override
				protected ApiResponse<WorkshopBulletinResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkshopBulletinResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkshopBulletinResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkshopBulletinList(studioId, page, size, getCookies());
				}

				protected void handleResult(ApiResponse<WorkshopBulletinResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<WorkshopBulletinResult>>() {
				@Override
				protected ApiResponse<WorkshopBulletinResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkshopBulletinResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkshopBulletinResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkshopBulletinList(studioId, page, size, getCookies());
				}

				protected void handleResult(ApiResponse<WorkshopBulletinResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	@Override
	public void checkById(final long uid, final long studioId, ValueCallback2<ApiResponse> callback) {
		// Calls deleteWorkshopBulletin with uid first and studioId second. This matches this
		// method's own parameter order but not the studio-first order most other calls here use.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse>() {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse result) {
					handleResult(result);
				}

				protected ApiResponse request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.deleteWorkshopBulletin(uid, studioId, getCookies());

				}

				protected void handleResult(final ApiResponse response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							// Success is checked, but the whole response rather than getResult()
							// goes to onSuccess2. The caller therefore receives an ApiResponse
							// whose isSuccess() is known to be true.
							if (response.isSuccess()) {
								callback.onSuccess2(response);
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse>() {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse result) {
					handleResult(result);
				}

				protected ApiResponse request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.deleteWorkshopBulletin(uid, studioId, getCookies());

				}

				protected void handleResult(final ApiResponse response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response);
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	@Override
	public void deleteRecord(final long studioId, ValueCallback2<ApiResponse> callback) {
		// Calls subscribeWorkshop for the studio. restoreById below calls unsubscribeWorkshop, and
		// both check isSuccess and then deliver the whole response.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse>() {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse result) {
					handleResult(result);
				}

				protected ApiResponse request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					// The studio id and stored cookies are all that is sent. A repeated call sends
					// a second request, since nothing here remembers earlier calls.
					return api.subscribeWorkshop(studioId, getCookies());
				}

				protected void handleResult(final ApiResponse response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response);
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse>() {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse result) {
					handleResult(result);
				}

				protected ApiResponse request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.subscribeWorkshop(studioId, getCookies());
				}

				protected void handleResult(final ApiResponse response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response);
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	@Override
	public void restoreById(final long studioId, ValueCallback2<ApiResponse> callback) {
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse>() {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse result) {
					handleResult(result);
				}

				protected ApiResponse request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					// This is the counterpart of the subscribeWorkshop call in deleteRecord, with
					// the same arguments and the same result handling.
					return api.unsubscribeWorkshop(studioId, getCookies());
				}

				protected void handleResult(final ApiResponse response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response);
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse>() {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse result) {
					handleResult(result);
				}

				protected ApiResponse request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.unsubscribeWorkshop(studioId, getCookies());
				}

				protected void handleResult(final ApiResponse response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response);
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	/**
	 * 获取订阅的工作室列表
	 * 
	 * @param page
	 * @param size
	 * @param type
	 * @param callback
	 */
	@Override
	public void getWorkRoomListPaged(final long page, final int size, final int type,
			ValueCallback2<WorkRoomListResult> callback) {
		// Reads a list through getWorkshopSubscribeList with the stored cookies attached. page is
		// a long and type is forwarded as given. On success the caller receives the unwrapped
		// WorkRoomListResult.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkRoomListResult>>() {
				@Override
				protected ApiResponse<WorkRoomListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkshopSubscribeList(page, size, type, getCookies());
				}

				protected void handleResult(ApiResponse<WorkRoomListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<WorkRoomListResult>>() {
				@Override
				protected ApiResponse<WorkRoomListResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkRoomListResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkRoomListResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkshopSubscribeList(page, size, type, getCookies());
				}

				protected void handleResult(ApiResponse<WorkRoomListResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	@Override
	public void getUserByName(final String name, final int type,
			ValueCallback2<UserResult> callback) {
		// Searches invitable users through searchInviteUsers with the name string as given. An
		// empty or null name goes straight to the api, since nothing here checks it.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<UserResult>>() {
				@Override
				protected ApiResponse<UserResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<UserResult> result) {
					handleResult(result);
				}

				protected ApiResponse<UserResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.searchInviteUsers(name, type, getCookies());
				}

				protected void handleResult(ApiResponse<UserResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<UserResult>>() {
				@Override
				protected ApiResponse<UserResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<UserResult> result) {
					handleResult(result);
				}

				protected ApiResponse<UserResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.searchInviteUsers(name, type, getCookies());
				}

				protected void handleResult(ApiResponse<UserResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response.getResult());
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	@Override
	public void getRecommendCount(final long studioId,
			ValueCallback2<ApiResponse<WorkshopRecommendCountResult>> callback) {
		// The whole ApiResponse is delivered only after isSuccess() is true. This differs from
		// getWorkshopInfo, where unsuccessful responses also reach onSuccess2.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkshopRecommendCountResult>>() {
				@Override
				protected ApiResponse<WorkshopRecommendCountResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkshopRecommendCountResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkshopRecommendCountResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkshopRecommendCount(studioId, getCookies());
				}

				protected void handleResult(ApiResponse<WorkshopRecommendCountResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response);
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<WorkshopRecommendCountResult>>() {
				@Override
				protected ApiResponse<WorkshopRecommendCountResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkshopRecommendCountResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkshopRecommendCountResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getWorkshopRecommendCount(studioId, getCookies());
				}

				protected void handleResult(ApiResponse<WorkshopRecommendCountResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response);
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	@Override
	public void getRecommendResources(final long studioId, final long size, final int type,
			ValueCallback2<ApiResponse<WorkshopRecommendResourceResult>> callback) {
		// size is a long here and, unlike most studio calls, no cookies are sent to
		// getRecommendResource.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse<WorkshopRecommendResourceResult>>() {
				@Override
				protected ApiResponse<WorkshopRecommendResourceResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkshopRecommendResourceResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkshopRecommendResourceResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getRecommendResource(studioId, size, type);
				}

				protected void handleResult(
						ApiResponse<WorkshopRecommendResourceResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								// The caller receives the full ApiResponse, known to be
								// successful, rather than the unwrapped
								// WorkshopRecommendResourceResult.
								callback.onSuccess2(response);
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse<WorkshopRecommendResourceResult>>() {
				@Override
				protected ApiResponse<WorkshopRecommendResourceResult> doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse<WorkshopRecommendResourceResult> result) {
					handleResult(result);
				}

				protected ApiResponse<WorkshopRecommendResourceResult> request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.getRecommendResource(studioId, size, type);
				}

				protected void handleResult(
						ApiResponse<WorkshopRecommendResourceResult> response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response);
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

	@Override
	public void updateRecord(final long studioId, final long resId, final long isStick,
			ValueCallback2<ApiResponse> callback) {
		// Forwards isStick as a long to recommendResource, together with the studio and resource
		// ids and the stored cookies. A failed response reaches onFailure with the server's code.
		if (Build.VERSION.SDK_INT < 11) {
			new AsyncTask<Void, Void, ApiResponse>() {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse result) {
					handleResult(result);
				}

				protected ApiResponse request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.recommendResource(studioId, resId, isStick, getCookies());
				}

				protected void handleResult(final ApiResponse response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								callback.onSuccess2(response);
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}

			}.execute();
		} else {
			new AsyncTask<Void, Void, ApiResponse>() {
				@Override
				protected ApiResponse doInBackground(Void... params) {
					return request(params);
				}

				@Override
				protected void onPostExecute(ApiResponse result) {
					handleResult(result);
				}

				protected ApiResponse request(Void... Void) {
					if (callback != null && callback.isCancelled()) {
						return null;
					}
					return api.recommendResource(studioId, resId, isStick, getCookies());
				}

				protected void handleResult(final ApiResponse response) {
					if (callback != null && callback.isCancelled()) {
						return;
					}
					if (callback != null) {
						if (response != null) {
							if (response.isSuccess()) {
								// A successful response is passed whole. A cancelled callback
								// again suppresses both outcomes, even though the request may
								// already have reached the server.
								callback.onSuccess2(response);
							} else {
								callback.onFailure(response.getCode(), response.getMsg());
							}
						} else {
							callback.onFailure(502, "连接服务器失败");
						}
					}
				}
			}.executeOnExecutor(executor);
		}
	}

}
