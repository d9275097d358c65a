/*
 * Maps a cube's size and texture offset to texture coordinates for all six faces, packed into one
 * flat array.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d;

import java.util.List;

/**
 * 方块的贴图坐标，按 Minecraft 皮肤的展开方式：边长 (w,h,d) 的方块从 (u,v) 起，
 * 顶/底面在上一行，右/前/左/后四个侧面在下一行。
 * 返回 6 个面 x 4 个顶点 x (s,t)，面的顺序为 前、后、右、左、顶、底，与 ModelPart 的顶点一致。
 */
public class CubeUvs {

    /**
     * 6 faces times 4 corners times 2 coordinates.
     */
    public static final int FLOATS = 48;

    public static float[] computeCubeUvs(int u, int v, List<Integer> size, int textureWidth, int textureHeight, boolean mirror) {
        int w = size.get(0), h = size.get(1), d = size.get(2);
        // Each region is x, y, width, height in pixels. For example, an 8x8x8 head at (0,0) gives
        // front (8,8,8,8), back (24,8,8,8), right (0,8,8,8), left (16,8,8,8), top (8,0,8,8) and
        // bottom (16,0,8,8).
        int[][] regions = {
                {u + d, v + d, w, h},            // front
                {u + 2 * d + w, v + d, w, h},    // back
                {u, v + d, d, h},                // right side
                {u + d + w, v + d, d, h},        // left side
                {u + d, v, w, d},                // top
                {u + d + w, v, w, d}             // bottom
        };
        // A mirrored cube swaps the two side regions, and the loop below also flips every face
        // horizontally.
        if (mirror) {
            int[] right = regions[2];
            regions[2] = regions[3];
            regions[3] = right;
        }
        float[] out = new float[FLOATS];
        // A non-positive texture size falls back to 64, which keeps the division defined.
        float tw = textureWidth <= 0 ? 64 : textureWidth;
        float th = textureHeight <= 0 ? 64 : textureHeight;
        for (int face = 0; face < 6; face++) {
            float x0 = regions[face][0] / tw, x1 = (regions[face][0] + regions[face][2]) / tw;
            float y0 = regions[face][1] / th, y1 = (regions[face][1] + regions[face][3]) / th;
            if (mirror) {
                float t = x0;
                x0 = x1;
                x1 = t;
            }
            // Corners run (x0,y0), (x1,y0), (x1,y1), (x0,y1), one face per 8 floats.
            float[] quad = {x0, y0, x1, y0, x1, y1, x0, y1};
            System.arraycopy(quad, 0, out, face * 8, 8);
        }
        return out;
    }
}
