/*
 * Hosts a GLSurfaceView that renders a skin scene and supplies that scene's model through the
 * SceneCallback methods. load must be called first: it stores the path and encryption mode,
 * registers the context and a SkinRenderer built on a new SkinScene with RenderContext, and adds a
 * continuously rendering GL view. loadScene then builds the model from the stored path, and
 * startAnimation advances it on each call while running. resume and pause switch the running flag
 * and forward to the GL view. Both model fields are accessed only inside blocks synchronized on
 * this view.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.duowan.groundhog.mctools.activity.skin.pre3d.RenderContext;
import com.duowan.groundhog.mctools.activity.skin.pre3d.callback.SceneCallback;
import com.duowan.groundhog.mctools.activity.skin.pre3d.core.SkinRenderer;
import com.duowan.groundhog.mctools.activity.skin.pre3d.core.SkinScene;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.RotationVo;
import com.selbezo.pesdk.mcfloat.util.EncryptUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkinCtrlView extends RelativeLayout implements SceneCallback {
    protected GLSurfaceView glView;
    public SkinScene scene;
    String modelPath;
    /**
     * Zero or less means a plain image file; a positive value routes the file through
     * EncryptUtil.decodeImage before decoding.
     */
    protected int encryptionMode;
    /**
     * Volatile so that a change made by pause or resume is seen by whichever thread calls
     * startAnimation.
     */
    volatile boolean running = true;

	/**
	 * Built only for non-zip paths, while modelRenderer is built only for .zip paths;
	 * startAnimation checks flatRenderer first.
	 */
	SkinModel3D flatRenderer;
    SkinAnimator modelRenderer;

    public SkinCtrlView(Context context) {
        super(context);
    }

    public SkinCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCtrlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SkinCtrlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * Until this runs, glView and scene are null; resume and pause tolerate that, but loadScene
     * and startAnimation rely on scene and the models set up from here.
     */
    public void load(@NonNull String modelPath, int encryptionMode) {
        this.modelPath = modelPath;
        this.encryptionMode = encryptionMode;

        RenderContext.setContext(getContext());
        scene = new SkinScene(this);
        SkinRenderer renderer = new SkinRenderer(scene);
        RenderContext.setSkin(renderer);

        glView = new GLSurfaceView(getContext());
        // Runs before setRenderer because GLSurfaceView only accepts an EGL config chooser before
        // a renderer is set.
        configureGlView();
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        glView.setLayoutParams(layoutparams);
        addView(glView);
    }

    protected void configureGlView() {
        glView.setZOrderOnTop(false);
        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil buffer, matching the translucent surface format set below.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public void resume() {
        running = true;
        if (glView != null) {
            glView.onResume();
        }
    }

    public void pause() {
        running = false;
        if (glView != null) {
            glView.onPause();
        }
    }

	/**
	 * Returns null when decoding fails or throws; the stream opened for encrypted files is closed
	 * in finally.
	 */
	public Bitmap decodeBitmap(@NonNull String path) {
		Bitmap skinBit = null;
		InputStream inputStream = null;
		try {
			if (encryptionMode <= 0) {
				skinBit = BitmapFactory.decodeFile(path);
				return skinBit;
			}
			// encrypted skin files are decoded through EncryptUtil first
			inputStream = new FileInputStream(path);
			inputStream = EncryptUtil.decodeImage(null, inputStream, null, true);

			skinBit = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return skinBit;
		}finally{
			if (inputStream != null) {
				try {
					inputStream.close();
					inputStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return skinBit;
	}
	@Override
    public void loadScene() {
        if (StringUtil.isEmpty(modelPath)) {
            return;
        }
		Bitmap bitmap = null;
        // A path such as "steve.zip" goes to the animated model; any other path, such as
        // "steve.png", is decoded as a single bitmap.
        if (modelPath.endsWith(".zip")) {
			synchronized (this) {
				// The animator is created and its skin loaded only once, but buildModel runs on
				// every loadScene call.
				if (modelRenderer == null) {
					modelRenderer = new SkinAnimator(getWidth(), getHeight(), scene, modelPath, encryptionMode, getContext());
					modelRenderer.loadSkin();
				}
				modelRenderer.buildModel();
			}
		} else {
			// Decoded outside the lock so that file reading does not hold up startAnimation.
			bitmap = decodeBitmap(modelPath);

            synchronized (this) {
                if (flatRenderer == null) {
                    // Sized from the view's width and height at the moment it is first created.
                    flatRenderer = new SkinModel3D(getWidth(), getHeight());
                }
                flatRenderer.build(scene, bitmap);
            }
        }

        // Each call appends one more rotation entry to the scene and sets its background colour
        // from a fixed value.
        RotationVo skyboxRotation = new RotationVo();
        scene.rotationVos().add(skyboxRotation);
        scene.backgroundColor().setHex(-1057346L);
		// Only the flat path sets bitmap; it is recycled once build has returned, so nothing may
		// use it after this point.
		if( bitmap != null){
			bitmap.recycle();
		}

    }

    @Override
    public void startAnimation() {
        // Paused views skip the per-frame update entirely.
        if (!running) {
            return;
        }

        synchronized (this) {
            if (flatRenderer != null) {
                flatRenderer.update();
            } else if (modelRenderer != null) {
                modelRenderer.tick();
            }
        }
    }



    /**
     * Clears the RenderContext state that load registered.
     */
    public void releaseEngine() {
        RenderContext.clear();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs this view.
     */
    protected Handler initSceneHandler = new Handler();
    protected Handler updateSceneHandler = new Handler();

    /**
     * Both runnables only forward to onInitScene and onUpdateScene, which are empty here; the
     * getters expose the handlers and runnables so that callers can post them.
     */
    final Runnable initSceneRunnable = new Runnable() {
        @Override
        public void run() {
            SkinCtrlView.this.onInitScene();
        }
    };
    final Runnable updateSceneRunnable = new Runnable() {
        @Override
        public void run() {
            SkinCtrlView.this.onUpdateScene();
        }
    };

    public Handler getInitSceneHandler() {
        return this.initSceneHandler;
    }

    public Runnable getInitSceneRunnable() {
        return this.initSceneRunnable;
    }

    public Handler getUpdateSceneHandler() {
        return this.updateSceneHandler;
    }

    public Runnable getUpdateSceneRunnable() {
        return this.updateSceneRunnable;
    }


    public void onInitScene() {
    }

    public void onUpdateScene() {
    }

}
