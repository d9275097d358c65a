/*
 * Wraps VIP and pay endpoints in static methods that each run one HTTP call on an AsyncTask and
 * report back through a VipApiListener, plus a small static observer registry for VIP events. Each
 * request method builds its path, asks HttpEngine for a JSON response described by a Gson
 * TypeToken on a background thread, then on the UI thread checks cancellation and the response
 * code before calling onSuccess or onError. The observer list is shared static state guarded by
 * the class lock; notifyVipPaid and notifyVipStateChanged push events to it synchronously and make
 * no request. Request results go only to their listener and never reach observers.
 */
package com.selbezo.netapi;

import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.entity.loginentity.Medal;
import com.selbezo.model.entity.vip.ApiUserVipInfo;
import com.selbezo.model.entity.vip.ApiVipCardDetailsItem;
import com.selbezo.model.entity.vip.ApiVipCardListItem;
import com.selbezo.model.entity.vip.ApiVipInfo;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class VipApi {

	// observers
	public enum VipApiWhich {
		/**
		 * Sent by notifyVipPaid with a VipPaidResult carrying the paid object's id and type.
		 */
		eVipApiVipPaid,
		/**
		 * Sent by notifyVipStateChanged with a null result, so observers must not dereference the
		 * result for this event.
		 */
		eVipApiVipStateChanged
	}

	/**
	 * Marker type that lets listeners and observers share one bound for every result class below.
	 */
	public static interface VipApiResult {
	}

	public static interface VipApiListener<T extends VipApiResult> {
		/**
		 * Checked twice per request, before the network call and again before any callback, so
		 * returning true at either point suppresses both onSuccess and onError.
		 */
		public boolean isCanceled();
		/**
		 * Runs on the UI thread from onPostExecute; every request method here passes its cookies
		 * map as the single reqParams entry, and result is whatever the response held, which may
		 * be null.
		 */
		public void onSuccess(T result, Object... reqParams);
		/**
		 * Receives code 0 and a fixed fallback message when no response came back (exception or
		 * early cancel); otherwise the server's non-200 code and message.
		 */
		public void onError(int errorCode, String errorMsg, Object... reqParams);
	}

	public static interface VipApiObserver {
		public void onVipApiSuccess(VipApiWhich which, VipApiResult result);
		public void onVipApiError(VipApiWhich which, int errorCode, String errorMsg);
	}

	/**
	 * Shared pool from ExecutorEngine, used on API 11 and up so these tasks run on it rather than
	 * AsyncTask's default executor.
	 */
	private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();

	/**
	 * Only touched inside the synchronized static methods, so the class lock guards all access.
	 */
	private static List<VipApiObserver> observers = new ArrayList<VipApiObserver>();

	public static synchronized void addObserver(VipApiObserver obs) {
		// Null is ignored and an observer already present, by equals, is not added twice, so each
		// observer gets an event at most once.
		if (obs == null || observers.contains(obs)) {
			return;
		}
		observers.add(obs);
	}

	public static synchronized void removeObserver(VipApiObserver obs) {
		if (obs != null) {
			// Removes one occurrence; since addObserver blocks duplicates, that is the only one.
			observers.remove(obs);
		}
	}

	/**
	 * Runs under the class lock over a copy of the list, so a callback that calls addObserver or
	 * removeObserver on the same thread takes effect from the next event. Observers
	 * run on the calling thread, not the UI thread.
	 */
	private static synchronized void notifyObservers(VipApiWhich which, VipApiResult result) {
		for (VipApiObserver obs : new ArrayList<VipApiObserver>(observers)) {
			// An exception thrown by one observer leaves the loop, so observers after it miss that
			// event.
			obs.onVipApiSuccess(which, result);
		}
	}



	/**
	 * One gift pack as described by the server; field names must match the JSON keys for the typed
	 * response to fill them.
	 */
	public static class PackageInfo {
		public String packUserId;
		public String packName;
		public List<ApiVipCardListItem> tickets;
		public List<Medal> medals;
	}

	public static class GetPackageListResult implements VipApiResult {
		public List<PackageInfo> items;
	}

	/**
	 * 获取礼包列表
	 * @param cookies
	 * @param listener
	 */
	public static void getPackageList(final Map<String,String> cookies,final VipApiListener<GetPackageListResult> listener) {
		// Background step fetches, UI step dispatches; the listener and cookies are captured final
		// so both steps see the same values.
		final AsyncTask<Void, Void, ApiResponse<GetPackageListResult>> task = new AsyncTask<Void, Void, ApiResponse<GetPackageListResult>>() {

			@Override
			protected ApiResponse<GetPackageListResult> doInBackground(Void... voids) {
				// Skips the network call when the caller has already cancelled; the null return
				// then reaches onPostExecute, which checks cancellation again.
				if (listener!=null && listener.isCanceled()) return null; 
				try {
					// The anonymous TypeToken subclass keeps the full generic type
					// ApiResponse<GetPackageListResult>, which erasure would otherwise lose.
					Type type = new TypeToken<ApiResponse<GetPackageListResult>>(){}.getType();
					// GET with no query params; the cast is unchecked and relies on HttpEngine
					// building the type it was given.
					return (ApiResponse<GetPackageListResult>) HttpEngine.getInstance().getJson(
							"/pay/pack/packList--.html" , null, type,cookies);
				} catch (Exception e) {
					// Any failure is swallowed and turned into a null response, which becomes
					// onError with code 0.
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetPackageListResult> response) {
				// Second cancellation check on the UI thread covers a cancel that happened while
				// the request was running.
				if (listener!=null && listener.isCanceled()) return; 
				// Only code 200 counts as success; any other code, including other 2xx values,
				// goes to onError with the server message.
				if (response != null && response.getCode() == 200) {
					if (listener!=null) listener.onSuccess(response.getResult() , cookies);
				} else {
					if (listener!=null) listener.onError(response==null?0:response.getCode(), response==null?"出现错误！":response.getMsg(),cookies);
				}
			}
		};
		// executeOnExecutor is only available from Honeycomb, so older devices fall back to plain
		// execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor);
		} else {
			task.execute();
		}
	}

	public static class MarkPackagesResult implements VipApiResult {
	}

	/**
	 * 标记礼包已读
	 * @param cookies
	 * @param packUserIds
	 * @param listener
	 */
	public static void markPackagesRead(final Map<String,String> cookies, final List<String> packUserIds,final VipApiListener<MarkPackagesResult> listener) {
		// Sends a read mark for the given pack ids in one POST.
		final AsyncTask<Void, Void, ApiResponse<MarkPackagesResult>> task = new AsyncTask<Void, Void, ApiResponse<MarkPackagesResult>>() {

			@Override
			protected ApiResponse<MarkPackagesResult> doInBackground(Void... voids) {
				if (listener!=null && listener.isCanceled()) return null; 
				try {
					Map<String,String> params = new HashMap<String,String>();
					StringBuilder sb = new StringBuilder();
					// Joins ids with a trailing comma, e.g. ["a","b"] becomes "a,b,"; an empty
					// list sends "" and a null list throws, which the catch turns into onError
					// with code 0. The list is read on the background thread, so callers should
					// not change it meanwhile.
					for (String packUserId : packUserIds) {
						sb.append(packUserId).append(",");
					}
					params.put("packUserIds", sb.toString());
					Type type = new TypeToken<ApiResponse<MarkPackagesResult>>(){}.getType();
					// POST rather than GET, with the joined ids as the only form parameter.
					return (ApiResponse<MarkPackagesResult>) HttpEngine.getInstance().postJson(
							"/pay/pack/packMarkRead.do" , params, type,cookies);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<MarkPackagesResult> response) {
				if (listener!=null && listener.isCanceled()) return; 
				if (response != null && response.getCode() == 200) {
					if (listener!=null) listener.onSuccess(response.getResult() , cookies);
				} else {
					if (listener!=null) listener.onError(response==null?0:response.getCode(), response==null?"出现错误！":response.getMsg(),cookies);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor);
		} else {
			task.execute();
		}
	}



	/**
	 * Extends PayApi.Product with VIP fields; the inherited id, name, hebi, descn and link are
	 * what toString prints, so the VIP-only fields do not appear there.
	 */
	public static class VipProduct extends PayApi.Product {
		public int objectType;
		public int subObjectType;
		public String title;
		public int discount;
		public String coverImage;
		public String briefDesc;
		public String explain;

		@Override
		public String toString() {
			return "Product { id:"+id+", name:"+name+", hebi:"+hebi+", descn:"+descn+", link:"+link+" }";
		}

		@Override
		public VipProduct format() {
			if (briefDesc==null) return this;
			// Makes the call idempotent: once formattedDescn is set, whether here or elsewhere,
			// later calls change nothing.
			if (formattedDescn!=null) return this;
			formattedDescn = briefDesc;
			// a leading "#tag#" is split off into formattedTag
			_checkDescn:
			{
				if (briefDesc.startsWith("#")==false) break _checkDescn;
				// pos is counted from the second character, so pos+1 is the index of the closing
				// "#" in briefDesc and pos+2 the start of the text after it.
				int pos = briefDesc.substring(1).indexOf("#");
				if (pos<0) break _checkDescn;
				formattedTag = briefDesc.substring(0, pos+1).replace("#", "");
				formattedDescn = briefDesc.substring(pos+1+1);
			}
			return this;
		}
	}

	/**
	 * The field name must match the JSON key for the typed response to fill it.
	 */
	public static class GetVipProductsResult implements VipApiResult {
		public List<VipProduct> apiVipPropsInfoList;
	}

	/**
	 * 获取VIP产品(商品)列表
	 * 
	 * @param cookies
	 * @param shelfType
	 * @param listener
	 */
	public static void getVipProducts(final Map<String, String> cookies, final int shelfType,
			final VipApiListener<GetVipProductsResult> listener) {
		final AsyncTask<Void, Void, ApiResponse<GetVipProductsResult>> task = new AsyncTask<Void, Void, ApiResponse<GetVipProductsResult>>() {

			@Override
			protected ApiResponse<GetVipProductsResult> doInBackground(Void... voids) {
				if (listener != null && listener.isCanceled())
					return null;
				try {
					Type type = new TypeToken<ApiResponse<GetVipProductsResult>>() {
					}.getType();
					// shelfType goes into the path, e.g. 2 requests "/vip/getVipProps-2.html".
					return (ApiResponse<GetVipProductsResult>) HttpEngine.getInstance().getJson(
							String.format("/vip/getVipProps-%d.html", shelfType), null, type, cookies);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetVipProductsResult> response) {
				if (listener != null && listener.isCanceled())
					return;
				if (response != null && response.getCode() == 200) {
					if (listener != null)
						listener.onSuccess(response.getResult(), cookies);
				} else {
					if (listener != null)
						listener.onError(response == null ? 0 : response.getCode(),
								response == null ? "出现错误！" : response.getMsg(), cookies);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor);
		} else {
			task.execute();
		}
	}

	public static class GetVipUserPrivilegeInfoResult implements VipApiResult{
		public List<ApiUserVipInfo> apiUserVipInfoList;
	}
	/**
	 * 获取用户vip特权信息List
	 * @param cookies
	 * @param listener
	 */
	public static void getVipUserPrivilegeInfo(final Map<String, String> cookies,
			 final VipApiListener<GetVipUserPrivilegeInfoResult> listener) {
		final AsyncTask<Void, Void, ApiResponse<GetVipUserPrivilegeInfoResult>> task = new AsyncTask<Void, Void, ApiResponse<GetVipUserPrivilegeInfoResult>>() {

			@Override
			protected ApiResponse<GetVipUserPrivilegeInfoResult> doInBackground(Void... voids) {
				if (listener != null && listener.isCanceled())
					return null;
				try {
					Type type = new TypeToken<ApiResponse<GetVipUserPrivilegeInfoResult>>() {
					}.getType();
					// The format string has no placeholders, so String.format returns the path
					// unchanged.
					return (ApiResponse<GetVipUserPrivilegeInfoResult>) HttpEngine.getInstance().getJson(
							String.format("/vip/getUserVipInfo"), null, type, cookies);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetVipUserPrivilegeInfoResult> response) {
				if (listener != null && listener.isCanceled())
					return;
				if (response != null && response.getCode() == 200) {
					if (listener != null)
						listener.onSuccess(response.getResult(), cookies);
				} else {
					if (listener != null)
						listener.onError(response == null ? 0 : response.getCode(),
								response == null ? "出现错误！" : response.getMsg(), cookies);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor);
		} else {
			task.execute();
		}
	}
	public static class GetVipExpiredRemindMsgResult implements VipApiResult{
		public String permRemainDateMsg;
	}
	/**
	 * 获取vip到期提醒
	 * @param cookies
	 * @param listener
	 */
	public static void getVipExpiredRemindMsg(final Map<String, String> cookies,
			 final VipApiListener<GetVipExpiredRemindMsgResult> listener) {
		final AsyncTask<Void, Void, ApiResponse<GetVipExpiredRemindMsgResult>> task = new AsyncTask<Void, Void, ApiResponse<GetVipExpiredRemindMsgResult>>() {

			@Override
			protected ApiResponse<GetVipExpiredRemindMsgResult> doInBackground(Void... voids) {
				if (listener != null && listener.isCanceled())
					return null;
				try {
					Type type = new TypeToken<ApiResponse<GetVipExpiredRemindMsgResult>>() {
					}.getType();
					// Same flow as the other fetches; the result carries only the server's
					// reminder text.
					return (ApiResponse<GetVipExpiredRemindMsgResult>) HttpEngine.getInstance().getJson(
							String.format("/vip/getRemainDate"), null, type, cookies);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetVipExpiredRemindMsgResult> response) {
				if (listener != null && listener.isCanceled())
					return;
				if (response != null && response.getCode() == 200) {
					if (listener != null)
						listener.onSuccess(response.getResult(), cookies);
				} else {
					if (listener != null)
						listener.onError(response == null ? 0 : response.getCode(),
								response == null ? "出现错误！" : response.getMsg(), cookies);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor);
		} else {
			task.execute();
		}
	}
	public static class GetVipPrivilegeListSituationOneResult implements VipApiResult{
		public List<ApiUserVipInfo> apiUserVipInfoList;
		public List<ApiVipInfo> apiVipInfoList;
	}
	/**
	 * 获取vip特权信息列表 - 情况1
	 * @param cookies
	 * @param listener
	 */
	public static void getVipPrivilegeListSituationOne(final Map<String, String> cookies,
			 final VipApiListener<GetVipPrivilegeListSituationOneResult> listener) {
		final AsyncTask<Void, Void, ApiResponse<GetVipPrivilegeListSituationOneResult>> task = new AsyncTask<Void, Void, ApiResponse<GetVipPrivilegeListSituationOneResult>>() {

			@Override
			protected ApiResponse<GetVipPrivilegeListSituationOneResult> doInBackground(Void... voids) {
				if (listener != null && listener.isCanceled())
					return null;
				try {
					Type type = new TypeToken<ApiResponse<GetVipPrivilegeListSituationOneResult>>() {
					}.getType();
					// Returns both the user's VIP records and the general VIP list in one
					// response.
					return (ApiResponse<GetVipPrivilegeListSituationOneResult>) HttpEngine.getInstance().getJson(
							String.format("/vip/getVipInfo"), null, type, cookies);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetVipPrivilegeListSituationOneResult> response) {
				if (listener != null && listener.isCanceled())
					return;
				if (response != null && response.getCode() == 200) {
					if (listener != null)
						listener.onSuccess(response.getResult(), cookies);
				} else {
					if (listener != null)
						listener.onError(response == null ? 0 : response.getCode(),
								response == null ? "出现错误！" : response.getMsg(), cookies);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor);
		} else {
			task.execute();
		}
	}
	public static class GetVipPrivilegeListSituationTwoResult implements VipApiResult{
		public List<ApiVipInfo> apiVipInfoList;
		public String vipSimpleTitle;
	}
	/**
	 * 获取vip特权信息列表 - 情况2
	 * @param cookies
	 * @param listener
	 */
	public static void getVipPrivilegeListSituationTwo(final Map<String, String> cookies,
			 final VipApiListener<GetVipPrivilegeListSituationTwoResult> listener) {
		final AsyncTask<Void, Void, ApiResponse<GetVipPrivilegeListSituationTwoResult>> task = new AsyncTask<Void, Void, ApiResponse<GetVipPrivilegeListSituationTwoResult>>() {

			@Override
			protected ApiResponse<GetVipPrivilegeListSituationTwoResult> doInBackground(Void... voids) {
				if (listener != null && listener.isCanceled())
					return null;
				try {
					Type type = new TypeToken<ApiResponse<GetVipPrivilegeListSituationTwoResult>>() {
					}.getType();
					// Returns the general VIP list with a short title and no user records.
					return (ApiResponse<GetVipPrivilegeListSituationTwoResult>) HttpEngine.getInstance().getJson(
							String.format("/vip/getVipInfo4Sample"), null, type, cookies);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetVipPrivilegeListSituationTwoResult> response) {
				if (listener != null && listener.isCanceled())
					return;
				if (response != null && response.getCode() == 200) {
					if (listener != null)
						listener.onSuccess(response.getResult(), cookies);
				} else {
					if (listener != null)
						listener.onError(response == null ? 0 : response.getCode(),
								response == null ? "出现错误！" : response.getMsg(), cookies);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor);
		} else {
			task.execute();
		}
	}
	/**
	 * Serializable so the result can go through Java serialization, which GetPackageListResult
	 * does not support.
	 */
	public static class GetCardListResult implements VipApiResult, Serializable{
		public List<ApiVipCardListItem> items;
	}
	/**
	 * 获取卡片列表
	 * @param cookies
	 * @param typeId
	 * @param subTypeId
	 * @param status
	 * @param listener
	 */
	public static void getCardList(final Map<String, String> cookies, final int typeId,final int subTypeId,final int status,
			 final VipApiListener<GetCardListResult> listener) {
		final AsyncTask<Void, Void, ApiResponse<GetCardListResult>> task = new AsyncTask<Void, Void, ApiResponse<GetCardListResult>>() {

			@Override
			protected ApiResponse<GetCardListResult> doInBackground(Void... voids) {
				if (listener != null && listener.isCanceled())
					return null;
				try {
					Type type = new TypeToken<ApiResponse<GetCardListResult>>() {
					}.getType();
					// Three ids become path segments, e.g. typeId 1, subTypeId 0, status 2 give
					// "/pay/ticket/propList-1-0-2--.html".
					String url = String.format("/pay/ticket/propList-%d-%d-%d--.html", typeId,subTypeId,status);
					return (ApiResponse<GetCardListResult>) HttpEngine.getInstance().getJson(
							url, null, type, cookies);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetCardListResult> response) {
				if (listener != null && listener.isCanceled())
					return;
				if (response != null && response.getCode() == 200) {
					if (listener != null)
						listener.onSuccess(response.getResult(), cookies);
				} else {
					if (listener != null)
						listener.onError(response == null ? 0 : response.getCode(),
								response == null ? "出现错误！" : response.getMsg(), cookies);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor);
		} else {
			task.execute();
		}
	}
	public static class GetCardDetailsResult implements VipApiResult, Serializable{
		public List<ApiVipCardDetailsItem> items;
	}
	/**
	 * 获取卡片详细
	 * @param cookies
	 * @param typeId
	 * @param subTypeId
	 * @param ticketTypeId
	 * @param status
	 * @param pageIndex  页码，1,2，3.....
	 * @param listener
	 */
	public static void getCardDetails(final Map<String, String> cookies, final int typeId,final int subTypeId,final int ticketTypeId,final int status,final int pageIndex,
			 final VipApiListener<GetCardDetailsResult> listener) {
		final AsyncTask<Void, Void, ApiResponse<GetCardDetailsResult>> task = new AsyncTask<Void, Void, ApiResponse<GetCardDetailsResult>>() {

			@Override
			protected ApiResponse<GetCardDetailsResult> doInBackground(Void... voids) {
				if (listener != null && listener.isCanceled())
					return null;
				try {
					// The URL built below puts pageIndex, counted from 1, before the size; e.g. 1,
					// 0, 3, 2, 1 give "/pay/ticket/propDetail-1-0-3-2-1-20.html".
					Type type = new TypeToken<ApiResponse<GetCardDetailsResult>>() {
					}.getType();
					// page size is fixed at 20
					String url = String.format("/pay/ticket/propDetail-%d-%d-%d-%d-%d-20.html", typeId, subTypeId, ticketTypeId, status, pageIndex);
					return (ApiResponse<GetCardDetailsResult>) HttpEngine.getInstance().getJson(
							url, null, type, cookies);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ApiResponse<GetCardDetailsResult> response) {
				if (listener != null && listener.isCanceled())
					return;
				if (response != null && response.getCode() == 200) {
					if (listener != null)
						listener.onSuccess(response.getResult(), cookies);
				} else {
					if (listener != null)
						listener.onError(response == null ? 0 : response.getCode(),
								response == null ? "出现错误！" : response.getMsg(), cookies);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(executor);
		} else {
			task.execute();
		}
	}


	/**
	 * Payload of eVipApiVipPaid; only notifyVipPaid creates it.
	 */
	public static class VipPaidResult implements VipApiResult {
		public long objectId;
		public int objectType;
	}

	/**
	 * Broadcasts on the caller's thread and makes no request, so observers doing UI work need the
	 * caller to be on the UI thread.
	 */
	public static void notifyVipPaid(long objectId, int objectType) {
		VipPaidResult result = new VipPaidResult();
		result.objectId = objectId;
		result.objectType = objectType;
		notifyObservers(VipApiWhich.eVipApiVipPaid, result);
	}

	/**
	 * Sends a null result; observers tell this event apart only by the which value.
	 */
	public static void notifyVipStateChanged() {
		notifyObservers(VipApiWhich.eVipApiVipStateChanged, null);
	}

}
