/*
 * Single-method callback through which the contribute page reports its submission count to the
 * host.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

/**
 * 投稿页通知宿主：投稿正在审核中，submitCount 为第几次提交（宿主据此显示“撤回投稿”）。
 */
public interface ContributeCallback {
    void onSubmitCount(int submitCount);
}
