/*
 * Wraps the payment HTTP endpoints as static calls. Each call builds an AsyncTask that runs the
 * request off the main thread, then reports to a PayApiListener from onPostExecute. Purchases and
 * orders run in two steps: genToken fetches and decrypts a one-off token, then a private step
 * sends the consume or order request with that token added as a cookie. Events that other screens
 * follow, such as balance, paid resources, used or sent cards and paid checks, are broadcast to
 * registered PayApiObservers. A per-user cache in idLists batches paid-status checks:
 * checkStatusAndQueue queues ids, a PendingRunnable posted on the Handler sends them through
 * checkPaid, and checkPaidListener sorts the reply into paid and unpaid.
 */
package com.selbezo.netapi;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 支付相关接口
 */
public class PayApi {
	/**
	 * Tags each observer broadcast so one PayApiObserver can tell events apart. In the shown code
	 * GetBalance comes from balanceListener, ChargeAndPay from notifyChargeAndPay, CheckPaid from
	 * checkPaidListener, ResourcePaid from notifyResourcePaid, CardUsed from notifyCardUsed and
	 * CardSent from notifyCardSent or giveProp.
	 */
	public enum PayApiWhich {
		ePayApiGetBalance,
		ePayApiChargeAndPay,
		ePayApiCheckPaid,
		ePayApiResourcePaid,
		ePayApiCardUsed,
		ePayApiCardSent
	}

	/**
	 * Receives broadcasts from dispatchSuccess and dispatchError. The result is the PayApiResult
	 * subtype that matches the tag, for example CheckPaidResult for ePayApiCheckPaid. Only
	 * balanceListener and checkPaidListener ever raise onPayApiError.
	 */
	public interface PayApiObserver {
		void onPayApiSuccess(PayApiWhich which, PayApiResult result);
		void onPayApiError(PayApiWhich which, int code, String msg);
	}

	/**
	 * Common parent of every result class, so observers can take one parameter type for all
	 * events.
	 */
	public interface PayApiResult { }

	/**
	 * Callback for a single request. params repeat the request arguments in a fixed order per
	 * method; checkPaidListener relies on index 1 being the id list and index 2 the objectType.
	 * isCanceled is polled before the request and again before delivery, and a true answer drops
	 * the result with neither callback called.
	 */
	public interface PayApiListener<T extends PayApiResult> {
		void onSuccess(T result, Object ... params);
		void onError(int errorCode, String subErrorMsg, Object ... params);
		boolean isCanceled();
	}

	/**
	 * From Honeycomb on, every task in this class runs on this shared executor instead of the
	 * default AsyncTask scheduling.
	 */
	private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();
	/**
	 * Guarded by the class lock in addObserver, removeObserver and both dispatch methods.
	 */
	private static List<PayApiObserver> observers = new ArrayList<PayApiObserver>();
	/**
	 * Fixed listener used by refreshBalance. It never cancels, and it only rebroadcasts the
	 * outcome to every observer under ePayApiGetBalance.
	 */
	private static final PayApiListener<GetBalanceResult> balanceListener = new PayApiListener<PayApi.GetBalanceResult>() {
		@Override
		public void onSuccess(GetBalanceResult result, Object... params) {
			// The cookie map passed in params is not forwarded; observers get only the balance.
			dispatchSuccess(PayApiWhich.ePayApiGetBalance, result);
		}

		@Override
		public void onError(int errorCode, String subErrorMsg,
				Object... params) {
			dispatchError(PayApiWhich.ePayApiGetBalance, errorCode, subErrorMsg);
		}

		@Override
		public boolean isCanceled() {
			return false;
		}
	};
	/**
	 * Fixed listener for every batch sent by PendingRunnable. checkPaid calls it with params
	 * (cookies, ids, objectType), which is how the batch and its type are recovered here.
	 */
	private static final PayApiListener<CheckPaidResult> checkPaidListener = new PayApiListener<CheckPaidResult>() {
		public void onSuccess(CheckPaidResult result, Object... params) {
			@SuppressWarnings("unchecked")
			List<Long> ids = (List<Long>)params[1];
			int objectType = (Integer)params[2];
			List<Long> checking = idLists.get(String.format("%d-checking", objectType));
			List<Long> paid = idLists.get(String.format("%d-paid", objectType));
			List<Long> unpaid = idLists.get(String.format("%d-unpaid", objectType));
			// The lists are null when idLists was cleared for a different user while the request
			// was out. The cache is then left alone, but observers are still notified.
			if (paid != null && checking != null && unpaid != null) {
				// On success, the whole batch leaves checking, every checked id is first added to
				// unpaid, and the ids the server reports as paid are then moved from unpaid to
				// paid. For example, batch [1,2,3] with reply ids [2] leaves unpaid gaining 1 and
				// 3, and paid gaining 2.
				checking.removeAll(ids);
				if (result != null) {
					unpaid.addAll(result.checked);
					if (result.ids != null) {
						paid.addAll(result.ids);
						unpaid.removeAll(result.ids);
					}
				}	
			}
			dispatchSuccess(PayApiWhich.ePayApiCheckPaid, result);
		};

		// On failure, the batch goes from checking back into pending, so the next PendingRunnable
		// for this type sends it again.
		public void onError(int errorCode, String subErrorMsg, Object ... params) {
			@SuppressWarnings("unchecked")
			List<Long> ids = (List<Long>)params[1];
			int objectType = (Integer)params[2];
			List<Long> pending = idLists.get(String.format("%d-pending", objectType));
			List<Long> checking = idLists.get(String.format("%d-checking", objectType));
			// checkStatusAndQueue creates all four lists of a type together, so pending exists
			// whenever checking does.
			if (checking != null) {
				checking.removeAll(ids);
				pending.addAll(ids);
			}
			dispatchError(PayApiWhich.ePayApiCheckPaid, errorCode, subErrorMsg);
		};

		public boolean isCanceled() {
			return false;
		}
	};
	/**
	 * Cache of id lists keyed as "<objectType>-pending", "-checking", "-paid" and "-unpaid", for
	 * example "100-paid". It belongs to currentUserId and is cleared when checkStatusAndQueue sees
	 * another user.
	 */
	private static final Map<String, List<Long>> idLists = new HashMap<String, List<Long>>();
	/**
	 * The most recently created batch runnable. A new queueing call for the same objectType
	 * removes it from the handler before scheduling a fresh one.
	 */
	private static Runnable pendingRunnable;
	/**
	 * new Handler() binds to the Looper of the thread that first loads this class. Every posted
	 * PendingRunnable runs on that thread.
	 */
	private static Handler handler = new Handler();
	/**
	 * The user who owns the idLists contents. It starts at 0, and updatePaidState ignores any
	 * other user.
	 */
	private static long currentUserId;

	/**
	 * money is in hundredths of a yuan. Whole amounts print with no decimals, amounts on a tenth
	 * print one decimal, and others print two. For example, 300 gives "3元", 250 gives "2.5元" and
	 * 255 gives "2.55元".
	 */
	public static String formatMoney(int money) {
		if (money % 100 == 0) {
			return String.format("%d元", money / 100);
		} else if (money % 10 == 0) {
			// Dividing by 100f gives a float, and the format pattern rounds it to the digits
			// shown.
			return String.format("%.1f元", money / 100f);
		} else {
			return String.format("%.2f元", money / 100f);
		}
	}

	/**
	 * 查询配置
	 * @param listener
	 */
	public static void fetchGlobalConfig(final PayApiListener<GetGlobalConfigResult> listener) {
		// Like every task below, doInBackground checks for cancel before the network call. Any
		// exception is printed and turned into a null response, which onPostExecute reports as
		// code 0 with the generic error text.
		AsyncTask<Void, Void, ApiResponse<GetGlobalConfigResult>> getGlobalConfig = new AsyncTask<Void, Void, ApiResponse<GetGlobalConfigResult>>() {
			@Override
			protected ApiResponse<GetGlobalConfigResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					String path = "/base/global/globalConfigInfo.html";
					Type t = new TypeToken<ApiResponse<GetGlobalConfigResult>>() {}.getType();
					// This is the only request here sent without a cookie map.
					return HttpEngine.getInstance().getJson(path,null, t);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetGlobalConfigResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				// Success needs code 200. Any other code is passed on with the server's message. A
				// 200 reply whose result is null still reaches onSuccess with null.
				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						listener.onSuccess(result.getResult());
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(), result == null ? "出现错误！" : result.getMsg());
					}
				}
			}
		};

		// executeOnExecutor exists only from Honeycomb on; older devices fall back to plain
		// execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getGlobalConfig.executeOnExecutor(executor);
		} else {
			getGlobalConfig.execute();
		}
	}

	/**
	 * 获取我的余额
	 * @param cookies
	 * @param listener
	 */
	public static void fetchBalance(final Map<String, String> cookies, final PayApiListener<GetBalanceResult> listener) {
		// The balance arrives through onSuccess with the cookie map echoed as the only param.
		AsyncTask<Void, Void, ApiResponse<GetBalanceResult>> getBalance = new AsyncTask<Void, Void, ApiResponse<GetBalanceResult>>() {
			@Override
			protected ApiResponse<GetBalanceResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					String path = "/pay/user/getMyBalance.html";
					Type t = new TypeToken<ApiResponse<GetBalanceResult>>() {}.getType();
					return HttpEngine.getInstance().getJson(path,null, t, cookies);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetBalanceResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						listener.onSuccess(result.getResult(), cookies);
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(), result == null ? "出现错误！" : result.getMsg(), cookies);
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getBalance.executeOnExecutor(executor);
		} else {
			getBalance.execute();
		}
	}

	/**
	 * 获取充值产品列表
	 * @param cookies
	 * @param listener
	 */
	public static void fetchProductList(final Map<String, String> cookies, final PayApiListener<GetProductListResult> listener) {
		// The product list is handed over raw; Product.format is not applied to the items here.
		AsyncTask<Void, Void, ApiResponse<GetProductListResult>> getProductList = new AsyncTask<Void, Void, ApiResponse<GetProductListResult>>() {
			@Override
			protected ApiResponse<GetProductListResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					String path = "/pay/list/getPayPkgs.html";
					Type t = new TypeToken<ApiResponse<GetProductListResult>>() {}.getType();
					return HttpEngine.getInstance().getJson(path,null, t, cookies);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetProductListResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						listener.onSuccess(result.getResult(), cookies);
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(), result == null ? "出现错误！" : result.getMsg(), cookies);
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getProductList.executeOnExecutor(executor);
		} else {
			getProductList.execute();
		}
	}

	/**
	 * 获取消费历史纪录
	 * @param cookies
	 * @param queryType
	 * @param pageIndex
	 * @param listener
	 */
	public static void fetchConsumeHistory(final Map<String, String> cookies,
			final int queryType, final int pageIndex, final PayApiListener<GetConsumeHistoryResult> listener) {
		AsyncTask<Void, Void, ApiResponse<GetConsumeHistoryResult>> getConsumeHistory = new AsyncTask<Void, Void, ApiResponse<GetConsumeHistoryResult>>() {
			@Override
			protected ApiResponse<GetConsumeHistoryResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					// The path carries queryType, pageIndex and a fixed page size of 20, which is
					// the size noMoreData checks against. For example, queryType 1 and page 2 give
					// "/pay/list/consume-1-2-20.html".
					String path = String.format("/pay/list/consume-%d-%d-%d.html", queryType, pageIndex, 20);
					Type t = new TypeToken<ApiResponse<GetConsumeHistoryResult>>() {}.getType();
					ApiResponse<GetConsumeHistoryResult> result = HttpEngine.getInstance().getJson(path,null, t, cookies);
					if (result != null && result.getResult() != null) {
						// The request values are stamped onto the parsed result, so a receiver can
						// match a reply to the page and type it asked for.
						result.getResult().queryType = queryType;
						result.getResult().pageIndex = pageIndex;
					}
					Log.d("MyWallet", "PayApi getConsumeHistory result:" + (result == null ? null : result.getResult()));
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetConsumeHistoryResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						// params are (cookies, queryType, pageIndex) on both success and error.
						listener.onSuccess(result.getResult(), cookies, queryType, pageIndex);
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(), result == null ? "出现错误！" : result.getMsg(), cookies, queryType, pageIndex);
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getConsumeHistory.executeOnExecutor(executor);
		} else {
			getConsumeHistory.execute();
		}
	}

	/**
	 * 获取充值记录
	 * @param cookies
	 * @param queryType
	 * @param pageIndex
	 * @param listener
	 */
	public static void fetchChargeHistory(final Map<String, String> cookies,
			final int queryType, final int pageIndex, final PayApiListener<GetChargeHistoryResult> listener) {
		AsyncTask<Void, Void, ApiResponse<GetChargeHistoryResult>> getChargeHistory = new AsyncTask<Void, Void, ApiResponse<GetChargeHistoryResult>>() {
			@Override
			protected ApiResponse<GetChargeHistoryResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					// Uses the same path scheme and page size as fetchConsumeHistory, but against
					// the order list.
					String path = String.format("/pay/list/order-%d-%d-%d.html", queryType, pageIndex, 20);
					Type t = new TypeToken<ApiResponse<GetChargeHistoryResult>>() {}.getType();
					ApiResponse<GetChargeHistoryResult> result = HttpEngine.getInstance().getJson(path,null, t, cookies);
					if (result != null && result.getResult() != null) {
						result.getResult().queryType = queryType;
						result.getResult().pageIndex = pageIndex;
					}
					Log.d("MyWallet", "PayApi getChargeHistory result:" + (result == null ? null : result.getResult()));
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetChargeHistoryResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						listener.onSuccess(result.getResult(), cookies, queryType, pageIndex);
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(), result == null ? "出现错误！" : result.getMsg(), cookies, queryType, pageIndex);
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getChargeHistory.executeOnExecutor(executor);
		} else {
			getChargeHistory.execute();
		}
	}

	/**
	 * 获取待支付订单
	 * @param cookies
	 * @param queryType
	 * @param pageIndex
	 * @param listener
	 */
	public static void fetchPendingOrders(final Map<String, String> cookies,
			final int queryType, final int pageIndex, final PayApiListener<GetPendingOrdersResult> listener) {
		AsyncTask<Void, Void, ApiResponse<GetPendingOrdersResult>> getPendingOrders = new AsyncTask<Void, Void, ApiResponse<GetPendingOrdersResult>>() {
			@Override
			protected ApiResponse<GetPendingOrdersResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					// Pending orders use the same shape as charge history, because
					// GetPendingOrdersResult extends GetChargeHistoryResult.
					String path = String.format("/pay/list/notFinishOrder-%d-%d-%d.html", queryType, pageIndex, 20);
					Type t = new TypeToken<ApiResponse<GetPendingOrdersResult>>() {}.getType();
					ApiResponse<GetPendingOrdersResult> result = HttpEngine.getInstance().getJson(path,null, t, cookies);
					if (result != null && result.getResult() != null) {
						result.getResult().queryType = queryType;
						result.getResult().pageIndex = pageIndex;
					}
					Log.d("MyWallet", "PayApi getPendingOrders result:" + (result == null ? null : result.getResult()));
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetPendingOrdersResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						listener.onSuccess(result.getResult(), cookies, queryType, pageIndex);
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(), result == null ? "出现错误！" : result.getMsg(), cookies, queryType, pageIndex);
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getPendingOrders.executeOnExecutor(executor);
		} else {
			getPendingOrders.execute();
		}
	}

	/**
	 * 获取资源消费历史
	 * @param cookies
	 * @param baseTypeId
	 * @param pageIndex
	 * @param listener
	 */
	public static void fetchResourceHistory(final Map<String, String> cookies,
			final int baseTypeId, final int pageIndex, final PayApiListener<GetResourceHistoryResult> listener) {
		AsyncTask<Void, Void, ApiResponse<GetResourceHistoryResult>> getResourceHistory = new AsyncTask<Void, Void, ApiResponse<GetResourceHistoryResult>>() {
			@Override
			protected ApiResponse<GetResourceHistoryResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					// A negative baseTypeId leaves its path segment empty. For example, -1 and
					// page 0 give "/pay/consume/getPaiedResV2--0-20.html".
					String path = String.format("/pay/consume/getPaiedResV2-%s-%d-%d.html", baseTypeId < 0 ? "" : String.valueOf(baseTypeId), pageIndex, 20);
					Type t = new TypeToken<ApiResponse<GetResourceHistoryResult>>() {}.getType();
					ApiResponse<GetResourceHistoryResult> result = HttpEngine.getInstance().getJson(path,null, t, cookies);
					if (result != null && result.getResult() != null) {
						// baseTypeId is stamped onto the result as the caller passed it, including
						// negative values.
						result.getResult().baseTypeId = baseTypeId;
						result.getResult().pageIndex = pageIndex;
					}
					Log.d("MyWallet", "PayApi getResourceHistory result:" + (result == null ? null : result.getResult()));
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetResourceHistoryResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						listener.onSuccess(result.getResult(), cookies, baseTypeId, pageIndex);
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(), result == null ? "出现错误！" : result.getMsg(), cookies, baseTypeId, pageIndex);
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getResourceHistory.executeOnExecutor(executor);
		} else {
			getResourceHistory.execute();
		}
	}

	/**
	 * Second step of buyVip, run only after genToken has produced a token. It posts the VIP
	 * purchase and, on success, announces it.
	 */
	private static void consumeVip(final Map<String, String> cookies, String selbezoToken, final long objectId, final int objectType, final int payType, final long ticketEntityId, final PayApiListener<BuyVipResult> listener) {
		// The caller's cookie map is copied, so the one-off selbezoToken is never written into it.
		final Map<String, String> cookiesNew = new HashMap<String, String>(cookies);
		cookiesNew.put("selbezoToken", selbezoToken);
		AsyncTask<Void, Void, ApiResponse<BuyVipResult>> getOrderId = new AsyncTask<Void, Void, ApiResponse<BuyVipResult>>() {
			@Override
			protected ApiResponse<BuyVipResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					String path = "/pay/consume/consumeVip.html";
					Type t = new TypeToken<ApiResponse<BuyVipResult>>() {}.getType();
					Map<String, String> data = new HashMap<String, String>();
					data.put("objectId", String.valueOf(objectId));
					data.put("objectType", String.valueOf(objectType));
					// A negative payType is left out of the request, and so is a ticketEntityId of
					// 0 or below. This makes -1 and 0 the values that mean "not given".
					if (payType >= 0) {
						data.put("payType", String.valueOf(payType));
					}
					if (ticketEntityId > 0) {
						data.put("ticketEntityId", String.valueOf(ticketEntityId));
					}
					return HttpEngine.getInstance().postJson(path,data, t, cookiesNew);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<BuyVipResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						// The listener is told first, then observers learn about the used card,
						// then VipApi is notified. All three happen only when a listener was
						// given.
						listener.onSuccess(result.getResult(), cookiesNew, objectId, objectType, payType, ticketEntityId);
						if (ticketEntityId > 0) {
							notifyCardUsed(ticketEntityId);
						}
						VipApi.notifyVipPaid(objectId, objectType);
					}
				} else {
					if (listener != null) {
						int code = result == null ? 0 : result.getCode();
						// Error params keep the same order as success: (cookiesNew, objectId,
						// objectType, payType, ticketEntityId).
						listener.onError(code, result == null ? "出现错误！" : result.getMsg(), cookiesNew, objectId, objectType, payType, ticketEntityId);
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getOrderId.executeOnExecutor(executor);
		} else {
			getOrderId.execute();
		}
	}

	/**
	 * 购买VIP
	 * @param cookies
	 * @param objectId
	 * @param objectType
	 * @param payType
	 * @param ticketEntityId
	 * @param listener
	 */
	public static void buyVip(final Map<String, String> cookies, final long objectId, final int objectType, final int payType, final long ticketEntityId, final PayApiListener<BuyVipResult> listener) {
		// Purchase entry point. The real request waits for a token from genToken and runs in
		// consumeVip from this callback.
		genToken(cookies, new PayApiListener<PayApi.GenTokenResult>() {
			@Override
			public void onSuccess(GenTokenResult result, Object... params) {
				// Every purchase runs in two steps. A fresh token comes from genToken, then it is
				// sent as the selbezoToken cookie with the consume or order request.
				consumeVip(cookies, result.selbezoToken, objectId, objectType, payType, ticketEntityId, listener);
			}

			@Override
			public void onError(int errorCode, String subErrorMsg, Object... params) {
				// The order matches consumeVip's params, but the map is the caller's original
				// cookies, because no token copy exists yet.
				if (listener != null) {
					// genToken失败时，在错误回调中把所有参数补全.
					listener.onError(errorCode,
							subErrorMsg,
							cookies,
							objectId,
							objectType,
							payType,
							ticketEntityId);
				}
			}

			@Override
			public boolean isCanceled() {
				// Forwarding cancel means a caller who cancels while the token request is running
				// stops the chain before consumeVip starts.
				return listener != null && listener.isCanceled();
			}
		});
	}

	/**
	 * Second step of buyResource. It posts the resource purchase and, on success, records the id
	 * as paid for userId and broadcasts it.
	 */
	private static void consumeResource(final Map<String, String> cookies, String selbezoToken,final long objectId, final int objectType, final int payType, final long ticketEntityId, final PayApiListener<BuyResourceResult> listener, final long userId) {
		final Map<String, String> cookiesNew = new HashMap<String, String>(cookies);
		cookiesNew.put("selbezoToken", selbezoToken);
		AsyncTask<Void, Void, ApiResponse<BuyResourceResult>> getOrderId = new AsyncTask<Void, Void, ApiResponse<BuyResourceResult>>() {
			@Override
			protected ApiResponse<BuyResourceResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					String path = "/pay/consume/consumeRes.html";
					Type t = new TypeToken<ApiResponse<BuyResourceResult>>() {}.getType();
					Map<String, String> data = new HashMap<String, String>();
					data.put("objectId", String.valueOf(objectId));
					data.put("objectType", String.valueOf(objectType));
					if (payType >= 0) {
						data.put("payType", String.valueOf(payType));
					}
					if (ticketEntityId > 0) {
						data.put("ticketEntityId", String.valueOf(ticketEntityId));
					}
					return HttpEngine.getInstance().postJson(path,data, t, cookiesNew);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<BuyResourceResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						// The cache is updated and observers are notified before the listener
						// runs, so observers already see the new paid state. markPaid changes
						// nothing unless userId owns the cache.
						markPaid(userId, objectId, objectType);
						notifyResourcePaid(objectId, objectType, ticketEntityId);
						listener.onSuccess(result.getResult(), cookiesNew, objectId, objectType, payType, ticketEntityId);
					}
				} else {
					if (listener != null) {
						int code = result == null ? 0 : result.getCode();
						// Code 300 is handled like a purchase for the cache and observers, while
						// the listener still receives onError with 300.
						if (code == 300) {
							markPaid(userId, objectId, objectType);
							notifyResourcePaid(objectId, objectType, ticketEntityId);
						}
						listener.onError(code, result == null ? "出现错误！" : result.getMsg(), cookiesNew, objectId, objectType, payType, ticketEntityId);
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getOrderId.executeOnExecutor(executor);
		} else {
			getOrderId.execute();
		}
	}

	/**
	 * 购买资源
	 * @param cookies
	 * @param objectId
	 * @param objectType
	 * @param payType
	 * @param ticketEntityId
	 * @param listener
	 */
	public static void buyResource(final Map<String, String> cookies, final long objectId, final int objectType, final int payType, final long ticketEntityId, final PayApiListener<BuyResourceResult> listener, final long userId) {
		// userId travels through to consumeResource, where it decides whether the paid cache is
		// updated.
		genToken(cookies, new PayApiListener<PayApi.GenTokenResult>() {
			@Override
			public void onSuccess(GenTokenResult result, Object... params) {
				consumeResource(cookies, result.selbezoToken,objectId, objectType, payType, ticketEntityId, listener, userId);
			}

			@Override
			public void onError(int errorCode, String subErrorMsg, Object... params) {
				if (listener != null) {
					// genToken失败时，在错误回调中把所有参数补全.
					listener.onError(errorCode,
							subErrorMsg,
							cookies,
							objectId,
							objectType,
							payType,
							ticketEntityId);
				}
			}

			@Override
			public boolean isCanceled() {
				return listener != null && listener.isCanceled();
			}
		});
	}

	/**
	 * Second step of getOrderId. It asks the server for a business order id for a package or an
	 * object, and it neither updates the cache nor broadcasts.
	 */
	private static void genOrderId(final Map<String, String> cookies, String selbezoToken,final int pkgId, final int bi, final int payChannel, final long objectId, final int objectType, final long ticketEntityId, final PayApiListener<GetOrderIdResult> listener) {
		final Map<String, String> cookiesNew = new HashMap<String, String>(cookies);
		cookiesNew.put("selbezoToken", selbezoToken);
		AsyncTask<Void, Void, ApiResponse<GetOrderIdResult>> getOrderId = new AsyncTask<Void, Void, ApiResponse<GetOrderIdResult>>() {
			@Override
			protected ApiResponse<GetOrderIdResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					String path = "/pay/order/genOrderId.html";
					Type t = new TypeToken<ApiResponse<GetOrderIdResult>>() {}.getType();
					Map<String, String> data = new HashMap<String, String>();
					// hebi and channelId are always sent. pkgId goes only when above 0, objectId
					// and objectType when 0 or above, and ticketEntityId when above 0.
					data.put("hebi", String.valueOf(bi));
					data.put("channelId", String.valueOf(payChannel));
					if (pkgId > 0) {
						data.put("pkgId", String.valueOf(pkgId));
					}
					if (objectId >= 0) {
						data.put("objectId", String.valueOf(objectId));
					}
					if (objectType >= 0) {
						data.put("objectType", String.valueOf(objectType));
					}
					if (ticketEntityId > 0) {
						data.put("ticketEntityId", String.valueOf(ticketEntityId));
					}
					Log.d("MyWallet", "PayApi getOrderId objectId:" + objectId + ", objectType:" + objectType);
					return HttpEngine.getInstance().postJson(path,data, t, cookiesNew);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetOrderIdResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						// params are (cookiesNew, pkgId, bi, payChannel, objectId, objectType,
						// ticketEntityId) on both paths.
						listener.onSuccess(result.getResult(), cookiesNew, pkgId, bi, payChannel, objectId, objectType, ticketEntityId);
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(), result == null ? "出现错误！" : result.getMsg(), cookiesNew, pkgId, bi, payChannel, objectId, objectType, ticketEntityId);
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getOrderId.executeOnExecutor(executor);
		} else {
			getOrderId.execute();
		}
	}

	/**
	 * 获取OrderId
	 * @param cookies
	 * @param pkgId
	 * @param bi
	 * @param payChannel
	 * @param objectId
	 * @param objectType
	 * @param ticketEntityId
	 * @param listener
	 */
	public static void getOrderId(final Map<String, String> cookies, final int pkgId, final int bi, final int payChannel, final long objectId, final int objectType, final long ticketEntityId, final PayApiListener<GetOrderIdResult> listener) {
		// Order entry point. A token is fetched first, then genOrderId sends the request with it.
		genToken(cookies, new PayApiListener<PayApi.GenTokenResult>() {
			@Override
			public void onSuccess(GenTokenResult result, Object... params) {
				genOrderId(cookies, result.selbezoToken, pkgId, bi, payChannel, objectId, objectType, ticketEntityId, listener);
			}

			@Override
			public void onError(int errorCode, String subErrorMsg, Object... params) {
				if (listener != null) {
					// genToken失败时，在错误回调中把所有参数补全.
					listener.onError(errorCode,
							subErrorMsg,
							cookies,
							pkgId,
							bi,
							payChannel,
							objectId,
							objectType,
							ticketEntityId);
				}
			}

			@Override
			public boolean isCanceled() {
				return listener != null && listener.isCanceled();
			}
		});
	}

	/**
	 * payMoney is held as a decimal amount and converted to hundredths when sent. name comes from
	 * Product, and the other fields go straight into the donate order request.
	 */
	public static class DonateProduct extends Product {
		public double payMoney;
		public int entranceType;
		public long entranceId;
		public long userId;
		public List<String> labels;

		public DonateProduct() {}

		public DonateProduct(String name, double payMoney, int entranceType, long entranceId, long userId) {
			this.name = name;
			this.payMoney = payMoney;
			this.entranceType = entranceType;
			this.entranceId = entranceId;
			this.userId = userId;
		}
	}

	/**
	 * Second step of getDonateOrderId. It requests an order id from the donate endpoint.
	 */
	private static void genDonateOrderId(final Map<String, String> cookies, String selbezoToken, final DonateProduct product, final int payChannel, final PayApiListener<GetOrderIdResult> listener) {
		final Map<String, String> cookiesNew = new HashMap<String, String>(cookies);
		cookiesNew.put("selbezoToken", selbezoToken);
		AsyncTask<Void, Void, ApiResponse<GetOrderIdResult>> getOrderId = new AsyncTask<Void, Void, ApiResponse<GetOrderIdResult>>() {
			@Override
			protected ApiResponse<GetOrderIdResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					String path = "/tip/order/genOrderId.html";
					Type t = new TypeToken<ApiResponse<GetOrderIdResult>>() {}.getType();
					Map<String, String> data = new HashMap<String, String>();
					data.put("channelId", String.valueOf(payChannel));
					// Converts to hundredths by rounding to the nearest whole number, with halves
					// going to the even neighbour. For example, 1.5 gives 150, and 0.125 gives
					// 12.5, which becomes 12.
					data.put("payMoney", String.valueOf((int)Math.rint(product.payMoney * 100)));
					data.put("entranceType", String.valueOf(product.entranceType));
					data.put("entranceId", String.valueOf(product.entranceId));
					data.put("userId", String.valueOf(product.userId));
					if (product.labels != null && product.labels.size() > 0) {
						StringBuilder sb = new StringBuilder();
						// Labels are joined with a comma after each one. For example, ["3","7"]
						// becomes "3,7,". tagIds is left out when the list is null or empty.
						for (String label : product.labels) {
							sb.append(label);
							sb.append(",");
						}
						data.put("tagIds", sb.toString());
					}
					// This request goes out through getJson with the data map, while the other
					// order requests use postJson.
					return HttpEngine.getInstance().getJson(path,data, t, cookiesNew);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetOrderIdResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						// Success echoes only the token cookie map, and errors carry no params at
						// all.
						listener.onSuccess(result.getResult(), cookiesNew);
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(), result == null ? "出现错误！" : result.getMsg());
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getOrderId.executeOnExecutor(executor);
		} else {
			getOrderId.execute();
		}
	}

	/**
	 * 获取打赏OrderId
	 * @param cookies
	 * @param product
	 * @param payChannel
	 * @param listener
	 */
	public static void getDonateOrderId(final Map<String, String> cookies, final DonateProduct product, final int payChannel, final PayApiListener<GetOrderIdResult> listener) {
		genToken(cookies, new PayApiListener<PayApi.GenTokenResult>() {
			@Override
			public void onSuccess(GenTokenResult result, Object... params) {
				genDonateOrderId(cookies, result.selbezoToken, product, payChannel, listener);
			}

			@Override
			public void onError(int errorCode, String subErrorMsg, Object... params) {
				// A token failure is forwarded without params, the same as genDonateOrderId's own
				// error path.
				if (listener != null) {
					listener.onError(errorCode, subErrorMsg);
				}
			}

			@Override
			public boolean isCanceled() {
				return listener != null && listener.isCanceled();
			}
		});
	}

	/**
	 * 查询订单状态
	 * @param cookies
	 * @param businessOrderId
	 * @param appId
	 * @param listener
	 * @param userId 消费者Id
	 */
	public static void checkOrder(final Map<String, String> cookies, final String businessOrderId, final String appId, final PayApiListener<CheckOrderResult> listener,
		final long userId,final long ticketEntityId) {
		AsyncTask<Void, Void, ApiResponse<CheckOrderResult>> checkOrder = new AsyncTask<Void, Void, ApiResponse<CheckOrderResult>>() {
			@Override
			protected ApiResponse<CheckOrderResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					String path;
					// appId "15" or "9" routes the status query to the donate endpoint, and every
					// other appId goes to the pay endpoint.
					if ("15".equals(appId) || "9".equals(appId)) { // appId为15和9调用tip的接口.
						path = "/tip/order/orderResult.html";
					} else {
						path = "/pay/order/orderResult.html";
					}
					Type t = new TypeToken<ApiResponse<CheckOrderResult>>() {}.getType();
					Map<String, String> data = new HashMap<String, String>();
					data.put("businessOrderId", businessOrderId);
					return HttpEngine.getInstance().postJson(path,data, t, cookies);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<CheckOrderResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						// A 200 reply without a body is reported as an error with code 0.
						if (result.getResult() == null) {
							listener.onError(0, "出现错误！", cookies, businessOrderId);
							return;
						}
						// Side effects apply only when the order is done (status 100) and names a
						// positive objectType. Type 100 marks the resource paid and broadcasts it.
						// Type 1100 notifies VipApi. Other types only reach the listener.
						if (result.getResult().isDone() && result.getResult().item != null && result.getResult().item.objectType > 0) {
							/*
							类型1100：VIP、类型100：资源
							*/
							switch (result.getResult().item.objectType){
								case 100:
									// 资源已购买
									markPaid(userId, result.getResult().item.objectId, result.getResult().item.objectType);
									notifyResourcePaid(result.getResult().item.objectId, result.getResult().item.objectType, ticketEntityId);
									break;
								case 1100:
									// Vip已经购买
									VipApi.notifyVipPaid(result.getResult().item.objectId, result.getResult().item.objectType);
									break;
							}
						}
						// params are (cookies, businessOrderId) on every path of this task.
						listener.onSuccess(result.getResult(), cookies, businessOrderId);
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(), result == null ? "出现错误！" : result.getMsg(), cookies, businessOrderId);
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			checkOrder.executeOnExecutor(executor);
		} else {
			checkOrder.execute();
		}
	}

	/**
	 * 查询购买状态.
	 * @param cookies
	 * @param ids
	 * @param objectType
	 * @param listener
	 */
	public static void checkPaid(final Map<String, String> cookies, final List<Long> ids, final int objectType, final PayApiListener<CheckPaidResult> listener) {
		AsyncTask<Void, Void, ApiResponse<CheckPaidResult>> checkPaid = new AsyncTask<Void, Void, ApiResponse<CheckPaidResult>>() {
			@Override
			protected ApiResponse<CheckPaidResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					String path = "/pay/user/checkIds.html";
					Type t = new TypeToken<ApiResponse<CheckPaidResult>>() {}.getType();
					Map<String, String> data = new HashMap<String, String>();
					data.put("objectType", String.valueOf(objectType));
					StringBuilder sb = new StringBuilder();
					// Ids are joined with a comma after each one. For example, [5,9] becomes
					// "5,9,", and an empty list sends an empty string.
					for (Long id : ids) {
						sb.append(id);
						sb.append(",");
					}
					data.put("objectIds", sb.toString());
					Log.d("MyWallet", "PayApi checkPaid objectIds:" + data.get("objectIds"));
					ApiResponse<CheckPaidResult> result = HttpEngine.getInstance().postJson(path,data, t, cookies);
					if (result != null && result.getResult() != null) {
						// The reply is given the request's own id list and type, so
						// checkPaidListener can treat every id that is not in result.ids as
						// unpaid.
						result.getResult().checked = ids;
						result.getResult().objectType = objectType;
					}
					Log.d("MyWallet", "PayApi checkPaid onSuccess result:" + (result == null ? null : result.getResult()));
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<CheckPaidResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					if (listener != null) {
						// params (cookies, ids, objectType) line up with the indices that
						// checkPaidListener reads.
						listener.onSuccess(result.getResult(), cookies, ids, objectType);
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(), result == null ? "出现错误！" : result.getMsg(), cookies, ids, objectType);
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			checkPaid.executeOnExecutor(executor);
		} else {
			checkPaid.execute();
		}
	}

	/**
	 * Fetches the one-off token that every purchase and order entry point needs before its real
	 * request. Callers must read it from onSuccess, because nothing is stored here.
	 */
	public static void genToken(final Map<String, String> cookies, final PayApiListener<GenTokenResult> listener) {
		AsyncTask<Void, Void, ApiResponse<GenTokenResult>> genToken = new AsyncTask<Void, Void, ApiResponse<GenTokenResult>>() {
			@Override
			protected ApiResponse<GenTokenResult> doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					String path = "/common/genToken.html";
					Type t = new TypeToken<ApiResponse<GenTokenResult>>() {}.getType();
					ApiResponse<GenTokenResult> result = HttpEngine.getInstance().getJson(path,null, t, cookies);
					Log.d("MyWallet", "PayApi genToken onSuccess result:" + (result == null ? null : result.getResult()));
					if (result != null && result.getResult() != null) {
						// The token is decrypted in the background before delivery, so
						// selbezoToken holds the value the next step puts into its cookie.
						result.getResult().selbezoToken = XorCipher.decrypt(result.getResult().selbezoToken, XorTextUtil.getDecodedText());
					}
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GenTokenResult> result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				// Unlike the other tasks, a 200 reply without a body fails here, so the next step
				// never receives a null token holder.
				if (result != null && result.getCode() == 200 && result.getResult() != null) {
					if (listener != null) {
						listener.onSuccess(result.getResult());
					}
				} else {
					if (listener != null) {
						// No reply, or a code 200 reply without its token, is reported as code 0.
						boolean noToken = result == null || result.getCode() == 200;
						listener.onError(noToken ? 0 : result.getCode(), noToken ? "出现错误！" : result.getMsg());
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			genToken.executeOnExecutor(executor);
		} else {
			genToken.execute();
		}
	}

	/**
	 * Adding is skipped for null and for an observer already present by equals, so each observer
	 * is called once per event.
	 */
	public synchronized static void addObserver(PayApiObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public synchronized static void removeObserver(PayApiObserver observer) {
		if (observer != null) {
			observers.remove(observer);
		}
	}

	/**
	 * Loops over a copy, so an observer may add or remove observers inside its callback. The class
	 * lock stays held meanwhile, and Java locks are reentrant, so that works on the same thread.
	 */
	private synchronized static void dispatchSuccess(PayApiWhich which, PayApiResult result) {
		for (PayApiObserver w : new ArrayList<PayApiObserver>(observers)) {
			w.onPayApiSuccess(which, result);
		}
	}

	private synchronized static void dispatchError(PayApiWhich which, int errorCode, String subErrorMsg) {
		for (PayApiObserver w : new ArrayList<PayApiObserver>(observers)) {
			w.onPayApiError(which, errorCode, subErrorMsg);
		}
	}

	/**
	 * 刷新我的余额
	 * @param cookies
	 */
	public static void refreshBalance(Map<String, String> cookies) {
		// The result goes only to observers through balanceListener; nothing is returned to the
		// caller.
		fetchBalance(cookies, balanceListener);
	}

	/**
	 * 通知已经购买资源
	 */
	public static void notifyResourcePaid(long objectId, int objectType, long ticketEntityId) {
		// Announces a paid resource. When a card was used, it also sends a separate
		// ePayApiCardUsed event.
		ResourcePaidResult result = new ResourcePaidResult();
		result.objectId = objectId;
		result.objectType = objectType;
		result.ticketEntityId = ticketEntityId;
		dispatchSuccess(PayApiWhich.ePayApiResourcePaid, result);
		if (ticketEntityId > 0) {
			notifyCardUsed(ticketEntityId);
		}
	}

	/**
	 * 通知充值并购买
	 * @param userId
	 * @param orderId
	 * @param objectId
	 * @param objectType
	 * @param buyHash
	 */
	public static void notifyChargeAndPay(long userId, String orderId, long objectId, int objectType, int buyHash) {
		// Only announces to observers. It neither changes the paid cache nor makes a request.
		ChargeAndPayResult result = new ChargeAndPayResult();
		result.orderId = orderId;
		result.objectId = objectId;
		result.objectType = objectType;
		result.buyHash = buyHash;
		dispatchSuccess(PayApiWhich.ePayApiChargeAndPay, result);
	}

	/**
	 * 通知卡券已经使用
	 * @param ticketEntityId
	 */
	public static void notifyCardUsed(long ticketEntityId) {
		CardUsedResult result = new CardUsedResult();
		result.ticketEntityId = ticketEntityId;
		dispatchSuccess(PayApiWhich.ePayApiCardUsed, result);
	}

	/**
	 * 通知卡券已经发送
	 * @param ticketEntityId
	 */
	public static void notifyCardSent(long ticketEntityId) {
		CardSentResult result = new CardSentResult();
		result.ticketEntityId = ticketEntityId;
		dispatchSuccess(PayApiWhich.ePayApiCardSent, result);
	}

	/**
	 * Returns the cached status of one id: 2 paid, 3 unpaid, 1 being checked, or 0 when the id was
	 * queued for a batched check. The answer comes from memory only; a 0 means a later
	 * ePayApiCheckPaid broadcast will carry the result.
	 */
	public static int checkStatusAndQueue(long userId, Map<String, String> cookies, long id, int objectType, boolean now) {
		String pending = String.format("%d-pending", objectType);
		String checking = String.format("%d-checking", objectType);
		String paid = String.format("%d-paid", objectType);
		String unpaid = String.format("%d-unpaid", objectType);
		// A different user clears every list of every type, so one user's paid ids never answer
		// for another user.
		if (currentUserId != userId) {
			currentUserId = userId;
			idLists.clear();
		}
		// The first call for a type creates its four lists together. Other code relies on this
		// when it finds one list and assumes the rest exist.
		if (idLists.get(paid) == null) {
			idLists.put(pending, new ArrayList<Long>());
			idLists.put(checking, new ArrayList<Long>());
			idLists.put(paid, new ArrayList<Long>());
			idLists.put(unpaid, new ArrayList<Long>());
		}
		List<Long> pendingIds = idLists.get(pending);
		List<Long> checkingIds = idLists.get(checking);
		List<Long> paidIds = idLists.get(paid);
		List<Long> unpaidIds = idLists.get(unpaid);
		// Checks run in order paid, unpaid, checking. An id sits in at most one of the paid and
		// unpaid lists, because checkPaidListener and updatePaidState remove an id from unpaid
		// when it becomes paid.
		if (paidIds.contains(id)) {
			return 2;
		}
		if (unpaidIds.contains(id)) {
			return 3;
		}
		if (checkingIds.contains(id)) {
			return 1;
		}
		// An id is queued once, however many times it is asked for before the batch is sent.
		if (!pendingIds.contains(id)) {
			pendingIds.add(id);
		}
		// Each call cancels the earlier scheduled batch of the same type and schedules a new one. A
		// burst of calls less than 500 ms apart therefore sends a single request for all the ids
		// queued so far.
		if (pendingRunnable instanceof PendingRunnable && ((PendingRunnable) pendingRunnable).objectType == objectType) {
			handler.removeCallbacks(pendingRunnable);
		}
		pendingRunnable = new PendingRunnable(cookies, objectType);
		// With now set, the batch is sent at once. This empties pending, so the check below posts
		// nothing. For example, queuing id 7 with now=true sends [7] straight away.
		if (now) {
			pendingRunnable.run();
		}
		// The delayed batch is posted only while ids are waiting, so a burst of calls ends in one
		// request 500 ms after the last call.
		if (pendingIds.size() > 0) {
			handler.postDelayed(pendingRunnable, 500);
		}
		return 0;
	}

	/**
	 * Sends the waiting ids of one objectType as a single checkPaid request. It uses the cookie
	 * map of the queueing call that created it.
	 */
	private static class PendingRunnable implements Runnable {
		Map<String, String> cookies;
		int objectType;

		public PendingRunnable(Map<String, String> cookies, int objectType) {
			this.cookies = cookies;
			this.objectType = objectType;
		}
		
		@Override
		public void run() {
			String pending = String.format("%d-pending", objectType);
			String checking = String.format("%d-checking", objectType);
			List<Long> pendingIds = idLists.get(pending);
			List<Long> checkingIds = idLists.get(checking);
			Log.d("MyWallet", "PayApi PendingRunnable run pending size:" + (pendingIds != null ? pendingIds.size() : 0));
			// The list can already be empty, for example when a now call sent it, and then nothing
			// is requested.
			if (pendingIds != null && pendingIds.size() > 0) {
				// The batch is copied before pending is cleared, because the same pending list
				// keeps collecting new ids while this batch is in flight.
				List<Long> toCheck = new ArrayList<Long>(pendingIds);
				pendingIds.clear();
				// Moving the ids to checking makes checkStatusAndQueue return 1 for them until
				// checkPaidListener sorts them into paid or unpaid.
				checkingIds.addAll(toCheck);
				checkPaid(cookies, toCheck, objectType, checkPaidListener);
			}
		}
	}

	/**
	 * Records one id as paid for userId. It returns false, changing nothing, when userId does not
	 * own the cache or the type has no lists yet.
	 */
	public static boolean markPaid(long userId, long id, int objectType) {
		return updatePaidState(userId, id, objectType, true);
	}

	/**
	 * Removes the id from unpaid and, when add is true, adds it to paid once. With add false, an
	 * id that was never paid falls back to unknown, so the next checkStatusAndQueue queues it for
	 * a fresh check.
	 */
	public static boolean updatePaidState(long userId, long id, int objectType, boolean add) {
		if (currentUserId != userId) {
			return false;
		}
		List<Long> paidIds = idLists.get(String.format("%d-paid", objectType));
		List<Long> unpaidIds = idLists.get(String.format("%d-unpaid", objectType));
		if (paidIds != null && unpaidIds != null) {
			if (unpaidIds.contains(id)) {
				// id is a primitive long, which cannot widen to int, so this call resolves to
				// remove(Object) on the boxed value and never to remove by index.
				unpaidIds.remove(id);
			}
			if (add) {
				if (!paidIds.contains(id)) {
					paidIds.add(id);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 道具赠送
	 * @param cookies
	 * @param ticketEntityId
	 * @param userId 送给别人
	 * @param listener
	 */
	public static void giveProp(final Map<String, String> cookies, final long ticketEntityId, final long userId, final PayApiListener listener) {
		// Gives a card to another user. The listener is raw, and success calls onSuccess(null)
		// with no params.
		AsyncTask<Void, Void, ApiResponse> giveProp = new AsyncTask<Void, Void, ApiResponse>() {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}
				try {
					Type t = new TypeToken<ApiResponse>() {
					}.getType();
					Map<String, String> data = new HashMap<String, String>();
					data.put("ticketEntityId",String.valueOf(ticketEntityId));
					data.put("userId",String.valueOf(userId));
					ApiResponse result = HttpEngine.getInstance()
							.postJson("/pay/ticket/propGiven.html", data, t, cookies);
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					// The card-sent broadcast happens even when no listener was given, before the
					// listener check.
					notifyCardSent(ticketEntityId);
					if (listener != null) {
						listener.onSuccess(null);
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(), result == null ? "出现错误！" : result.getMsg());
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			giveProp.executeOnExecutor(executor);
		} else {
			giveProp.execute();
		}
	}

	/**
	 * 道具使用
	 * 
	 * @param cookies
	 * @param ticketEntityId
	 * @param listener
	 */
	public static void consumeProp(final Map<String, String> cookies, final long ticketEntityId, final PayApiListener listener) {
		// Uses a card. On code 200 the ePayApiCardUsed broadcast goes out before the listener is
		// told.
		AsyncTask<Void, Void, ApiResponse> consumeProp = new AsyncTask<Void, Void, ApiResponse>() {
			@Override
			protected ApiResponse doInBackground(Void... params) {
				if (listener != null && listener.isCanceled()) {
					return null;
				}

				try {
					Type t = new TypeToken<ApiResponse>() {}.getType();
					Map<String, String> data = new HashMap<String, String>();
					data.put("ticketEntityId", String.valueOf(ticketEntityId));
					ApiResponse result = HttpEngine.getInstance().postJson("/pay/consume/consumeProp.html", data, t,
							cookies);
					return result;
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse result) {
				if (listener != null && listener.isCanceled()) {
					return;
				}

				if (result != null && result.getCode() == 200) {
					// Like giveProp, observers are notified whether or not a listener was given.
					notifyCardUsed(ticketEntityId);
					if (listener != null) {
						listener.onSuccess(null);
					}
				} else {
					if (listener != null) {
						listener.onError(result == null ? 0 : result.getCode(),
								result == null ? "出现错误！" : result.getMsg());
					}
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			consumeProp.executeOnExecutor(executor);
		} else {
			consumeProp.execute();
		}
	}

	public static class GetGlobalConfigResult implements PayApiResult {
		public String payActivityText;
	}

	public static class GetBalanceResult implements PayApiResult {
		public int balance;
	}

	public static class GetProductListResult implements PayApiResult {
		public List<Product> items;
	}

	public static class Product {
		public int id;
		public String name;
		public int hebi;
		public String descn;
		public String formattedDescn;
		public String formattedTag;
		public String link;

		@Override
		public String toString() {
			return "Product { id:" + id + ", name:" + name + ", hebi:" + hebi
					+ ", descn:" + descn + ", link:" + link + " }";
		}

		/**
		 * 格式化Item
		 */
		public Product format() {
			// Runs only once per product, because formattedDescn stays set afterwards. A descn of
			// the form "#tag#text" is split into the tag and the text. For example, "#hot#Daily
			// pack" gives formattedTag "hot" and formattedDescn "Daily pack".
			if (descn != null && formattedDescn == null) {
				formattedDescn = descn;
				if (descn.startsWith("#")) {
					int index = descn.substring(1).indexOf("#");
					// A descn that starts with '#' but has no second '#' keeps the full text and
					// gets no tag.
					if (index < 0) {
						return this;
					}
					// index counted from position 1, so adding 1 makes it point at the second '#'
					// in the full string. The slice before it becomes the tag, with '#' removed,
					// and everything after it becomes the text.
					index++;
					formattedTag = descn.substring(0, index).replace("#", "");
					formattedDescn = descn.substring(index + 1);
				}
			}
			return this;
		}
	}

	public static class GetConsumeHistoryResult implements PayApiResult {
		public int pageIndex;
		public int queryType;
		public Items items;

		public static class Items {
			public int total;
			public List<ConsumeRecord> list;
		}

		/**
		 * A page shorter than 20 rows is taken as the last page. A full page of exactly 20, or
		 * missing items, reports that more data may exist.
		 */
		public boolean noMoreData() {
			return items != null && items.list != null && items.list.size() < 20;
		}

		@Override
		public String toString() {
			return "GetConsumeHistoryResult { queryType:" + queryType
					+ ", pageIndex:" + pageIndex + ", items total:"
					+ (items == null ? 0 : items.total) + ", items list size:"
					+ (items != null && items.list != null ? items.list.size() : 0) + " }";
		}
	}

	public static class GetChargeHistoryResult implements PayApiResult {
		public int pageIndex;
		public int queryType;
		public Items items;

		public static class Items {
			public int total;
			public List<ChargeRecord> list;
		}

		public boolean noMoreData() {
			return items != null && items.list != null && items.list.size() < 20;
		}

		@Override
		public String toString() {
			return "GetChargeHistoryResult { queryType:" + queryType
					+ ", pageIndex:" + pageIndex + ", items total:"
					+ (items == null ? 0 : items.total) + ", items list size:"
					+ (items != null && items.list != null ? items.list.size() : 0) + " }";
		}
	}

	public static class GetPendingOrdersResult extends GetChargeHistoryResult {
	}

	public static class ConsumeRecord extends Record {
	}

	public static class ChargeRecord extends Record {
	}

	/**
	 * Shared row shape for consume and charge history. The unit of amount is not converted
	 * anywhere in this class.
	 */
	public static class Record {
		/*
		 * 用户标识 uid, 充值渠道标识 channelId, 订单金额 amount, 创建时间 orderTime,
		 * 商品名 productName, 订单状态 status, 状态描述 statusDesc,
		 * 充值商品标识 businessId, 渠道商 channelName, 币种 currency, mark
		 */
		public String uid;
		public int channelId;
		public double amount;
		public long orderTime;
		public String productName;
		public int status;
		public String statusDesc;
		public int businessId;
		public String channelName;
		public int currency;
		public String mark;
		public String businessOrderId;
	}

	public static class PaidResource {
		public PayProp payProp;
		public PaidObject paidObject;

		@Override
		public String toString() {
			// Prints 0 or an empty description for missing parts, so logging a partly parsed
			// record never fails.
			return "PaidResource { payProp id:" + (payProp == null ? 0 : payProp.id)
					+ ", payProp status:" + (payProp == null ? 0 : payProp.status)
					+ ", paidObject id:" + (paidObject == null ? 0 : paidObject.getId())
					+ ", paidObject desc:" + (paidObject == null ? "" : paidObject.getBriefDesc()) + " }";
		}

		public static class PayProp {
			public int id;
			public int userId;
			public int objectType;
			public long objectId;
			public int subObjectType;
			public int status;
			public int isDelete;
			public String descn;
			public long createTime;
		}

		public static class PaidObject extends ResourceDetailEntity {}
	}

	public static class GetResourceHistoryResult implements PayApiResult {
		public List<PaidResource> items;
		public int pageIndex;
		public int baseTypeId;

		/**
		 * Same last-page rule as the history results, applied directly to the items list with a
		 * page size of 20.
		 */
		public boolean noMoreData() {
			return items != null && items.size() < 20;
		}

		@Override
		public String toString() {
			return "GetResourceHistoryResult { item size:" + (items == null ? 0 : items.size())
					+ ", pageIndex:" + pageIndex
					+ ", baseTypeId:" + baseTypeId + " }";
		}
	}

	/**
	 * Broadcast payload built by notifyResourcePaid. ticketEntityId is 0 or below when no card was
	 * used.
	 */
	public static class ResourcePaidResult implements PayApiResult {
		public long objectId;
		public int objectType;
		public long ticketEntityId;
	}

	public static class BuyResourceResult implements PayApiResult {
		public String businessOrderId;
	}

	/**
	 * Sharing CheckOrderResult's shape lets a consumeVip reply be read with isDone and isPaid like
	 * an order query.
	 */
	public static class BuyVipResult extends CheckOrderResult {}

	public static class GetOrderIdResult implements PayApiResult {
		public String businessOrderId;
	}

	public static class CheckOrderResult implements PayApiResult {
		public static class Item {
			public int currency; // 币种
			public long chDealTime; // 交易完成时间
			public String descn;
			public String duration;
			public int status; // 订单状态
			public String businessOrderId;
			public String channelName;
			public int objectType;
			public long objectId;
			public long expire;
		}

		/**
		 * 是否完成.
		 */
		public boolean isDone() {
			// checkOrder applies its cache and broadcast side effects only when this is true,
			// which means item.status is 100.
			return item != null && item.status == 100;
		}

		/**
		 * 是否支付成功.
		 */
		public boolean isPaid() {
			// Status 2 or 4 counts as paid. It is a separate test from isDone, and checkOrder does
			// not use it.
			return item != null && (item.status == 2 || item.status == 4);
		}

		public Item item;

		@Override
		public String toString() {
			return "CheckOrderResult { descn:" + (item == null ? null : item.descn)
					+ ", orderId:" + (item == null ? null : item.businessOrderId)
					+ ", status:" + (item == null ? null : item.status)
					+ ", duration:" + (item == null ? null : item.duration)
					+ ", expire:" + (item == null ? null : item.expire) + " }";
		}
	}

	public static class CheckPaidResult implements PayApiResult {
		/**
		 * Ids the server reports as paid, which may be fewer than the ids checked.
		 */
		public List<Long> ids;

		/**
		 * 本次查询的id列表
		 */
		public List<Long> checked;
		/**
		 * Set on the client from the request, not from the reply.
		 */
		public int objectType;

		@Override
		public String toString() {
			return "CheckPaidResult { checked size:" + (checked == null ? 0 : checked.size())
					+ ", paid size:" + (ids != null ? ids.size() : 0)
					+ ", objectType:" + objectType + " }";
		}
	}

	public static class GenTokenResult implements PayApiResult {
		/**
		 * After genToken, this holds the decrypted value that the purchase steps send as a cookie.
		 */
		public String selbezoToken;

		@Override
		public String toString() {
			// 不输出token本身
			return "GenTokenResult { selbezoToken:" + (selbezoToken == null ? null : "***") + " }";
		}
	}

	/**
	 * Broadcast payload built only by notifyChargeAndPay, holding the caller's values as given.
	 */
	public static class ChargeAndPayResult implements PayApiResult {
		public String orderId;
		public long objectId;
		public int objectType;
		public int buyHash;
	}

	/**
	 * Broadcast payload for ePayApiCardUsed, sent by notifyCardUsed after a resource, VIP or prop
	 * consumes a card.
	 */
	public static class CardUsedResult implements PayApiResult {
		public long ticketEntityId;
	}

	/**
	 * Broadcast payload for ePayApiCardSent, sent after giveProp succeeds.
	 */
	public static class CardSentResult implements PayApiResult {
		public long ticketEntityId;
	}
}
