/*
 * Mutable float triple; the no-argument constructor leaves all three at 0, and setAll overwrites
 * them together.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d.vos;

/**
 * 三维向量（位置、旋转角度、缩放）。
 */
public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        setAll(x, y, z);
    }

    public void setAll(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
