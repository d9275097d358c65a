/*
 * Mutable RGBA value whose four public fields are set together by setAll or unpacked from one ARGB
 * number by setHex.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d.vos;

/**
 * RGBA 颜色，各分量 0..255。
 */
public class Color4 {
    public int r;
    public int g;
    public int b;
    public int a;

    public Color4(int r, int g, int b, int a) {
        setAll(r, g, b, a);
    }

    public void setAll(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /** Takes a packed 0xAARRGGBB value, e.g. 0xC0000000 is black at 75% alpha. */
    public void setHex(long argb) {
        // Each channel is masked to 0..255 after the cast, so a sign-extended value still unpacks
        // correctly; 0xFF336699 gives r=51, g=102, b=153, a=255.
        setAll((int) (argb >> 16) & 0xff, (int) (argb >> 8) & 0xff, (int) argb & 0xff, (int) (argb >> 24) & 0xff);
    }
}
