/*
 * Builds a 3D character model from a skin bitmap and its geometry JSON, adds it to a SkinScene,
 * and animates it frame by frame. The calls must run in order: constructor, then loadSkin() to
 * decode the texture and parse the parts, then buildModel() to turn every visible cube into a
 * ModelPart under one ModelGroup, then tick() on each frame. buildModel() records which children
 * are limbs or head in partIndices. animate() uses those indices to rotate them with three
 * back-and-forth angle counters, while applyBob() keeps turning the whole group.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.duowan.groundhog.mctools.activity.skin.model.Cube;
import com.duowan.groundhog.mctools.activity.skin.model.Geometry;
import com.duowan.groundhog.mctools.activity.skin.model.SkinPart;
import com.duowan.groundhog.mctools.activity.skin.pre3d.CubeUvs;
import com.duowan.groundhog.mctools.activity.skin.pre3d.ImageLoader;
import com.duowan.groundhog.mctools.activity.skin.pre3d.RenderContext;
import com.duowan.groundhog.mctools.activity.skin.pre3d.SkinModelLoader;
import com.duowan.groundhog.mctools.activity.skin.pre3d.core.SkinScene;
import com.duowan.groundhog.mctools.activity.skin.pre3d.objectPrimitives.ModelGroup;
import com.duowan.groundhog.mctools.activity.skin.pre3d.objectPrimitives.ModelPart;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.ModelData;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.RotationVo;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.Vector3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 皮肤界面的动画
 */
public class SkinAnimator {

    /**
     * Added to every cube's centre y by applyOffset(); it is only set here, and the local Vector3
     * also named offset in buildModel() shadows it.
     */
    private float offset = 0f;

    /**
     * Decoded in loadSkin() and recycled in buildModel() once it has been given to the scene, so a
     * rebuild decodes it again.
     */
    private Bitmap skinBitmap;

    /**
     * Stays null until the JSON is read and parsed, and buildModel() does nothing while it is
     * null.
     */
    private Geometry skinData = null;

    // 控制模型大小范围
    private float scaleLimit = 0.8f;

    // 绕 y 轴的转动角度
    float heightOffset = 0;

    // 是否正在播放动画
    boolean animating = true;

    // 腿部摆动角度
    float legSwing = 0.0f;
    // 摆动方向
    int legDirection = 1;
    // 摆动方向
    int legSign = 1;

    // 头部 x 轴摆动角度
    float armSwing = 0.0f;
    // 摆动方向
    int armDirection = 1;
    // 摆动方向
    int headYawSign = 1;

    // 摆动角度限制
    float armSwingLimit = 10.0f;

    // 摆动步长
    float armSwingStep = 0.2f;

    // 上下俯仰头角度
    float headPitch = 0.0f;
    // 俯仰头方向 1:增大，-1:减小
    int headPitchDirection = 1;
    /**
     * Starts at -1, unlike the other signs, and flips each time headPitch completes a cycle.
     */
    int headPitchSign = -1;

    // 俯仰头角度限制
    float headPitchLimit = 10.0f;

    // 俯仰头步长
    float headPitchStep = 0.1f;

    /**
     * Only feeds stepRatio, which works out to 0.3 / 30 = 0.01.
     */
    float angleScale = 0.3f;

    // 腿摆动角度限制
    float legSwingLimit = 30.0f;

    // 腿摆动步长比例
    float stepRatio = angleScale / legSwingLimit;

    // 腿摆动步长
    float legSwingStep = 0.7f;

    // 所有的旋转部位
    private List<Integer> partIndices = new ArrayList<>();

    // 身体缩放
    private float bodyScale = 0.1f;
    // 身体在y轴位置
    private float bodyY = -1.5f;

    // 整个模型群组
    private ModelGroup model;
    // 3d渲染视图
    private SkinScene scene;
    // 当前皮肤名
    private String skinName;
    // 皮肤资源id
    private int resourceId;

    // 上下文
    private Context context;

    // 当前构建的部位
    private ModelPart currentPart;

    /**
     * Passed to parseGeometry() and not assigned anywhere in this class, so it stays false.
     */
    private boolean mirrored;
    /**
     * Read from the bitmap in loadSkin() and passed to computeCubeUvs() for each cube.
     */
    private int textureWidth;
    private int textureHeight;

    /**
     * @param resourceId 解码皮肤位图用的资源id
     */
    public SkinAnimator(int width, int height, @NonNull SkinScene scene, @NonNull String skinName, @NonNull int resourceId, Context context) {
        this.scene = scene;
        this.skinName = skinName;
        this.resourceId = resourceId;
        this.context = context;
        // Narrows scaleLimit when the view is wide: for 1000x1000, 1000 > 800, so it becomes 1.0;
        // for 500x1000 it stays 0.8.
        if (width > scaleLimit * height) {
            scaleLimit = 1.0f * height / width;
        }
    }

    /**
     * 加载皮肤资源
     */
    public void loadSkin() {
        // Resets the loader before the texture and JSON are opened for this skin.
        SkinModelLoader.reset();

        // 读取皮肤
        skinBitmap = ImageLoader.decodeBitmap(SkinModelLoader.openTexture(skinName), resourceId);
        // If decoding fails, skinData is left as it was, so on a first load buildModel() returns
        // early.
        if (skinBitmap == null) {
            return;
        }
        // The texture size is stored before parsing, because parseGeometry() takes textureHeight.
        textureWidth = skinBitmap.getWidth();
        textureHeight = skinBitmap.getHeight();

        // 读取json
        String json = SkinModelLoader.readStream(SkinModelLoader.openJson(skinName, context), context);
        // When no JSON is read, any skinData from an earlier load is kept.
        if (json != null) {
            skinData = SkinModelLoader.parseGeometry(json, textureHeight, mirrored);
        }

        if (skinBitmap == null) {
            return;
        }
    }

    /**
     * 构建模型
     */
    public void buildModel() {
        if (skinBitmap == null || skinData == null)
            return;

        // 皮肤位图已经被释放，重新读取
        if (skinBitmap.isRecycled()) {
            // The bitmap is recycled below after each build, so any rebuild must decode it again.
            skinBitmap = ImageLoader.decodeBitmap(SkinModelLoader.openTexture(skinName), resourceId);
        }

        // Cleared so that the indices refer only to children of the new group made next.
        partIndices.clear();

        // 空模型，控制转动
        model = new ModelGroup(0, 0, 0);
        // Adds a new group on every call; earlier groups are not removed here.
        scene.addChild(model);

        // 设置位置与颜色参数
        RotationVo viewport = new RotationVo();
        // Sets full white ambient and zero diffuse, specular and emissive, so the texture colours
        // come through unshaded.
        viewport.position.setAll(0, 80, 60);
        viewport.ambient.setAll(255, 255, 255, 255);
        viewport.diffuse.setAll(0, 0, 0, 0);
        viewport.specular.setAll(0, 0, 0, 0);
        viewport.emissive.setAll(0, 0, 0, 0);
        scene.rotationVos().add(viewport);

        // 重新生成纹理
        RenderContext.getScene().addTexture(skinBitmap, "human", false);

        // 渲染皮肤
        ModelData texture = new ModelData("human");
        // Recycling happens only after addTexture() has been given the bitmap; swapping these two
        // lines would pass it a recycled bitmap.
        skinBitmap.recycle();
        // GL_MODULATE
        texture.envList.get(0).param = 8448;
        texture.repeatU = false;
        texture.repeatV = false;

        // 模型数据解析
        for (int boneIndex = 0; boneIndex < skinData.parts.size(); boneIndex++) {
            // part of body
            SkinPart skinPart = skinData.parts.get(boneIndex);
            // part name
            String name = skinPart.name;
            // The local names do not match the fields: enabled holds skinPart.mirrored, and mirror
            // holds parentMirrored, which is what the UV computation receives.
            boolean enabled = skinPart.mirrored;
            boolean mirror = skinPart.parentMirrored;
            boolean hidden = skinPart.invisible;
            String boneName = skinPart.skinPartName;
            String altName = skinPart.parentName;

            // Invisible parts, and parts without cubes, add no children.
            if (hidden) {continue;}

            List<Cube> cubes = skinPart.cubes;
            if (cubes == null) {continue;}

            for (int cubeIndex = 0; cubeIndex < cubes.size(); cubeIndex++) {
                Cube cube = cubes.get(cubeIndex);

                // cube data
                List<Float> origin = cube.position;
                List<Integer> size = cube.size;
                List<Integer> uv = cube.uvOffset;
                List<Float> pivot = skinPart.origin;
                float inflate = cube.scale;

                // Each dimension grows by twice the inflate value: size 8 with inflate 0.5 gives
                // 9.
                List<Float> scaledSize = Arrays.asList(scaleCoordinate(size.get(0), inflate), scaleCoordinate(size.get(1), inflate), scaleCoordinate(size.get(2), inflate));
                currentPart = new ModelPart(scaledSize.get(0), scaledSize.get(1), scaledSize.get(2), CubeUvs.computeCubeUvs(uv.get(0), uv.get(1), size, textureWidth, textureHeight, mirror), name, skinPart.parentName);
                // 方块中心位置：origin + size / 2
                float positionX = addHalved(addDoubled(origin.get(0), 0), scaleCoordinate(size.get(0), 0));
                // Each centre is origin + size / 2: origin y 24 with size 12 gives 30, plus the
                // offset field.
                float positionY = applyOffset(addHalved(addDoubled(origin.get(1), 0), scaleCoordinate(size.get(1), 0)));
                // Z is negated, so origin z -2 with size 4 gives -(−2 + 2) = 0.
                float positionZ = -addHalved(addDoubled(origin.get(2), 0), scaleCoordinate(size.get(2), 0));

                float[] position = {positionX, positionY, positionZ};

                // From here positionX and positionY hold the part's pivot, not the cube centre;
                // only position[] keeps the centre.
                positionX = pivot.get(0);
                positionY = pivot.get(1);

                // 根据部位高度调整整体缩放和位置
                if (name.equals("head")) {
                    // These fields are not reset per build, so a later matching part overrides an
                    // earlier one. A body centred at y 30 matches neither threshold and keeps the
                    // defaults 0.1 and -1.5.
                    if (position[1] >= 32) {
                        bodyY = -1.5f;
                        bodyScale = 0.08f;
                    }
                } else if (name.equals("body")) {
                    if (position[1] >= 40) {
                        bodyY = -2.0f;
                        bodyScale = 0.05f;
                    } else if (position[1] >= 32) {
                        bodyY = -1.7f;
                        bodyScale = 0.07f;
                    }
                }

                // Marks whether the cube goes into partIndices and is rotated by animate().
                boolean isPart = false;
                Vector3 offset;
                if (name.equals("leftArm") || altName.equals("leftArm")) {
                    isPart = true;
                    offset = new Vector3(positionX, positionY, 0);
                } else if (name.equals("rightArm") || altName.equals("rightArm")) {
                    isPart = true;
                    // Right-side limbs mirror the pivot x; left-side limbs keep it.
                    offset = new Vector3(-positionX, positionY, 0);
                } else if (name.equals("leftLeg") || altName.equals("leftLeg")) {
                    isPart = true;
                    offset = new Vector3(positionX, positionY, 0);
                } else if (name.equals("rightLeg") || altName.equals("rightLeg")) {
                    isPart = true;
                    offset = new Vector3(-positionX, positionY, 0);
                } else if (name.equals("head") || altName.equals("head")) {
                    isPart = true;
                    // The head rotates about its pivot height, with z fixed at 1 and x at 0.
                    offset = new Vector3(0, positionY, 1);
                } else {
                    // size.get(1) / 2 is integer division, so a height of 5 raises the pivot by 2,
                    // not 2.5.
                    offset = new Vector3(position[0], position[1] + size.get(1) / 2, position[2]);
                }
                currentPart.setOrigin(offset);
                currentPart.position().setAll(position[0], position[1], position[2]);

                // The same ModelData instance is added to every part.
                currentPart.modelDataList().add(texture);

                // 添加到模型中
                model.addChild(currentPart);
                if (isPart) {
                    // Stores numChildren() - 1 right after adding, the index animate() later
                    // passes to getChildAt().
                    partIndices.add(model.numChildren() - 1);
                }
            }
        }

        // Uniform scale and height come from whatever the head and body checks left in bodyScale
        // and bodyY.
        model.scale().setAll(bodyScale, bodyScale, bodyScale);
        model.position().y = bodyY;

        // The spin angle set by applyBob() is reset to zero here, but heightOffset keeps its
        // value, so the next tick restores it.
        model.rotation().x = 0f;
        model.rotation().y = 0f;

    }

    /**
     * Returns number + 2 * scale, the inflated cube size.
     */
    private float scaleCoordinate(int number, float scale) {
        return addDoubled(number, scale);
    }

    /**
     * 加上两倍的 scale
     */
    private float addDoubled(float number, float scale) {
        // Used with scale 0 when centring cubes, where it returns the number unchanged.
        return number + 2 * scale;
    }

    /**
     * 加上一半的 scale
     */
    private float addHalved(float number, float scale) {
        // Despite its comment, callers pass a size as scale, which gives origin + size / 2.
        return number + scale / 2;
    }

    /**
     * Reads the float field offset, not the Vector3 local of the same name.
     */
    private float applyOffset(float position) {
        return position + offset;
    }

    public void tick() {
        // Locking on this keeps frames from interleaving with other code that locks this object.
        synchronized (this) {
            if (model == null)
                return;

            if (animating && model != null) {

                // The spin runs only while animating is true; animate() runs on every frame once a
                // model exists.
                applyBob();
            }
            // Limb and head angles still advance when spinning is off.
            animate();
        }

    }

    public void animate() {
        try {
            if (this.model != null) {

                // Each counter is a triangle wave: it rises by the step to just above the limit,
                // then is pushed back one step and falls. When it drops below 0 it turns upward
                // and its sign flips, so the applied angle swings to both sides.
                armSwing = armSwing + armSwingStep * armDirection;
                if (armSwing > armSwingLimit) {
                    armDirection = -1;
                    armSwing = armSwing + armSwingStep * armDirection;
                } else if (armSwing < 0) {
                    armDirection = 1;
                    armSwing = armSwing + armSwingStep * armDirection;
                    // headYawSign flips once per full armSwing cycle.
                    headYawSign *= -1;
                }

                headPitch = headPitch + headPitchStep * headPitchDirection;
                if (headPitch > headPitchLimit) {
                    headPitchDirection = -1;
                    headPitch = headPitch + headPitchStep * headPitchDirection;
                } else if (headPitch < 0) {
                    headPitchDirection = 1;
                    headPitch = headPitch + headPitchStep * headPitchDirection;
                    // headPitchSign flips once per full headPitch cycle.
                    headPitchSign *= -1;
                }

                legSwing = legSwing + legSwingStep * legDirection;
                if (legSwing > legSwingLimit) {
                    legDirection = -1;
                    legSwing = legSwing + legSwingStep * legDirection;
                } else if (legSwing < 0) {
                    legDirection = 1;
                    legSwing = legSwing + legSwingStep * legDirection;
                    // With step 0.7 and limit 30, legSwing reaches 30.1 after 43 steps and is set
                    // back to 29.4.
                    legSign *= -1;
                }

                try {
                    // An exception caught below stops the rest of this loop for the frame; it is
                    // printed but not rethrown.
                    int length = partIndices.size();
                    for (int i = 0; i < length; i++) {
                        ModelPart part = null;
                        if (partIndices.get(i) != null) {
                            // A child that is not a ModelPart throws ClassCastException here,
                            // which the inner catch handles.
                            part = (ModelPart) model.getChildAt(partIndices.get(i));
                        }
                        if (part != null && part.getName() != null && part.parentName != null) {
                            // leftArm and rightLeg share one angle and rightArm and leftLeg get
                            // its negation, so opposite limbs move together. Parent names match by
                            // substring here, though buildModel() matched them exactly.
                            if (part.getName().equals("leftArm") || part.getName().equals("rightLeg")
                                    || part.parentName.indexOf("leftArm") > -1 || part.parentName.indexOf("rightLeg") > -1) {
                                part.rotation().x = legSwing * legSign;
                            } else if (part.getName().equals("rightArm") || part.getName().equals("leftLeg")
                                    || part.parentName.indexOf("rightArm") > -1 || part.parentName.indexOf("leftLeg") > -1) {
                                part.rotation().x = -legSwing * legSign;
                            } else if (part.getName().equals("head") || part.parentName.equals("head")) {
                                // The head's x rotation follows armSwing and its y rotation
                                // follows headPitch.
                                part.rotation().x = armSwing * headYawSign;
                                part.rotation().y = headPitch * headPitchSign;
                            }
                        }
                    }
                } catch (Exception e) {
                    // The error is printed and the frame goes on; the angle counters have already
                    // advanced.
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException e) {
            // Only NullPointerException reaches this handler.
            e.printStackTrace();
        }
    }

    /**
     * 绕 y 轴持续转动
     */
    private void applyBob() {
        // It grows by 0.3 each frame without wrapping, for example 360 after 1200 frames.
        heightOffset += 0.3f;

        model.rotation().y = heightOffset;
    }
}
