/*
 * Holds process-wide static references to the application context and the active renderer, so
 * other code can reach the renderer's scene without holding the renderer itself.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d;

import android.content.Context;

import com.duowan.groundhog.mctools.activity.skin.pre3d.core.SkinRenderer;
import com.duowan.groundhog.mctools.activity.skin.pre3d.core.SkinScene;

/**
 * 当前的渲染环境：上下文与正在用的渲染器，getScene 为渲染器的场景（用于上传贴图）。
 */
public class RenderContext {

    private static Context context;
    private static SkinRenderer renderer;

    public static void setContext(Context c) {
        // Only the application context is kept, so this static field never holds an Activity.
        context = c == null ? null : c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setSkin(SkinRenderer r) {
        renderer = r;
    }

    public static SkinRenderer getSkin() {
        return renderer;
    }

    public static SkinScene getScene() {
        // Null when no renderer has been set or after clear.
        return renderer == null ? null : renderer.getScene();
    }

    /** Drops the renderer, e.g. when the preview view is released. */
    public static void clear() {
        renderer = null;
    }
}
