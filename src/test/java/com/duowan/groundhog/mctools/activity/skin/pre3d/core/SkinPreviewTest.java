/*
 * Checks that a skin pack's geometry becomes a scene model, both in the detail page's inline view
 * and in the full preview that view opens. The pack is a zip of geometry.json and skin.png, served
 * under data and described with ext2 and ext3. model() calls onSurfaceCreated itself before
 * reading the human texture and the scene root, so the model exists only after that call. Both
 * scenes must give four children, with head second and tail last.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d.core;

import android.os.Environment;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.resource.ResourceTestBase;
import com.duowan.groundhog.mctools.activity.skin.SkinCtrlView;
import com.duowan.groundhog.mctools.activity.skin.SkinDetailActivity;
import com.duowan.groundhog.mctools.activity.skin.SkinJsonPreviewActivity;
import com.duowan.groundhog.mctools.activity.skin.pre3d.RenderContext;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The GL thread can't run here: the test calls the renderer's surface hook as that thread does. */
public class SkinPreviewTest extends ResourceTestBase {
    /**
     * Every GL10 call returns null, which lets the renderer's surface setup run with no real
     * context.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class[]{GL10.class}, (proxy, method, args) -> null);
    /**
     * tail names body as its parent and has two cubes. The second starts at z 8, where the first
     * ends: origin 2 plus depth 6.
     */
    private static final String GEOMETRY = "{\"minecraft:geometry\":[{\"bones\":["
            + "{\"name\":\"body\",\"pivot\":[0,24,0],\"cubes\":[{\"origin\":[-4,12,-2],\"size\":[8,12,4],\"uv\":[16,16]}]},"
            + "{\"name\":\"head\",\"pivot\":[0,24,0],\"cubes\":[{\"origin\":[-4,24,-4],\"size\":[8,8,8],\"uv\":[0,0]}]},"
            + "{\"name\":\"tail\",\"parent\":\"body\",\"pivot\":[0,12,2],\"cubes\":[{\"origin\":[-1,10,2],\"size\":[2,2,6],\"uv\":[0,32]},"
            + "{\"origin\":[-1,10,8],\"size\":[2,2,2],\"uv\":[0,40]}]}]}]}";

    /** The model the renderer draws: the one group the preview put in its scene. */
    private static SceneNode model(SkinScene scene) {
        // The skin renderer shared through RenderContext sets up its textures here, after which
        // the human texture must have a name.
        RenderContext.getSkin().onSurfaceCreated(GL, null);
        assertNotNull(scene.textureName("human"));
        // The model is the first child of the scene root.
        return scene.root().getChildAt(0);
    }

    @Test
    public void skinDetailAndFullPreviewBuildTheModelOfTheSkinPack() throws Exception {
        put(new File(data, "mcresource/skin/31.zip"), zip("geometry.json", GEOMETRY, "skin.png", png(64, 64)));
        // ext2 4D and ext3 pointing at the zip make the detail page fetch the pack into
        // mctools/skin_temp.
        doc("api/m/mc/v6/resourcesV3/31.html", "{\"result\":{\"resources\":" + res(31, 2, "Fox", "skin/31.png", "x")
                .replace("}", ",\"ext2\":\"4D\",\"ext3\":\"http://files-primary.example/mcresource/skin/31.zip\"}") + "}}");
        SkinDetailActivity detail = start(SkinDetailActivity.class, "resourceId", 31L, "baseType", 2);
        assertNotNull(await(detail, "All about Fox"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "mctools/skin_temp/31.zip").isFile());
        SkinCtrlView inline = detail.findViewById(R.id.skin_cover);
        SceneNode model = model(inline.scene);
        assertEquals(4, model.numChildren());
        assertEquals("head", model.getChildAt(1).getName());

        // Tapping the inline view opens the full preview, which builds its own scene from the same
        // pack.
        inline.performClick();
        settle();
        SkinJsonPreviewActivity full = (SkinJsonPreviewActivity) next(detail);
        model = model(full.scene);
        assertEquals(4, model.numChildren());
        assertEquals("tail", model.getChildAt(3).getName());
    }
}
