/*
 * Pairs each scene hook with a Handler and Runnable, so the code that runs the hooks can post
 * follow-up work to another thread.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d.callback;

import android.os.Handler;

/**
 * 场景的使用者：loadScene 在 GL 线程建场景，startAnimation 每帧更新；
 * 之后各自的 Runnable 会被 post 到对应 Handler（界面线程）。
 */
public interface SceneCallback {

    void loadScene();

    void startAnimation();

    Handler getInitSceneHandler();

    Runnable getInitSceneRunnable();

    Handler getUpdateSceneHandler();

    Runnable getUpdateSceneRunnable();
}
