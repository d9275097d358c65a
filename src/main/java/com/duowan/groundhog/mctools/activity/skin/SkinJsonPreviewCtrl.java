/*
 * Drives a skin preview hosted in a RelativeLayout through the SceneCallback methods. loadScene
 * creates the SkinAnimator once from skinPath and encryptType, then rebuilds its model on every
 * call. startAnimation advances it one tick, but only after sceneReady is set. Both methods lock
 * on this around the animator, and the handlers and runnables are handed out through the getters.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.duowan.groundhog.mctools.activity.skin.pre3d.callback.SceneCallback;
import com.duowan.groundhog.mctools.activity.skin.pre3d.core.SkinScene;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.RotationVo;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

public class SkinJsonPreviewCtrl extends RelativeLayout
        implements SceneCallback {

    String skinPath;

    protected int encryptType;
    protected SkinAnimator previewRenderer;

    /**
     * Declared volatile so a write made on one thread is seen when startAnimation checks it on
     * another.
     */
    volatile boolean sceneReady;
    protected Handler initSceneHandler;
    Runnable initSceneRunnable;
    public SkinScene scene;
    protected Handler updateSceneHandler;
    Runnable updateSceneRunnable ;

    @Override
    public void loadScene() {
        // An empty path builds nothing and leaves the scene without the extra RotationVo or
        // background colour.
        if (StringUtil.isEmpty(skinPath)) {
            return;
        }
        // The lock keeps creation, loadSkin and buildModel from overlapping a tick in
        // startAnimation.
        synchronized (this) {
            if (previewRenderer == null) {
                previewRenderer = new SkinAnimator(getWidth(), getHeight(), scene, skinPath, encryptType, getContext());
                previewRenderer.loadSkin();
            }
            previewRenderer.buildModel();
        }
        RotationVo rv = new RotationVo();
        scene.rotationVos().add(rv);
        scene.backgroundColor().setHex(-1057346L);
    }

    @Override
    public void startAnimation() {
        if(!sceneReady){
            return;
        }
        synchronized (this) {
            if (previewRenderer != null)
                previewRenderer.tick();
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

    protected SkinJsonPreviewCtrl() {
        super(null);
    }
}
