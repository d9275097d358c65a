/*
 * Draws a SkinScene each frame on the GL thread. onSurfaceCreated sets depth, blend and alpha-test
 * state once, then calls scene init. onSurfaceChanged sets a perspective projection for the new
 * size. onDrawFrame updates the scene, clears to its background colour, places the camera and
 * walks the node tree. drawNode pushes each node's transform so children inherit it, and drawPart
 * binds the part's texture and draws six shaded faces.
 */
package com.duowan.groundhog.mctools.activity.skin.pre3d.core;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.duowan.groundhog.mctools.activity.skin.pre3d.objectPrimitives.ModelPart;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.Color4;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.ModelData;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.Vector3;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 用 OpenGL ES 1.0 固定管线画 SkinScene：相机在 (0,0,5) 看原点，40 度视角；
 * 每个 ModelPart 画成带贴图的方块，侧面和底面略暗以显出立体感。
 */
public class SkinRenderer implements GLSurfaceView.Renderer {

    /** Brightness of front, back, right, left, top and bottom faces. */
    private static final float[] FACE_SHADE = {1f, 0.8f, 0.85f, 0.85f, 1f, 0.7f};

    private final SkinScene scene;

    public SkinRenderer(SkinScene scene) {
        this.scene = scene;
    }

    public SkinScene getScene() {
        return scene;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        // Culling is off, so every face is drawn whatever its winding.
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Outer-layer pixels that are fully transparent are skipped, so they hide nothing behind.
        gl.glEnable(GL10.GL_ALPHA_TEST);
        // The 0.1 threshold also drops nearly transparent texels, not only fully transparent ones.
        gl.glAlphaFunc(GL10.GL_GREATER, 0.1f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        // Runs on every surface creation, including after the EGL context is recreated, and only
        // after the GL state above is set.
        scene.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // A zero height uses aspect 1 to avoid dividing by zero; a 1080x1920 view gives 0.5625.
        GLU.gluPerspective(gl, 40f, height == 0 ? 1f : (float) width / height, 0.1f, 100f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Updated before clearing, so the background colour and node transforms read below belong
        // to this frame.
        scene.update();
        Color4 bg = scene.backgroundColor();
        gl.glClearColor(bg.r / 255f, bg.g / 255f, bg.b / 255f, bg.a / 255f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        GLU.gluLookAt(gl, 0, 0, 5, 0, 0, 0, 0, 1, 0);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Iterates a snapshot, so parts added on another thread appear on a later frame without
        // disturbing this loop.
        for (SceneNode child : scene.root().childrenSnapshot()) {
            drawNode(gl, child);
        }
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    private void drawNode(GL10 gl, SceneNode node) {
        gl.glPushMatrix();
        Vector3 p = node.position();
        Vector3 r = node.rotation();
        Vector3 o = node.getOrigin();
        // With an origin the node is moved to the pivot, rotated, then moved by position minus
        // pivot. For example, origin (0,24,0) and position (0,30,0) rotate about y=24 and end 6
        // units out along the rotated y axis.
        if (o != null) {
            gl.glTranslatef(o.x, o.y, o.z);
        } else {
            gl.glTranslatef(p.x, p.y, p.z);
        }
        // Matrix order X, Y, Z means a vertex is rotated about Z first.
        gl.glRotatef(r.x, 1, 0, 0);
        gl.glRotatef(r.y, 0, 1, 0);
        gl.glRotatef(r.z, 0, 0, 1);
        if (o != null) {
            gl.glTranslatef(p.x - o.x, p.y - o.y, p.z - o.z);
        }
        Vector3 s = node.scale();
        gl.glScalef(s.x, s.y, s.z);
        if (node instanceof ModelPart) {
            drawPart(gl, (ModelPart) node);
        }
        for (SceneNode child : node.childrenSnapshot()) {
            drawNode(gl, child);
        }
        gl.glPopMatrix();
    }

    private void drawPart(GL10 gl, ModelPart part) {
        Integer texture = null;
        // Only the first ModelData is used. A part without data, or whose textureName is null,
        // draws untextured.
        ModelData data = part.modelDataList().isEmpty() ? null : part.modelDataList().get(0);
        if (data != null) {
            texture = scene.textureName(data.textureId);
        }
        if (texture != null) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
            // With no env entry the texture is modulated by the current colour, which is how
            // FACE_SHADE darkens faces.
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, data.envList.isEmpty() ? GL10.GL_MODULATE : data.envList.get(0).param);
            int wrapS = data.repeatU ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
            int wrapT = data.repeatV ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrapS);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrapT);
        } else {
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
        // Each face is a fan of 4 consecutive vertices, so vertices and UVs must list faces in the
        // FACE_SHADE order.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, part.getVertices());
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, part.getUvs());
        for (int face = 0; face < 6; face++) {
            float shade = FACE_SHADE[face];
            gl.glColor4f(shade, shade, shade, 1f);
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, face * 4, 4);
        }
        // Reset to white so later drawing is not tinted by the last face's shade.
        gl.glColor4f(1f, 1f, 1f, 1f);
    }
}
