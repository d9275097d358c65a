/*
 * Fetches charge-ranking data (periods, a ranked user list and the caller's own position) on a
 * background thread and reports back through a typed listener on the main thread. Each loader
 * builds an AsyncTask whose doInBackground calls HttpEngine.getJson with a TypeToken for
 * ApiResponse of the matching result class, and whose onPostExecute turns that response into
 * onSuccess or onError. The listener's isCanceled is polled before the request and again before
 * delivery, so a canceled caller gets no callback. All tasks share one executor from
 * ExecutorEngine.
 */
package com.selbezo.netapi;

import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.netapi.response.ApiResponse;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class ChargeRankingApi {

    /**
     * Marker type that bounds the listener's generic parameter, so each loader accepts only a
     * listener for its own result class.
     */
    public interface ChargeRankingApiResult extends Serializable {
    }

    public static class PeriodsListResult implements ChargeRankingApiResult {
        public List<PeriodsItem> items;
    }

    public static class PeriodsItem implements Serializable {
        public int id;
        public String periodsName;
        public long createTime;
        public String startDate;
        public String endDate;
        public long lastUpdateTime;
        public int isDelete;
    }

    public static class RankingListResult implements ChargeRankingApiResult {
        public List<RankingItem> items;

    }

    public static class Ranking implements Serializable {
        public int curRank;
        public int hebi;
        public int prevRank;
        public int rankChange;
        public String curRankFormat;
        public String descn;
    }

    public static class RankingItem implements Serializable {
        public UserInfo userMini;
        public Ranking rank;
    }

    public static class UserPosResult implements ChargeRankingApiResult {
        public UserPosItem item;
    }

    public static class UserPosItem implements Serializable {
        public Ranking rank;
    }

    /**
     * Both callbacks run from onPostExecute; the loaders here pass no extra objects in the
     * varargs.
     */
    public interface ChargeRankingApiListener<T extends ChargeRankingApiResult> {

        boolean isCanceled();

        void onSuccess(T result, Object... object);

        void onError(int code, String message, Object... object);
    }

    /**
     * Created once when the class loads and shared by every task started here, so how many
     * requests run at once depends on that executor.
     */
    private static ExecutorService executor = ExecutorEngine.getInstance().getExecutor();

    /**
     * urlFormat must hold two %d slots, filled with periodId and then page, unless periodId is
     * negative, in which case it holds one slot filled with page alone.
     */
    public static void loadRankingList(final String urlFormat, final int periodId, final int page
            , final ChargeRankingApiListener<RankingListResult> listener) {
        AsyncTask<Void, Void, ApiResponse<RankingListResult>> task =
                new AsyncTask<Void, Void, ApiResponse<RankingListResult>>() {

                    @Override
                    protected ApiResponse<RankingListResult> doInBackground(Void... params) {
                        return requestInBackground(params);
                    }

                    @Override
                    protected void onPostExecute(ApiResponse<RankingListResult> result) {
                        deliverResult(result);
                    }

                    // Returns null when canceled or on any exception; deliverResult treats a null
                    // response as an error with code 0.
                    protected ApiResponse<RankingListResult> requestInBackground(Void... params) {
                        if (listener != null && listener.isCanceled()) {
                            return null;
                        }
                        try {
                            // The anonymous TypeToken subclass keeps the full generic type, so the
                            // parser can build a RankingListResult inside the ApiResponse.
                            Type type = new TypeToken<ApiResponse<RankingListResult>>() {
                            }.getType();
                            // Example: "/rank-%d.html" with periodId -1 and page 2 gives
                            // "/rank-2.html"; "/rank-%d-%d.html" with periodId 5 and page 2 gives
                            // "/rank-5-2.html". Too few slots ignore the extra arguments, while
                            // too many make String.format throw, which the catch turns into null.
                            if (periodId < 0) {
                                return HttpEngine.getInstance().getJson(String.format(
                                        urlFormat, page), null, type);
                            }
                            return HttpEngine.getInstance().getJson(String.format(
                                    urlFormat, periodId, page), null, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    protected void deliverResult(ApiResponse<RankingListResult> result) {
                        // Checked again on the main thread because the caller may cancel while the
                        // request is in flight.
                        if (listener != null && listener.isCanceled()) {
                            return;
                        }
                        // Only code 200 counts as success; getResult() is passed on as is and may
                        // itself be null.
                        if (result != null && result.getCode() == 200) {
                            if (listener != null) {
                                listener.onSuccess(result.getResult());
                            }
                        } else {
                            if (listener != null) {
                                // A null response (canceled before the request, an exception, or
                                // nothing parsed) is reported as code 0 with the generic error
                                // text; otherwise the server's code and message are forwarded.
                                listener.onError(result == null ? 0 : result.getCode()
                                        , result == null ? "出现错误！" : result.getMsg());
                            }
                        }
                    }
                };
        // From API level 11 the task runs on the shared executor; older platforms fall back to
        // execute().
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(executor);
        } else {
            task.execute();
        }
    }

    /**
     * The params map goes through the four-argument getJson overload, and urlFormat gets urlArg as
     * its only argument, so it should hold one slot that accepts a string, such as %s.
     */
    public static void loadUserPos(final Map<String,String> params, final String urlFormat
            , final String urlArg, final ChargeRankingApiListener<UserPosResult> listener) {
        AsyncTask<Void, Void, ApiResponse<UserPosResult>> task = new AsyncTask<Void, Void, ApiResponse<UserPosResult>>() {

            @Override
            protected ApiResponse<UserPosResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<UserPosResult> result) {
                deliverResult(result);
            }

            // The parameter is named args so that inside this method params still means the outer
            // Map, not doInBackground's Void array.
            protected ApiResponse<UserPosResult> requestInBackground(Void... args) {
                if (listener != null && listener.isCanceled()) {
                    return null;
                }
                try {
                    Type type = new TypeToken<ApiResponse<UserPosResult>>() {
                    }.getType();
                    return HttpEngine.getInstance().getJson(String.format(urlFormat, urlArg), null, type, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void deliverResult(ApiResponse<UserPosResult> result) {
                if (listener != null && listener.isCanceled()) {
                    return;
                }
                if (result != null && result.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess(result.getResult());
                    }
                } else {
                    if (listener != null) {
                        listener.onError(result == null ? 0 : result.getCode()
                                , result == null ? "出现错误！" : result.getMsg());
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(executor);
        } else {
            task.execute();
        }
    }

    /**
     * Requests one page of periods from a fixed path; page 3 becomes
     * "/pay/rank/periods/list-3-20.html". With a single slot and an int argument, this format
     * cannot throw for a missing argument.
     */
    public static void loadPeriods(final int page, final ChargeRankingApiListener<PeriodsListResult> listener) {
        AsyncTask<Void, Void, ApiResponse<PeriodsListResult>> task = new AsyncTask<Void, Void, ApiResponse<PeriodsListResult>>() {

            @Override
            protected ApiResponse<PeriodsListResult> doInBackground(Void... params) {
                return requestInBackground(params);
            }

            @Override
            protected void onPostExecute(ApiResponse<PeriodsListResult> result) {
                deliverResult(result);
            }

            protected ApiResponse<PeriodsListResult> requestInBackground(Void... params) {
                if (listener != null && listener.isCanceled()) {
                    return null;
                }
                try {
                    Type type = new TypeToken<ApiResponse<PeriodsListResult>>() {
                    }.getType();
                    return HttpEngine.getInstance().getJson(String.format(
                            "/pay/rank/periods/list-%d-20.html", page), null, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void deliverResult(ApiResponse<PeriodsListResult> result) {
                if (listener != null && listener.isCanceled()) {
                    return;
                }
                if (result != null && result.getCode() == 200) {
                    if (listener != null) {
                        listener.onSuccess(result.getResult());
                    }
                } else {
                    if (listener != null) {
                        listener.onError(result == null ? 0 : result.getCode()
                                , result == null ? "出现错误！" : result.getMsg());
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(executor);
        } else {
            task.execute();
        }
    }

}
