/*
 * Builds the geometry of one textured box. The constructor turns width, height and depth into 24
 * corner vertices, four per face. It wraps them, together with the face texture coordinates, in
 * direct float buffers that a renderer can hand to GL as they are. Callers fill modelDataList with
 * the textures applied to the part, and parentName stays as given.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d.objectPrimitives;

import com.duowan.groundhog.mctools.activity.skin.pre3d.CubeUvs;
import com.duowan.groundhog.mctools.activity.skin.pre3d.core.SceneNode;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.ModelData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个贴图方块：以自身位置为中心，宽高深为 width/height/depth，六个面的贴图坐标由 CubeUvs 给出。
 * parentName 为它所属的部位（如袖子属于 "leftArm"），动画按它一起摆动。
 */
public class ModelPart extends SceneNode {

    public String parentName;

    private final FloatBuffer vertices;
    private final FloatBuffer uvs;
    private final List<ModelData> modelDataList = new ArrayList<ModelData>();

    public ModelPart(float width, float height, float depth, float[] faceUvs, String name, String parentName) {
        super(name);
        this.parentName = parentName;
        // Half extents put the box centre at the node origin. For example, 8x12x4 gives w=4, h=6,
        // d=2, so the front face lies at z=2 and spans x -4..4 and y -6..6.
        float w = width / 2, h = height / 2, d = depth / 2;
        // Per face, in CubeUvs' order, top-left, top-right, bottom-right, bottom-left seen from outside.
        float[] v = {
                -w, h, d, w, h, d, w, -h, d, -w, -h, d,      // front (+z)
                w, h, -d, -w, h, -d, -w, -h, -d, w, -h, -d,  // back (-z)
                -w, h, -d, -w, h, d, -w, -h, d, -w, -h, -d,  // right side (-x)
                w, h, d, w, h, -d, w, -h, -d, w, -h, d,      // left side (+x)
                -w, h, -d, w, h, -d, w, h, d, -w, h, d,      // top (+y)
                -w, -h, d, w, -h, d, w, -h, -d, -w, -h, -d   // bottom (-y)
        };
        // 6 faces x 4 vertices x 3 floats = 72 values.
        vertices = toBuffer(v);
        // Null or wrongly sized UVs are replaced with zeros of CubeUvs.FLOATS length, so the part
        // still builds, with every vertex at texture coordinate 0,0.
        uvs = toBuffer(faceUvs != null && faceUvs.length == CubeUvs.FLOATS ? faceUvs : new float[CubeUvs.FLOATS]);
    }

    private static FloatBuffer toBuffer(float[] values) {
        // Direct storage in native order is what GL's pointer calls read; each float takes 4
        // bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        // Rewound so readers start at the first value rather than after the last put.
        buffer.position(0);
        return buffer;
    }

    public List<ModelData> modelDataList() {
        return modelDataList;
    }

    public FloatBuffer getVertices() {
        return vertices;
    }

    public FloatBuffer getUvs() {
        return uvs;
    }
}
