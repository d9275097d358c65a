/*
 * Turns each comment operation into one background request against a CommentApi and hands the
 * outcome back through a caller-supplied callback. Every public method follows the same path: it
 * builds an AsyncTask, whose doInBackground makes the blocking API call on a worker thread and
 * whose onPostExecute runs on the main thread and routes the response to onSuccess, onSuccess2 or
 * onFailure, and then it starts that task. The callback's isCancelled flag is read twice, before
 * the call and again before delivery, so a request cancelled at any point before delivery never
 * reaches the callback. All instances share one static executor for the tasks they start.
 */
package com.selbezo.core.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.CommentService;
import com.selbezo.core.callback.ResponseCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.CommentCheckEntity;
import com.selbezo.model.entity.CommentFunctionStatus;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.result.CommentLikeNumResult;
import com.selbezo.model.result.CommentListResult;
import com.selbezo.model.result.CommentRateSubmitResult;
import com.selbezo.model.result.CommentReplyLikeResult;
import com.selbezo.model.result.CommentReplyResult;
import com.selbezo.model.result.CommentSubmitResult;
import com.selbezo.netapi.CommentApi;
import com.selbezo.netapi.impl.CommentApiImpl;
import com.selbezo.netapi.response.ApiResponse;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class CommentServiceImpl implements CommentService {
	/**
	 * Built once in the constructor as a CommentApiImpl and then read by every task from worker
	 * threads; if the shared executor runs tasks in parallel, this single instance is called
	 * concurrently.
	 */
	private CommentApi api;
	/**
	 * Static, so it is fetched once when the class loads and shared by every instance; it is used
	 * only on API 11 and later, where executeOnExecutor exists.
	 */
	private static ExecutorService executor = ExecutorEngine.getInstance()
			.getExecutor();

	private Context context;

	public CommentServiceImpl(Context context) {
		this.context = context;
		this.api = new CommentApiImpl();
	}

	@Override
	public void getCommentList(final long postId, final int page,
			final int pageSize,
			final ResponseCallback<CommentListResult> callback) {
		// The anonymous task holds references to this service, the callback and the captured
		// arguments until onPostExecute has run.
		AsyncTask<Void, Void, ApiResponse<CommentListResult>> task = new AsyncTask<Void, Void, ApiResponse<CommentListResult>>() {

			@Override
			protected ApiResponse<CommentListResult> doInBackground(
					Void... params) {
				// Checking here means a request cancelled while it waits on the executor skips the
				// network entirely and returns null, which onPostExecute then ignores.
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// Blocking call; the ApiResponse it returns carries the isSuccess flag, code and
				// message that onPostExecute branches on.
				return api.getCommentList(postId, page, pageSize);
			}

			@Override
			protected void onPostExecute(ApiResponse<CommentListResult> result) {
				// Checked again on the main thread because cancellation may arrive while the
				// request is in flight; the result is then dropped even though the server already
				// handled the request.
				if (callback != null && callback.isCancelled()) {
					return;
				}
				// A null result, whether from the early return above or from the API itself,
				// produces no callback at all, neither success nor failure.
				if (callback != null && result != null) {
					if (result.isSuccess()) {
						// ResponseCallback receives the whole ApiResponse wrapper, not just the
						// payload from getResult.
						callback.onSuccess(result);
					} else {
						// On failure the server's own code and message are passed through
						// unchanged.
						callback.onFailure(result.getCode(), result.getMsg());
					}
				}
			}
		};
		// executeOnExecutor exists only from API 11 (HONEYCOMB); older devices fall back to
		// execute(), which uses AsyncTask's default executor instead of the shared one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.executeOnExecutor(executor);
		}
	}

	@Override
	public void submitComment(
			final Map<String, ?> params,
			final String jsonStr,
			final long time,
			final long postId,
			final String fromUrl,
			final int equipmentType,
			final String ip,
			final ValueCallback2<CommentSubmitResult> callback) {
		// The arguments are captured by reference, so if a caller changes a mutable params map
		// before the worker thread reads it, the changed contents are what gets sent.
		AsyncTask<Void, Void, ApiResponse<CommentSubmitResult>> task = new AsyncTask<Void, Void, ApiResponse<CommentSubmitResult>>() {

			@Override
			protected ApiResponse<CommentSubmitResult> doInBackground(
					Void... params2) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// The varargs parameter is named params2 so that params here still refers to the
				// outer map; all seven arguments go to the API in the order the caller passed
				// them.
				return api.submitComment(params, jsonStr, time, postId,
						fromUrl, equipmentType, ip);
			}

			@Override
			protected void onPostExecute(ApiResponse<CommentSubmitResult> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				if (callback != null && result != null) {
					if (result.isSuccess()) {
						// ValueCallback2 receives only the unwrapped payload from getResult,
						// unlike getCommentList, which passes the whole wrapper.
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
	public void getCommentExtra(Map<String, ?> params, final String jsonStr, long time,
			final String key, final String commentIds, final ValueCallback2<JSONObject> callback) {
		AsyncTask<Void, Void, ApiResponse<JSONObject>> task = new AsyncTask<Void, Void, ApiResponse<JSONObject>>() {

			@Override
			protected ApiResponse<JSONObject> doInBackground(
					Void... params2) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// The arguments go to api.likeComment exactly as given, and on success the raw
				// JSONObject payload is delivered without any parsing here.
				return api.likeComment(params, jsonStr, time, key, commentIds);
			}

			@Override
			protected void onPostExecute(ApiResponse<JSONObject> result) {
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
	
	/**
	 * 某个楼层点赞
	 */

	@Override
	public void likeCommentReply(Map<String, ?> params, final String token, final long userId,
								 final String commentId, final String commentReplyId, final ValueCallback2<CommentReplyLikeResult> callback) {
		AsyncTask<Void, Void, ApiResponse<CommentReplyLikeResult>> task = new AsyncTask<Void, Void, ApiResponse<CommentReplyLikeResult>>() {

			@Override
			protected ApiResponse<CommentReplyLikeResult> doInBackground(
					Void... params2) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// The token, userId, commentId and commentReplyId are forwarded to likeReply; the
				// outcome is routed the same way as in submitComment.
				return api.likeReply(params, token, userId, commentId, commentReplyId);
			}

			@Override
			protected void onPostExecute(ApiResponse<CommentReplyLikeResult> result) {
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
	
	/**
	 * 获取一个楼层的点赞数量和是否自己赞过
	 */

	@Override
	public void getCommentLikeCount(final Map<String, ?> params, final String token, final long userId,
			final String commentId, final String commentReplyId, final ValueCallback2<CommentLikeNumResult> callback) {
		AsyncTask<Void, Void, ApiResponse<CommentLikeNumResult>> task = new AsyncTask<Void, Void, ApiResponse<CommentLikeNumResult>>() {

			@Override
			protected ApiResponse<CommentLikeNumResult> doInBackground(
					Void... params2) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// The same five arguments as likeCommentReply go to getCommentLikeNum; only the
				// payload from getResult reaches onSuccess2.
				return api.getCommentLikeNum(params, token, userId, commentId, commentReplyId);
			}

			@Override
			protected void onPostExecute(ApiResponse<CommentLikeNumResult> result) {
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
	
	/**获取楼层评论**/

	@Override
	public void getCommentReplies(final long commentId, final int page,
			final ResponseCallback<CommentReplyResult> callback) {
		AsyncTask<Void, Void, ApiResponse<CommentReplyResult>> task = new AsyncTask<Void, Void, ApiResponse<CommentReplyResult>>() {

			@Override
			protected ApiResponse<CommentReplyResult> doInBackground(
					Void... params) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// Only the page number is sent, with no page size, unlike getCommentList.
				return api.getReplies(commentId, page);
			}

			@Override
			protected void onPostExecute(ApiResponse<CommentReplyResult> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				if (callback != null && result != null) {
					if (result.isSuccess()) {
						// As in getCommentList, the ResponseCallback gets the whole wrapper.
						callback.onSuccess(result);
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
	
	/**添加楼层评论***/

	@Override
	public void submitReply(final Map<String, ?> params, final String jsonStr,
			final long time, final String commentId,
			final String fromUrl, final String atIds,
			final String atNicknames,
			final ValueCallback2<CommentReplyResult> callback) {

		AsyncTask<Void, Void, ApiResponse<CommentReplyResult>> task = new AsyncTask<Void, Void, ApiResponse<CommentReplyResult>>() {

			@Override
			protected ApiResponse<CommentReplyResult> doInBackground(
					Void... params2) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// atIds and atNicknames are forwarded as plain strings; nothing here checks that
				// they match in count or order.
				return api.replyComment(params,jsonStr, time, commentId, fromUrl,
						atIds, atNicknames);
			}

			@Override
			protected void onPostExecute(ApiResponse<CommentReplyResult> result) {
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
	public void reportComment(final Map<String, ?> params, final String jsonStr, final long time, final long commentId,
			long userId, String nickname, String content, final ValueCallback2<BaseRespone> callback) {
		// The task's result type is BaseRespone itself rather than an ApiResponse wrapper, so
		// onPostExecute has no isSuccess branch.
		AsyncTask<Void, Void, BaseRespone> task = new AsyncTask<Void, Void, BaseRespone>() {

			@Override
			protected BaseRespone doInBackground(
					Void... params2) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// userId, nickname and content are not declared final, so they are captured as
				// effectively final and must not be reassigned in this method.
				return api.reportComment(params, jsonStr, time, commentId, userId, nickname, content);
			}

			@Override
			protected void onPostExecute(BaseRespone result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				if (callback != null && result != null) {
					// Any non-null response goes to onSuccess2, including one whose content
					// reports an error, so the caller has to inspect it; a null result produces no
					// callback.
					callback.onSuccess2(result);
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
	public void getFunctionStatus(final Map<String, ?> params, final String jsonStr, final long time,
								  final ValueCallback2<ApiResponse> callback) {
		// The callback is typed with a raw ApiResponse while the task produces
		// ApiResponse<CommentFunctionStatus>, so on success the caller receives the wrapper and
		// must cast its payload itself.
		AsyncTask<Void, Void, ApiResponse<CommentFunctionStatus>> task = new AsyncTask<Void, Void, ApiResponse<CommentFunctionStatus>>() {

			@Override
			protected ApiResponse<CommentFunctionStatus> doInBackground(
					Void... params2) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// The status comes from api.getReportStatus, called with the signing arguments
				// params, jsonStr and time.
				return api.getReportStatus(params, jsonStr, time);
			}

			@Override
			protected void onPostExecute(ApiResponse<CommentFunctionStatus> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				if (callback != null && result != null) {
					if (result.isSuccess()) {
						callback.onSuccess2(result);
					}else{
						// On a non-success response the server's code and message are replaced by
						// the fixed code 502 and a fixed message, while a null result still
						// produces no callback.
						callback.onFailure(502, "连接服务器失败");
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
	public void checkComment(final long commentId, final ValueCallback2<CommentCheckEntity> callback) {
		AsyncTask<Void, Void, ApiResponse<CommentCheckEntity>> task = new AsyncTask<Void, Void, ApiResponse<CommentCheckEntity>>() {

			@Override
			protected ApiResponse<CommentCheckEntity> doInBackground(
					Void... params) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// Only the commentId is sent; there are no params map or time arguments, unlike
				// the other mutating calls here.
				return api.checkCommentExists(commentId);
			}

			@Override
			protected void onPostExecute(ApiResponse<CommentCheckEntity> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				if (callback != null && result != null) {
					if (result.isSuccess()) {
						callback.onSuccess2(result.getResult());
					}else{
						// As in getFunctionStatus, a failed check is reported with the fixed 502
						// code and message instead of the server's own values.
						callback.onFailure(502, "连接服务器失败");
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
	public void getCommentListPaged(final long postId, final int page,
									final int pageSize, final int isVipTopic, final ResponseCallback<CommentListResult> callback) {
		AsyncTask<Void, Void, ApiResponse<CommentListResult>> task = new AsyncTask<Void, Void, ApiResponse<CommentListResult>>() {

			@Override
			protected ApiResponse<CommentListResult> doInBackground(
					Void... params) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// This matches getCommentList except that isVipTopic is passed along and the call
				// goes to getVipCommentList.
				return api.getVipCommentList(postId, page, pageSize, isVipTopic);
			}

			@Override
			protected void onPostExecute(ApiResponse<CommentListResult> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				if (callback != null && result != null) {
					if (result.isSuccess()) {
						callback.onSuccess(result);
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
	public void deleteComment(final Map<String, String> params, final String jsonStr, final long time,
			final long commentId, final ValueCallback2<BaseRespone> callback) {

		AsyncTask<Void, Void, BaseRespone> task = new AsyncTask<Void, Void, BaseRespone>() {

			@Override
			protected BaseRespone doInBackground(
					Void... params2) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				return api.deleteComment(params, jsonStr, time, commentId);
			}

			@Override
			protected void onPostExecute(BaseRespone result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				// Unlike most methods here, a null result does reach the callback, as onFailure
				// with the fixed 502 code, but only when the API returned null, because a
				// cancelled task has already returned above.
				if (callback != null) {
					if (result != null) {
						// Any non-null response counts as success; whether the deletion took
						// effect has to be read from the BaseRespone.
						callback.onSuccess2(result);
					}else{
						callback.onFailure(502, "连接服务器失败");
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
	public void rateComment(final Map<String, ?> params, final String jsonStr, final long time, final String token,
			final int formId, final String appkey, final int mid, final ValueCallback2<CommentRateSubmitResult> callback) {
		AsyncTask<Void, Void, ApiResponse<CommentRateSubmitResult>> task = new AsyncTask<Void, Void, ApiResponse<CommentRateSubmitResult>>() {

			@Override
			protected ApiResponse<CommentRateSubmitResult> doInBackground(
					Void... params2) {
				if (callback != null && callback.isCancelled()) {
					return null;
				}
				// token, formId, appkey and mid are forwarded to api.rateComment together with the
				// params map, jsonStr and time, in that order.
				return api.rateComment(params, jsonStr, time, token, formId, appkey, mid);
			}

			@Override
			protected void onPostExecute(ApiResponse<CommentRateSubmitResult> result) {
				if (callback != null && callback.isCancelled()) {
					return;
				}
				if (callback != null && result != null) {
					if (result.isSuccess()) {
						// Only the payload from getResult is delivered; a failure passes the
						// server's own code and message, and a null result produces no callback.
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
}
