/*
 * One bone of a skin model copied from geometry JSON; mirrored starts equal to parentMirrored, and
 * name is also stored as skinPartName.
 */
package com.duowan.groundhog.mctools.activity.skin.model;

import java.util.List;

/**
 * 模型的一个部位（骨骼）。origin 为旋转支点，parentName 为所属的父部位（如袖子属于手臂），
 * parentMirrored 表示贴图左右镜像，invisible 的部位不画。
 */
public class SkinPart {
    public String name;
    public String skinPartName;
    public String parentName;
    public boolean mirrored;
    public boolean parentMirrored;
    public boolean invisible;
    public List<Float> origin;
    public List<Cube> cubes;
}
