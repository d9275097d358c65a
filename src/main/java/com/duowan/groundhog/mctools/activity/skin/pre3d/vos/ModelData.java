/*
 * Describes how one texture is applied: the id given to SkinScene.addTexture, a list of
 * texture-environment settings, and per-axis repeat flags that default to true.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d.vos;

import java.util.ArrayList;
import java.util.List;

/**
 * 部位使用的贴图：textureId 为 SkinScene.addTexture 时的名字，envList 为纹理环境（param 如 GL_MODULATE），
 * repeatU/repeatV 为是否平铺。
 */
public class ModelData {

    public static class TexEnv {
        /** GL_TEXTURE_ENV_MODE value */
        public int param = 0x2100;
    }

    public String textureId;
    public List<TexEnv> envList = new ArrayList<TexEnv>();
    public boolean repeatU = true;
    public boolean repeatV = true;

    public ModelData(String textureId) {
        this.textureId = textureId;
        // Every instance therefore starts with one default env entry.
        envList.add(new TexEnv());
    }
}
