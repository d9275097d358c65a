/*
 * Sends the reward (tip) requests of ApiClient in the background and reports each outcome only
 * through a ResultCallback. Most methods build an anonymous AsyncTask. Its doInBackground builds a
 * path from the arguments and asks the HttpEngine singleton for a JSON response, parsed through a
 * Gson TypeToken. Its onPostExecute sends a null result or any code other than 200 to onError and
 * everything else to onSuccess. getTipTags instead fetches a raw string on the ExecutorEngine
 * pool, and applyPick chains a PayApi token request before submitPick posts. The callback's isDone
 * flag is the only cancellation signal and is read before each request and again before any
 * delivery.
 */
package com.selbezo.netapi.impl;

import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.entity.reward.CanBeRewardResult;
import com.selbezo.model.entity.reward.RewardAccountResult;
import com.selbezo.model.entity.reward.RewardDetailMonthResult;
import com.selbezo.model.entity.reward.RewardDetailResult;
import com.selbezo.model.entity.reward.RewardExtractDetailResult;
import com.selbezo.model.entity.reward.RewardExtractRecordResult;
import com.selbezo.model.entity.reward.RewardExtractSuccessResult;
import com.selbezo.model.entity.reward.RewardRankResult;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.PayApi;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.netapi.response.ResultCallback;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 打赏相关WebApi
 */
public class RewardApi extends ApiClient {
  /**
   * Fetched once when the class loads and shared by every AsyncTask below on API 11 and later, so
   * those requests run on the engine's pool rather than on AsyncTask's default executor;
   * getTipTags asks ExecutorEngine for its executor again instead of reading this field.
   */
  private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();

  /**
   * 获取可被打赏的mcid
   * 
   * @param params
   * @param userId
   * @param callback
   */
  @Override
  public void getCanBeReward(Map<String, String> params, long userId,
      ResultCallback<CanBeRewardResult> callback) {
    // doInBackground runs off the main thread and onPostExecute runs on the main thread, so for
    // these tasks the callback is always invoked on the main thread.
    AsyncTask<Void, Void, ApiResponse<CanBeRewardResult>> task =
        new AsyncTask<Void, Void, ApiResponse<CanBeRewardResult>>() {
          @Override
          protected ApiResponse<CanBeRewardResult> doInBackground(Void... params) {
            // Delegates to doRequest; a null return covers both an already-done callback and a
            // failed request, and handleResult tells them apart only by rechecking isDone.
            return doRequest();
          }

          @Override
          protected void onPostExecute(ApiResponse<CanBeRewardResult> result) {
            handleResult(result);
          }

          protected ApiResponse<CanBeRewardResult> doRequest() {
            // Skips the network entirely when the caller has already marked the callback done; the
            // null then flows into handleResult, which sees isDone again and stays silent.
            if (callback != null && callback.isDone()) {
              return null;
            }

            try {
              // The anonymous TypeToken subclass keeps the generic argument CanBeRewardResult,
              // which erasure would otherwise drop, so the JSON can be parsed into the typed
              // ApiResponse.
              Type type = new TypeToken<ApiResponse<CanBeRewardResult>>() {}.getType();
              // userId fills the single placeholder, e.g. 42 gives /tip/user/userTip-42.html; the
              // second argument is null and params is passed through unchanged as the last one.
              return HttpEngine.getInstance().getJson(
                  String.format("/tip/user/userTip-%d.html", userId), null, type, params);

            } catch (Exception e) {
              // Any exception, parse errors included, is printed and turned into a null return,
              // which handleResult reports as error code 0 with the generic message.
              e.printStackTrace();
            }

            return null;
          }

          // Called only from onPostExecute, so it runs on the main thread; each request ends in at
          // most one of onError or onSuccess.
          protected void handleResult(ApiResponse<CanBeRewardResult> result) {
            // Rechecked here because the callback may have been marked done while the request was
            // in flight; in that case neither onError nor onSuccess fires.
            if (callback != null && callback.isDone()) {
              return;
            }

            // Null and non-200 share one branch: null yields code 0 with the fixed generic
            // message, while a non-200 response forwards its own code and msg, e.g. code 500 with
            // the server's text.
            if (result == null || result.getCode() != 200) {
              if (callback != null) {
                int errorCode = result == null ? 0 : result.getCode();
                String errorMsg = result == null ? "出现错误！" : result.getMsg();
                callback.onError(errorCode, errorMsg);
              }
            } else {
              if (callback != null) {
                // Unlike most methods here, this one unwraps the response and hands only
                // getResult() to the callback, matching its ResultCallback<CanBeRewardResult>
                // type.
                callback.onSuccess(result.getResult());
              }
            }
          }
        };

    // executeOnExecutor exists only from API level 11; older platforms fall back to execute, which
    // uses AsyncTask's own default executor instead of the shared one.
    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }

  /**
   * 获取我的打赏信息
   *
   * @param params
   * @param endTime
   * @param callback
   */
  @Override
  public void getMyTips(Map<String, String> params, final long endTime,
      ResultCallback<CanBeRewardResult> callback) {
    // Same task shape as getCanBeReward, but the path carries no id and the optional endTime goes
    // into the second map argument of getJson.
    AsyncTask<Void, Void, ApiResponse<CanBeRewardResult>> task =
        new AsyncTask<Void, Void, ApiResponse<CanBeRewardResult>>() {
          @Override
          protected ApiResponse<CanBeRewardResult> doInBackground(Void... params) {
            return doRequest();
          }

          @Override
          protected void onPostExecute(ApiResponse<CanBeRewardResult> result) {
            handleResult(result);
          }

          protected ApiResponse<CanBeRewardResult> doRequest() {
            if (callback != null && callback.isDone()) {
              return null;
            }

            try {
              Type type = new TypeToken<ApiResponse<CanBeRewardResult>>() {}.getType();
              Map<String, String> endTimeP = null;
              // Only a positive endTime is sent: 0 or a negative value leaves the map null, while
              // 1500 produces {endTime=1500} with the number as a decimal string.
              if (endTime > 0) {
                endTimeP = new HashMap<String, String>();
                endTimeP.put("endTime", String.valueOf(endTime));
              }
              // This format string has no placeholders, so the path is used exactly as written.
              return HttpEngine.getInstance().getJson(String.format("/tip/user/myTip.html"),
                  endTimeP, type, params);

            } catch (Exception e) {
              e.printStackTrace();
            }

            return null;
          }

          protected void handleResult(ApiResponse<CanBeRewardResult> result) {
            if (callback != null && callback.isDone()) {
              return;
            }

            if (result == null || result.getCode() != 200) {
              if (callback != null) {
                int errorCode = result == null ? 0 : result.getCode();
                String errorMsg = result == null ? "出现错误！" : result.getMsg();
                callback.onError(errorCode, errorMsg);
              }
            } else {
              if (callback != null) {
                // As in getCanBeReward, only the unwrapped result reaches the callback, not the
                // code or msg.
                callback.onSuccess(result.getResult());
              }
            }
          }
        };

    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }

  /**
   * 获取打赏配置
   * 
   * @param params
   * @param callback
   */
  @Override
  public void getTipTags(Map<String, String> params, ResultCallback<String> callback) {
    // Runs as a plain Runnable on the engine's executor rather than an AsyncTask, so onSuccess and
    // onError are called on that worker thread, not the main thread; callers that update views
    // must switch threads themselves.
    ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

      @Override
      public void run() {
        // This is the only isDone check here; a callback marked done during the download still
        // receives the result.
        if (callback != null && callback.isDone()) {
          return;
        }

        try {
          // The path goes through toApiUrl before getRawString, whereas the getJson and postJson
          // calls elsewhere receive the bare path.
          String url = HttpEngine.getInstance().toApiUrl("/tip/order/tipTags_cache.html");
          // The body comes back as a plain string with no JSON parsing and no code check, so the
          // caller gets whatever text was returned.
          String result = HttpEngine.getInstance().getRawString(url, null, null);
          // A null body triggers exactly one more attempt; if that is also null, onSuccess is
          // still called with null rather than onError.
          if (result == null) {
            result = HttpEngine.getInstance().getRawString(url, null, null);
          }
          if (callback != null) {
            callback.onSuccess(result);
          }
        } catch (IOException e) {
          // An IOException is logged and reported through onError as code 0 with the generic
          // message.
          e.printStackTrace();
          // Only IOException is caught here; any other exception thrown inside run() leaves it
          // without calling the callback.
          if (callback != null) {
            callback.onError(0, "出现错误！");
          }
        }
      }
    });
  }

  /**
   * 获取打赏明细
   * 
   * @param params
   * @param userId
   * @param pageIndex
   * @param pageSize
   * @param callback
   */
  @Override
  public void getOrderList(Map<String, String> params, long userId, final int pageIndex,
      final int pageSize, ResultCallback<ApiResponse<RewardDetailResult>> callback) {
    // Same AsyncTask pattern, but the whole ApiResponse is delivered on success, so callers can
    // also read its code and msg.
    AsyncTask<Void, Void, ApiResponse<RewardDetailResult>> task =
        new AsyncTask<Void, Void, ApiResponse<RewardDetailResult>>() {
          @Override
          protected ApiResponse<RewardDetailResult> doInBackground(Void... params) {
            return doRequest();
          }

          @Override
          protected void onPostExecute(ApiResponse<RewardDetailResult> result) {
            handleResult(result);
          }

          protected ApiResponse<RewardDetailResult> doRequest() {
            if (callback != null && callback.isDone()) {
              return null;
            }

            try {
              Type type = new TypeToken<ApiResponse<RewardDetailResult>>() {}.getType();
              // The three numbers fill the path in order, e.g. userId 42, pageIndex 1, pageSize 20
              // gives /tip/order/list-42-1-20.html; %d accepts the long and both ints without
              // casts.
              return HttpEngine.getInstance().getJson(
                  String.format("/tip/order/list-%d-%d-%d.html", userId, pageIndex, pageSize), null,
                  type, params);

            } catch (Exception e) {
              e.printStackTrace();
            }

            return null;
          }

          protected void handleResult(ApiResponse<RewardDetailResult> result) {
            if (callback != null && callback.isDone()) {
              return;
            }

            if (result == null || result.getCode() != 200) {
              if (callback != null) {
                int errorCode = result == null ? 0 : result.getCode();
                String errorMsg = result == null ? "出现错误！" : result.getMsg();
                callback.onError(errorCode, errorMsg);
              }
            } else {
              if (callback != null) {
                callback.onSuccess(result);
              }
            }
          }
        };

    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }


  /**
   * 按月获取打赏明细
   * 
   * @param params
   * @param userId
   * @param pageIndex
   * @param pageSize
   * @param callback
   */
  @Override
  public void getOrderListByTime(Map<String, String> params, long userId, final int pageIndex,
      final int pageSize, ResultCallback<ApiResponse<RewardDetailMonthResult>> callback) {
    // Mirrors getOrderList with the listByTime path and RewardDetailMonthResult as the parsed
    // payload type.
    AsyncTask<Void, Void, ApiResponse<RewardDetailMonthResult>> task =
        new AsyncTask<Void, Void, ApiResponse<RewardDetailMonthResult>>() {
          @Override
          protected ApiResponse<RewardDetailMonthResult> doInBackground(Void... params) {
            return doRequest();
          }

          @Override
          protected void onPostExecute(ApiResponse<RewardDetailMonthResult> result) {
            handleResult(result);
          }

          protected ApiResponse<RewardDetailMonthResult> doRequest() {
            if (callback != null && callback.isDone()) {
              return null;
            }

            try {
              Type type = new TypeToken<ApiResponse<RewardDetailMonthResult>>() {}.getType();
              // With userId 42, pageIndex 2 and pageSize 10 the path becomes
              // /tip/order/listByTime-42-2-10.html.
              return HttpEngine.getInstance().getJson(
                  String.format("/tip/order/listByTime-%d-%d-%d.html", userId, pageIndex, pageSize),
                  null, type, params);

            } catch (Exception e) {
              e.printStackTrace();
            }

            return null;
          }

          protected void handleResult(ApiResponse<RewardDetailMonthResult> result) {
            if (callback != null && callback.isDone()) {
              return;
            }

            if (result == null || result.getCode() != 200) {
              if (callback != null) {
                int errorCode = result == null ? 0 : result.getCode();
                String errorMsg = result == null ? "出现错误！" : result.getMsg();
                callback.onError(errorCode, errorMsg);
              }
            } else {
              if (callback != null) {
                callback.onSuccess(result);
              }
            }
          }
        };

    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }

  /**
   * 获取提取页面信息
   * 
   * @param params
   * @param userId
   * @param callback
   */
  @Override
  public void getPickInfo(Map<String, String> params, final long userId,
      ResultCallback<ApiResponse<RewardExtractDetailResult>> callback) {
    // Single-id lookup that follows the shared pattern and delivers the full ApiResponse on code
    // 200.
    AsyncTask<Void, Void, ApiResponse<RewardExtractDetailResult>> task =
        new AsyncTask<Void, Void, ApiResponse<RewardExtractDetailResult>>() {
          @Override
          protected ApiResponse<RewardExtractDetailResult> doInBackground(Void... params) {
            return doRequest();
          }

          @Override
          protected void onPostExecute(ApiResponse<RewardExtractDetailResult> result) {
            handleResult(result);
          }

          protected ApiResponse<RewardExtractDetailResult> doRequest() {
            if (callback != null && callback.isDone()) {
              return null;
            }

            try {
              Type type = new TypeToken<ApiResponse<RewardExtractDetailResult>>() {}.getType();
              // userId 7 gives /tip/pick/pickInfo-7.html.
              return HttpEngine.getInstance().getJson(
                  String.format("/tip/pick/pickInfo-%d.html", userId), null, type, params);

            } catch (Exception e) {
              e.printStackTrace();
            }

            return null;
          }

          protected void handleResult(ApiResponse<RewardExtractDetailResult> result) {
            if (callback != null && callback.isDone()) {
              return;
            }

            if (result == null || result.getCode() != 200) {
              if (callback != null) {
                int errorCode = result == null ? 0 : result.getCode();
                String errorMsg = result == null ? "出现错误！" : result.getMsg();
                callback.onError(errorCode, errorMsg);
              }
            } else {
              if (callback != null) {
                callback.onSuccess(result);
              }
            }
          }
        };

    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }

  /**
   * 提取请求
   * 
   * @param params
   * @param callback
   */
  @Override
  public void applyPick(final Map<String, String> params,
      final ResultCallback<ApiResponse<RewardExtractSuccessResult>> callback) {

    // Two-stage request: a token must come back from PayApi.genToken before submitPick can post,
    // and both stages receive the same params map.
    PayApi.genToken(params, new PayApi.PayApiListener() {

      @Override
      public void onSuccess(PayApi.PayApiResult result, Object[] extendses) {
        // The cast requires genToken to report success with a GenTokenResult; its selbezoToken
        // field is what submitPick sends.
        onToken((PayApi.GenTokenResult) result, extendses);
      }

      public void onToken(PayApi.GenTokenResult result, Object[] extendses) {
        // submitPick starts its own AsyncTask, so the post is scheduled from whichever thread
        // PayApi calls this listener on.
        submitPick(params, result.selbezoToken, callback);
      }

      @Override
      public void onError(int errorCode, String errorMsg, Object[] extendses) {
        // Token failures reach the caller with PayApi's own code and message, and submitPick is
        // never reached.
        if (callback != null) {
          callback.onError(errorCode, errorMsg);
        }
      }

      @Override
      public boolean isCanceled() {
        // Lets PayApi see cancellation through the same isDone flag the rest of this class checks;
        // a null callback counts as never canceled.
        return callback != null && callback.isDone();
      }

    });
  }

  /**
   * Second stage of applyPick: posts the token together with the caller's params and reports
   * through the same callback with the usual null and non-200 handling.
   */
  private void submitPick(final Map<String, String> params, final String token,
      final ResultCallback<ApiResponse<RewardExtractSuccessResult>> callback) {
    AsyncTask<Void, Void, ApiResponse<RewardExtractSuccessResult>> task =
        new AsyncTask<Void, Void, ApiResponse<RewardExtractSuccessResult>>() {
          @Override
          protected ApiResponse<RewardExtractSuccessResult> doInBackground(Void... params) {
            return doRequest();
          }

          @Override
          protected void onPostExecute(ApiResponse<RewardExtractSuccessResult> result) {
            handleResult(result);
          }

          protected ApiResponse<RewardExtractSuccessResult> doRequest() {
            if (callback != null && callback.isDone()) {
              return null;
            }

            try {
              Type type = new TypeToken<ApiResponse<RewardExtractSuccessResult>>() {}.getType();
              // A fresh map holds only the token under the key token; it fills the second argument
              // while params stays the last one.
              Map<String, String> p = new HashMap<String, String>();
              p.put("token", token);
              // Uses postJson rather than getJson, with the same argument order of path, extra
              // map, type and params.
              return HttpEngine.getInstance().postJson("/tip/pick/applyPick.html", p, type, params);

            } catch (Exception e) {
              e.printStackTrace();
            }

            return null;
          }

          protected void handleResult(ApiResponse<RewardExtractSuccessResult> result) {
            if (callback != null && callback.isDone()) {
              return;
            }

            if (result == null || result.getCode() != 200) {
              if (callback != null) {
                int errorCode = result == null ? 0 : result.getCode();
                String errorMsg = result == null ? "出现错误！" : result.getMsg();
                callback.onError(errorCode, errorMsg);
              }
            } else {
              if (callback != null) {
                callback.onSuccess(result);
              }
            }
          }
        };

    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }

  /**
   * 获取提取记录
   * 
   * @param params
   * @param userId
   * @param page
   * @param size
   * @param callback
   */
  @Override
  public void getPickRecords(Map<String, String> params, long userId, final int page,
      final int size, ResultCallback<ApiResponse<RewardExtractRecordResult>> callback) {
    AsyncTask<Void, Void, ApiResponse<RewardExtractRecordResult>> task =
        new AsyncTask<Void, Void, ApiResponse<RewardExtractRecordResult>>() {
          @Override
          protected ApiResponse<RewardExtractRecordResult> doInBackground(Void... params) {
            return doRequest();
          }

          @Override
          protected void onPostExecute(ApiResponse<RewardExtractRecordResult> result) {
            handleResult(result);
          }

          protected ApiResponse<RewardExtractRecordResult> doRequest() {
            if (callback != null && callback.isDone()) {
              return null;
            }

            try {
              Type type = new TypeToken<ApiResponse<RewardExtractRecordResult>>() {}.getType();
              // With userId 42, page 1 and size 15 the path becomes /tip/pick/list-42-1-15.html;
              // the full ApiResponse reaches onSuccess.
              return HttpEngine.getInstance().getJson(
                  String.format("/tip/pick/list-%d-%d-%d.html", userId, page, size), null, type,
                  params);

            } catch (Exception e) {
              e.printStackTrace();
            }

            return null;
          }

          protected void handleResult(ApiResponse<RewardExtractRecordResult> result) {
            if (callback != null && callback.isDone()) {
              return;
            }

            if (result == null || result.getCode() != 200) {
              if (callback != null) {
                int errorCode = result == null ? 0 : result.getCode();
                String errorMsg = result == null ? "出现错误！" : result.getMsg();
                callback.onError(errorCode, errorMsg);
              }
            } else {
              if (callback != null) {
                callback.onSuccess(result);
              }
            }
          }
        };

    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }

  /**
   * 可提现余额
   * 
   * @param params
   * @param userId 玩家id
   * @param callback
   */
  @Override
  public void getAccount(Map<String, String> params, long userId,
      ResultCallback<ApiResponse<RewardAccountResult>> callback) {
    AsyncTask<Void, Void, ApiResponse<RewardAccountResult>> task =
        new AsyncTask<Void, Void, ApiResponse<RewardAccountResult>>() {
          @Override
          protected ApiResponse<RewardAccountResult> doInBackground(Void... params) {
            return doRequest();
          }

          @Override
          protected void onPostExecute(ApiResponse<RewardAccountResult> result) {
            handleResult(result);
          }

          protected ApiResponse<RewardAccountResult> doRequest() {
            if (callback != null && callback.isDone()) {
              return null;
            }

            try {
              Type type = new TypeToken<ApiResponse<RewardAccountResult>>() {}.getType();
              // userId 42 gives /tip/user/getAccount-42.html; the rest follows the shared pattern
              // with the full ApiResponse delivered on code 200.
              return HttpEngine.getInstance().getJson(
                  String.format("/tip/user/getAccount-%d.html", userId), null, type, params);

            } catch (Exception e) {
              e.printStackTrace();
            }

            return null;
          }

          protected void handleResult(ApiResponse<RewardAccountResult> result) {
            if (callback != null && callback.isDone()) {
              return;
            }

            if (result == null || result.getCode() != 200) {
              if (callback != null) {
                int errorCode = result == null ? 0 : result.getCode();
                String errorMsg = result == null ? "出现错误！" : result.getMsg();
                callback.onError(errorCode, errorMsg);
              }
            } else {
              if (callback != null) {
                callback.onSuccess(result);
              }
            }
          }
        };

    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }

  /**
   * 提交信息
   * 
   * @param params
   * @param file
   * @param callback
   */
  @Override
  public void submitInfo(Map<String, String> params, final Map<String, String> file,
      ResultCallback<ApiResponse> callback) {
    // Uses the raw ApiResponse type throughout, so the callback receives a response whose payload
    // has no declared element type.
    AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
      @Override
      protected ApiResponse doInBackground(Void... params) {
        return doRequest();
      }

      @Override
      protected void onPostExecute(ApiResponse result) {
        handleResult(result);
      }

      protected ApiResponse doRequest() {
        if (callback != null && callback.isDone()) {
          return null;
        }

        try {
          // The TypeToken over the raw ApiResponse carries no generic argument, so only the
          // envelope has a known shape to parse into.
          Type type = new TypeToken<ApiResponse>() {}.getType();
          // The file map fills the second argument and params the last, the same slots submitPick
          // uses for its token map.
          return HttpEngine.getInstance().postJson(String.format("/tip/user/submitInfo.html"),
              file, type, params);

        } catch (Exception e) {
          e.printStackTrace();
        }

        return null;
      }

      protected void handleResult(ApiResponse result) {
        if (callback != null && callback.isDone()) {
          return;
        }

        if (result == null || result.getCode() != 200) {
          if (callback != null) {
            int errorCode = result == null ? 0 : result.getCode();
            String errorMsg = result == null ? "出现错误！" : result.getMsg();
            callback.onError(errorCode, errorMsg);
          }
        } else {
          if (callback != null) {
            callback.onSuccess(result);
          }
        }
      }
    };

    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }

  /**
   * 获取验证码
   * 
   * @param params
   * @param tel
   * @param callback
   */
  @Override
  public void getVerifyCode(Map<String, String> params, String tel, ResultCallback<ApiResponse> callback) {
    // Same raw-typed pattern as submitInfo, but the phone number travels in the path's query
    // string instead of a map.
    AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
      @Override
      protected ApiResponse doInBackground(Void... params) {
        return doRequest();
      }

      @Override
      protected void onPostExecute(ApiResponse result) {
        handleResult(result);
      }

      protected ApiResponse doRequest() {
        if (callback != null && callback.isDone()) {
          return null;
        }

        try {
          Type type = new TypeToken<ApiResponse>() {}.getType();
          // tel is inserted as text, e.g. 555 gives /tip/user/getVerifyCode.html?tel=555; a null
          // tel would become the literal text null.
          return HttpEngine.getInstance().getJson(
                  String.format("/tip/user/getVerifyCode.html?tel=%s",tel), null, type, params);

        } catch (Exception e) {
          e.printStackTrace();
        }

        return null;
      }

      protected void handleResult(ApiResponse result) {
        if (callback != null && callback.isDone()) {
          return;
        }

        if (result == null || result.getCode() != 200) {
          if (callback != null) {
            int errorCode = result == null ? 0 : result.getCode();
            String errorMsg = result == null ? "出现错误！" : result.getMsg();
            callback.onError(errorCode, errorMsg);
          }
        } else {
          if (callback != null) {
            callback.onSuccess(result);
          }
        }
      }
    };

    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }

  /**
   * 验证验证码
   * 
   * @param params
   * @param verifyCode
   * @param callback
   */
  @Override
  public void checkVerifyCode(Map<String, String> params, final String verifyCode, ResultCallback<ApiResponse> callback) {
    // Posts the code through postJson and delivers the raw-typed ApiResponse, with the same null
    // and non-200 handling as the other tasks.
    AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
      @Override
      protected ApiResponse doInBackground(Void... params) {
        return doRequest();
      }

      @Override
      protected void onPostExecute(ApiResponse result) {
        handleResult(result);
      }

      protected ApiResponse doRequest() {
        if (callback != null && callback.isDone()) {
          return null;
        }

        try {
          Type type = new TypeToken<ApiResponse>() {}.getType();
          
          Map<String, String> p = new HashMap<String, String>();
          // A new map holds only this entry, so a null verifyCode is still put in the map, as a
          // null value.
          p.put("verifyCode", verifyCode);
          return HttpEngine.getInstance().postJson("/tip/user/checkVerifyCode.html", p, type, params);

        } catch (Exception e) {
          e.printStackTrace();
        }

        return null;
      }

      protected void handleResult(ApiResponse result) {
        if (callback != null && callback.isDone()) {
          return;
        }

        if (result == null || result.getCode() != 200) {
          if (callback != null) {
            int errorCode = result == null ? 0 : result.getCode();
            String errorMsg = result == null ? "出现错误！" : result.getMsg();
            callback.onError(errorCode, errorMsg);
          }
        } else {
          if (callback != null) {
            callback.onSuccess(result);
          }
        }
      }
    };

    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }

  /**
   * 提交收款账号
   * 
   * @param params
   * @param accountInfo
   * @param callback
   */
  @Override
  public void submitAccount(Map<String, String> params, final Map<String, String> accountInfo,
      ResultCallback<ApiResponse> callback) {
    // Same post pattern as submitInfo with accountInfo as the second argument; success delivers
    // the untyped ApiResponse.
    AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
      @Override
      protected ApiResponse doInBackground(Void... params) {
        return doRequest();
      }

      @Override
      protected void onPostExecute(ApiResponse result) {
        handleResult(result);
      }

      protected ApiResponse doRequest() {
        if (callback != null && callback.isDone()) {
          return null;
        }

        try {
          Type type = new TypeToken<ApiResponse>() {}.getType();
          // The format string has no placeholders, so the path is fixed and nothing from
          // accountInfo enters it.
          return HttpEngine.getInstance().postJson(String.format("/tip/user/submitAccount.html"),
              accountInfo, type, params);

        } catch (Exception e) {
          e.printStackTrace();
        }

        return null;
      }

      protected void handleResult(ApiResponse result) {
        if (callback != null && callback.isDone()) {
          return;
        }

        if (result == null || result.getCode() != 200) {
          if (callback != null) {
            int errorCode = result == null ? 0 : result.getCode();
            String errorMsg = result == null ? "出现错误！" : result.getMsg();
            callback.onError(errorCode, errorMsg);
          }
        } else {
          if (callback != null) {
            callback.onSuccess(result);
          }
        }
      }
    };

    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }
  
  /**
   * 打赏排行版
   * 
   * @param params
   * @param userId
   * @param pageIndex
   * @param pageSize
   * @param callback
   */
  @Override
  public void getOrderRank(Map<String, String> params, long userId, final int pageIndex,
      final int pageSize, ResultCallback<ApiResponse<RewardRankResult>> callback) {
    // Ranked list request that follows the shared pattern and delivers the full ApiResponse parsed
    // as RewardRankResult.
    AsyncTask<Void, Void, ApiResponse<RewardRankResult>> task =
        new AsyncTask<Void, Void, ApiResponse<RewardRankResult>>() {
          @Override
          protected ApiResponse<RewardRankResult> doInBackground(Void... params) {
            return doRequest();
          }

          @Override
          protected void onPostExecute(ApiResponse<RewardRankResult> result) {
            handleResult(result);
          }

          protected ApiResponse<RewardRankResult> doRequest() {
            if (callback != null && callback.isDone()) {
              return null;
            }

            try {
              Type type = new TypeToken<ApiResponse<RewardRankResult>>() {}.getType();
              // The _cache suffix is part of the path pattern; userId 42, pageIndex 1, pageSize 50
              // gives /tip/list/orderRank-42-1-50_cache.html.
              return HttpEngine.getInstance().getJson(
                  String.format("/tip/list/orderRank-%d-%d-%d_cache.html", userId, pageIndex, pageSize),
                  null, type, params);

            } catch (Exception e) {
              e.printStackTrace();
            }

            return null;
          }

          protected void handleResult(ApiResponse<RewardRankResult> result) {
            if (callback != null && callback.isDone()) {
              return;
            }

            if (result == null || result.getCode() != 200) {
              if (callback != null) {
                int errorCode = result == null ? 0 : result.getCode();
                String errorMsg = result == null ? "出现错误！" : result.getMsg();
                callback.onError(errorCode, errorMsg);
              }
            } else {
              if (callback != null) {
                callback.onSuccess(result);
              }
            }
          }
        };

    // Same API-level switch as the other tasks: the shared executor on 11 and later, AsyncTask's
    // default executor otherwise.
    if (Build.VERSION.SDK_INT >= 11) {
      task.executeOnExecutor(executor, new Void[] {});
    } else {
      task.execute(new Void[] {});
    }
  }




}
