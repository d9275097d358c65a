/*
 * Plain holder of one light's settings, with defaults of position (0,0,1), opaque black ambient,
 * specular and emissive, and opaque white diffuse.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d.vos;

/**
 * 场景光源：位置与环境光/漫反射/高光/自发光颜色。
 */
public class RotationVo {
    public Vector3 position = new Vector3(0, 0, 1);
    public Color4 ambient = new Color4(0, 0, 0, 255);
    public Color4 diffuse = new Color4(255, 255, 255, 255);
    public Color4 specular = new Color4(0, 0, 0, 255);
    public Color4 emissive = new Color4(0, 0, 0, 255);
}
