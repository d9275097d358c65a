package com.duowan.groundhog.mctools.share;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博授权结果回调。
 */
public interface WeiboAuthListener {

    /** 授权完成，values 中带 token */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
