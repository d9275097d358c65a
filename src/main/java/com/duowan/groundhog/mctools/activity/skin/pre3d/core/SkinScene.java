/*
 * Holds what the skin preview draws: a root node with the model nodes, a live list of RotationVo
 * light settings, the background colour and a map from texture ids to GL texture names. When the
 * surface is created, init empties the root and the texture map, has the callback rebuild the
 * scene (where it can upload textures through addTexture) and then posts the optional init
 * Runnable. Before each frame, update runs the callback's animation step and posts the optional
 * update Runnable. addTexture issues GL calls, so it belongs on the same GL thread as init and
 * update.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d.core;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import com.duowan.groundhog.mctools.activity.skin.pre3d.callback.SceneCallback;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.Color4;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.RotationVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 场景：根节点下的模型、光源、背景色和已上传的贴图。
 * init 与 update 由 SkinRenderer 在 GL 线程调用，再把回调的 Runnable post 到界面线程。
 */
public class SkinScene {

    private final SceneCallback callback;
    private final SceneNode root = new SceneNode("root");
    /**
     * Returned as the live list, so callers add or edit lights in place.
     */
    private final List<RotationVo> rotationVos = new ArrayList<RotationVo>();
    /**
     * Opaque black by default; the accessor hands out this same instance, so callers change it in
     * place.
     */
    private final Color4 backgroundColor = new Color4(0, 0, 0, 255);
    /**
     * Maps a texture id to its GL texture name; textureName gives null for an id never uploaded or
     * dropped by init.
     */
    private final Map<String, Integer> textures = new HashMap<String, Integer>();

    public SkinScene(SceneCallback callback) {
        this.callback = callback;
    }

    public void addChild(SceneNode node) {
        root.addChild(node);
    }

    SceneNode root() {
        return root;
    }

    public List<RotationVo> rotationVos() {
        return rotationVos;
    }

    public Color4 backgroundColor() {
        return backgroundColor;
    }

    /**
     * Uploads the bitmap as texture `id` on the calling (GL) thread, replacing an older one with
     * the same id; the bitmap may be recycled afterwards.
     */
    public void addTexture(Bitmap bitmap, String id, boolean generateMipMap) {
        // A null or recycled bitmap is skipped silently, and any older texture under this id stays
        // in place.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int[] names = new int[1];
        // Deleting the previous name first keeps repeated uploads under one id from piling up GL
        // textures.
        Integer old = textures.get(id);
        if (old != null) {
            GLES10.glDeleteTextures(1, new int[]{old}, 0);
        }
        GLES10.glGenTextures(1, names, 0);
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, names[0]);
        // Nearest filtering keeps the skin's pixels sharp.
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_NEAREST);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_NEAREST);
        // GL_GENERATE_MIPMAP has to be set before texImage2D so that the upload builds the smaller
        // levels.
        if (generateMipMap) {
            GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, 0x8191 /* GL_GENERATE_MIPMAP */, GLES10.GL_TRUE);
        }
        GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
        textures.put(id, names[0]);
    }

    Integer textureName(String id) {
        return textures.get(id);
    }

    /**
     * Called when the GL surface is (re)created: the old scene and textures are gone, so the
     * callback builds it again.
     */
    void init() {
        // Cleared before loadScene so the callback starts from an empty root and no id still maps
        // to a name from the lost context.
        root.clearChildren();
        textures.clear();
        callback.loadScene();
        // Both the handler and the Runnable are optional, and the post is skipped if either is
        // null; update follows the same rule.
        if (callback.getInitSceneHandler() != null && callback.getInitSceneRunnable() != null) {
            callback.getInitSceneHandler().post(callback.getInitSceneRunnable());
        }
    }

    /** Called before every frame. */
    void update() {
        callback.startAnimation();
        if (callback.getUpdateSceneHandler() != null && callback.getUpdateSceneRunnable() != null) {
            callback.getUpdateSceneHandler().post(callback.getUpdateSceneRunnable());
        }
    }
}
