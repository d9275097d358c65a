/*
 * Builds a rotating 3D humanoid from a skin bitmap. The bitmap is registered with the scene as a
 * texture named "skin", and SkinModelLoader parses the cube geometry against the texture height.
 * Each cube of a visible part becomes a ModelPart with its own UVs, and every part shares one
 * ModelData. The ModelGroup holding them is scaled, lowered and added to the scene, and update()
 * then turns it. update() has no effect until build has succeeded.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.graphics.Bitmap;

import com.duowan.groundhog.mctools.activity.skin.model.Cube;
import com.duowan.groundhog.mctools.activity.skin.model.Geometry;
import com.duowan.groundhog.mctools.activity.skin.model.SkinPart;
import com.duowan.groundhog.mctools.activity.skin.pre3d.CubeUvs;
import com.duowan.groundhog.mctools.activity.skin.pre3d.SkinModelLoader;
import com.duowan.groundhog.mctools.activity.skin.pre3d.core.SkinScene;
import com.duowan.groundhog.mctools.activity.skin.pre3d.objectPrimitives.ModelGroup;
import com.duowan.groundhog.mctools.activity.skin.pre3d.objectPrimitives.ModelPart;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.ModelData;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.Vector3;

/**
 * 单张 .png 皮肤的 3D 预览：标准人形模型贴上皮肤，绕竖轴慢慢转。
 */
public class SkinModel3D {

    /**
     * Base scale for the model, multiplied by viewScale in build.
     */
    private static final float SCALE = 0.1f;

    private ModelGroup model;
    private float viewScale = 1f;

    /** The model is shrunk when the view is wider than tall so it still fits. */
    public SkinModel3D(int width, int height) {
        if (width > 0 && height > 0 && width > height) {
            // A 1080x720 view gives 720/1080 ≈ 0.667, so the model scale becomes 0.1 × 0.667 ≈
            // 0.0667; square or tall views keep 1.
            viewScale = (float) height / width;
        }
    }

    /**
     * Uploads the bitmap and adds the model to the scene; the bitmap may be recycled afterwards.
     */
    public void build(SkinScene scene, Bitmap skin) {
        // Returning here leaves model null, so later update() calls do nothing.
        if (skin == null || skin.isRecycled()) {
            return;
        }
        int texWidth = skin.getWidth();
        int texHeight = skin.getHeight();
        scene.addTexture(skin, "skin", false);
        // Refers to the texture by the same "skin" name given to addTexture, so the two strings
        // must match.
        ModelData texture = new ModelData("skin");
        texture.repeatU = false;
        texture.repeatV = false;

        Geometry geometry = SkinModelLoader.parseGeometry(
                SkinModelLoader.readStream(SkinModelLoader.openJson(null, null), null), texHeight, false);
        model = new ModelGroup(0, 0, 0);
        for (SkinPart part : geometry.parts) {
            // Parts marked invisible or without cubes contribute no boxes.
            if (part.invisible || part.cubes == null) {
                continue;
            }
            for (Cube cube : part.cubes) {
                // Grows each dimension by scale on both sides, for example size 8 with scale 0.5
                // gives 9, so the box swells evenly around its centre.
                float w = cube.size.get(0) + 2 * cube.scale;
                float h = cube.size.get(1) + 2 * cube.scale;
                float d = cube.size.get(2) + 2 * cube.scale;
                ModelPart box = new ModelPart(w, h, d,
                        CubeUvs.computeCubeUvs(cube.uvOffset.get(0), cube.uvOffset.get(1), cube.size, texWidth, texHeight, part.parentMirrored),
                        part.name, part.parentName);
                // Centres the box at position plus half the uninflated size, and negates z to flip
                // the depth axis.
                box.position().setAll(cube.position.get(0) + cube.size.get(0) / 2f,
                        cube.position.get(1) + cube.size.get(1) / 2f,
                        -(cube.position.get(2) + cube.size.get(2) / 2f));
                // The pivot z is negated as well, so it stays in the same flipped space as the box
                // position.
                box.setOrigin(new Vector3(part.origin.get(0), part.origin.get(1), -part.origin.get(2)));
                box.modelDataList().add(texture);
                model.addChild(box);
            }
        }
        float s = SCALE * viewScale;
        model.scale().setAll(s, s, s);
        // Lowers the model by 16 model units at the current scale, for example -1.6 when s is 0.1.
        model.position().y = -16 * s;
        scene.addChild(model);
    }

    /** One animation step: a slow turn around the vertical axis. */
    public void update() {
        if (model != null) {
            // Adds 0.5 per call, so the turning speed depends on how often update is called.
            model.rotation().y += 0.5f;
        }
    }
}
