/*
 * Ties a GLSurfaceView's pause and resume to the Activity's. It exposes fixed runnables that call
 * onInitScene and onUpdateScene, for whoever holds this SceneCallback to post on initSceneHandler
 * and updateSceneHandler. The handlers and the surface view start null and are set by subclasses;
 * the hooks do nothing until overridden.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d.core;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.duowan.groundhog.mctools.activity.skin.pre3d.callback.SceneCallback;

/**
 * 以一个 GLSurfaceView 显示 SkinScene 的 Activity。子类在 onCreate 里建 scene、renderer 和 surfaceView，
 * 实现 loadScene（建模型）和 startAnimation（每帧更新）；onInitScene/onUpdateScene 在界面线程上随后调用。
 */
public abstract class RendererActivity extends Activity implements SceneCallback {

    protected SkinScene scene;
    protected GLSurfaceView surfaceView;
    protected Handler initSceneHandler;
    protected Handler updateSceneHandler;

    /**
     * Created once per Activity, so the same Runnable object is posted every time and can be
     * removed from its Handler by identity.
     */
    private final Runnable initSceneRunnable = new Runnable() {
        @Override
        public void run() {
            onInitScene();
        }
    };

    private final Runnable updateSceneRunnable = new Runnable() {
        @Override
        public void run() {
            onUpdateScene();
        }
    };

    /** Sets EGL config and surface format before the renderer is attached. */
    protected void configureSurface() {
    }

    protected void onInitScene() {
    }

    protected void onUpdateScene() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check lets resume and pause run before a subclass has created the view.
        if (surfaceView != null) {
            surfaceView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (surfaceView != null) {
            surfaceView.onPause();
        }
    }

    @Override
    public Handler getInitSceneHandler() {
        return initSceneHandler;
    }

    @Override
    public Runnable getInitSceneRunnable() {
        return initSceneRunnable;
    }

    @Override
    public Handler getUpdateSceneHandler() {
        return updateSceneHandler;
    }

    @Override
    public Runnable getUpdateSceneRunnable() {
        return updateSceneRunnable;
    }
}
