/*
 * Declares the asynchronous reward calls. Each method takes a parameter map and a ResultCallback
 * and returns nothing, so results arrive only through the callback. One shared instance is built
 * lazily by getInstance, and that instance is always a RewardApi, so every reward call goes
 * through it.
 */
package com.selbezo.netapi;

import com.selbezo.model.entity.reward.CanBeRewardResult;
import com.selbezo.model.entity.reward.RewardAccountResult;
import com.selbezo.model.entity.reward.RewardDetailMonthResult;
import com.selbezo.model.entity.reward.RewardDetailResult;
import com.selbezo.model.entity.reward.RewardExtractDetailResult;
import com.selbezo.model.entity.reward.RewardExtractRecordResult;
import com.selbezo.model.entity.reward.RewardExtractSuccessResult;
import com.selbezo.model.entity.reward.RewardRankResult;
import com.selbezo.netapi.impl.RewardApi;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.netapi.response.ResultCallback;
import java.util.Map;

/**
 * 打赏相关WebApi的入口, 实现见 RewardApi
 */
public abstract class ApiClient {

    /**
     * Shared instance. It stays null until the first getInstance call.
     */
    private static ApiClient instance;

    /**
     * synchronized, so two threads that both see null cannot each build a RewardApi. Every later
     * call returns the same object.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new RewardApi();
        }
        return instance;
    }

    /**
     * Calls that take a userId pair it with the params map; the typed arguments and the map are
     * handed to the implementation together.
     */
    public abstract void getCanBeReward(Map<String, String> params, long userId, ResultCallback<CanBeRewardResult> callback);

    /**
     * Shares CanBeRewardResult with getCanBeReward but is keyed by endTime rather than userId.
     */
    public abstract void getMyTips(Map<String, String> params, long endTime, ResultCallback<CanBeRewardResult> callback);

    /**
     * Delivers the tag data as a plain String, leaving any parsing to the callback.
     */
    public abstract void getTipTags(Map<String, String> params, ResultCallback<String> callback);

    /**
     * Paged calls take pageIndex and pageSize; getPickRecords names the same pair page and size.
     */
    public abstract void getOrderList(Map<String, String> params, long userId, int pageIndex, int pageSize, ResultCallback<ApiResponse<RewardDetailResult>> callback);

    public abstract void getOrderListByTime(Map<String, String> params, long userId, int pageIndex, int pageSize, ResultCallback<ApiResponse<RewardDetailMonthResult>> callback);

    public abstract void getPickInfo(Map<String, String> params, long userId, ResultCallback<ApiResponse<RewardExtractDetailResult>> callback);

    /**
     * Takes only the params map, with no userId, unlike the query calls around it.
     */
    public abstract void applyPick(Map<String, String> params, ResultCallback<ApiResponse<RewardExtractSuccessResult>> callback);

    public abstract void getPickRecords(Map<String, String> params, long userId, int page, int size, ResultCallback<ApiResponse<RewardExtractRecordResult>> callback);

    public abstract void getAccount(Map<String, String> params, long userId, ResultCallback<ApiResponse<RewardAccountResult>> callback);

    /**
     * submitInfo, getVerifyCode, checkVerifyCode and submitAccount use a raw ApiResponse, so their
     * callbacks get no typed payload.
     */
    public abstract void submitInfo(Map<String, String> params, Map<String, String> file, ResultCallback<ApiResponse> callback);

    /**
     * getVerifyCode sends tel and checkVerifyCode sends the code back, a pair meant to be called
     * in that order.
     */
    public abstract void getVerifyCode(Map<String, String> params, String tel, ResultCallback<ApiResponse> callback);

    public abstract void checkVerifyCode(Map<String, String> params, String verifyCode, ResultCallback<ApiResponse> callback);

    /**
     * Account details travel as a string-to-string map rather than as a typed object.
     */
    public abstract void submitAccount(Map<String, String> params, Map<String, String> accountInfo, ResultCallback<ApiResponse> callback);

    /**
     * Same paging arguments as getOrderList, but the result is a RewardRankResult.
     */
    public abstract void getOrderRank(Map<String, String> params, long userId, int pageIndex, int pageSize, ResultCallback<ApiResponse<RewardRankResult>> callback);
}
