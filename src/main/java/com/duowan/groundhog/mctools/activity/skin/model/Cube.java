/*
 * One box of a skin part as parsed from geometry JSON; position, size and uvOffset lists hold at
 * least three values.
 */
package com.duowan.groundhog.mctools.activity.skin.model;

import java.util.List;

/**
 * 部位里的一个方块：position 为最小角坐标，size 为边长（像素），uvOffset 为贴图左上角，
 * scale 为向外膨胀的量（外层皮肤）。
 */
public class Cube {
    public List<Float> position;
    public List<Integer> size;
    public List<Integer> uvOffset;
    public float scale;
}
