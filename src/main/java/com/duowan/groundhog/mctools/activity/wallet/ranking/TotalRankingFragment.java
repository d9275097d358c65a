/*
 * Ranking screen for cumulative top-ups; it only gives the base fragment its two request path
 * templates.
 */
package com.duowan.groundhog.mctools.activity.wallet.ranking;

import android.os.Bundle;

/**
 * 累计充值排行榜界面。
 */
public class TotalRankingFragment extends BaseRankingFragment {

    public static TotalRankingFragment newInstance() {
        TotalRankingFragment fragment = new TotalRankingFragment();
        // An empty Bundle means getArguments() returns an object instead of null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected String getListUrl() {
        // The base fragment recognises the cumulative ranking by this exact string.
        return "/pay/rank/total/list-%d-20.html";
    }

    @Override
    protected String getUserPosUrl() {
        return "/pay/rank/total/get-%s.html";
    }
}
