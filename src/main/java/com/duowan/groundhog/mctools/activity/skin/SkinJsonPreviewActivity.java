/*
 * Shows an animated 3D preview of a skin. onCreate builds a SkinScene, a renderer and a
 * touch-aware GL surface from intent extras, and onResume decodes the skin texture from
 * skinZipPath into skinBitmap. loadScene combines that bitmap with the JSON geometry from the same
 * path and places one ModelPart per cube under rootNode. startAnimation swings the arms, legs and
 * head using oscillator fields kept on the activity, while PreviewSurfaceView rotates and
 * pinch-scales rootNode from touches. loadScene needs skinBitmap decoded and recycles it once
 * registered, and finish clears rootNode, which stops both the animation step and touch handling.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.activity.skin.model.Cube;
import com.duowan.groundhog.mctools.activity.skin.model.Geometry;
import com.duowan.groundhog.mctools.activity.skin.model.SkinPart;
import com.duowan.groundhog.mctools.activity.skin.lib.SkinRenderer;
import com.duowan.groundhog.mctools.activity.skin.pre3d.CubeUvs;
import com.duowan.groundhog.mctools.activity.skin.pre3d.ImageLoader;
import com.duowan.groundhog.mctools.activity.skin.pre3d.RenderContext;
import com.duowan.groundhog.mctools.activity.skin.pre3d.SkinModelLoader;
import com.duowan.groundhog.mctools.activity.skin.pre3d.core.RendererActivity;
import com.duowan.groundhog.mctools.activity.skin.pre3d.core.SceneNode;
import com.duowan.groundhog.mctools.activity.skin.pre3d.core.SkinScene;
import com.duowan.groundhog.mctools.activity.skin.pre3d.objectPrimitives.ModelGroup;
import com.duowan.groundhog.mctools.activity.skin.pre3d.objectPrimitives.ModelPart;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.ModelData;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.RotationVo;
import com.duowan.groundhog.mctools.activity.skin.pre3d.vos.Vector3;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class SkinJsonPreviewActivity extends RendererActivity{
	private SceneNode rootNode;
	private ModelPart currentPart=null;
	private Geometry skinConfig;
	private String skinZipPath;
	/**
	 * Passed to ImageLoader.decodeBitmap together with the texture stream; it becomes 0 when the
	 * intent lacks the extra.
	 */
	private int encryptType=-1;
	/**
	 * Added to each part's vertical centre by addOffset; nothing in this class moves it from 0.
	 */
	private float offsetX = 0;
	private Activity activity;
	private Bitmap skinBitmap = null;
	/**
	 * When "1" in any case it forces slim arms, any other non-null value forces wide arms, and
	 * null lets loadScene inspect the texture instead.
	 */
	private String slimArmedSkinStr=null;
	boolean isSlimArmed=false;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.skinZipPath = getIntent().getStringExtra("skinZipPath");
		this.encryptType = getIntent().getIntExtra("encryptType", 0);
		slimArmedSkinStr= getIntent().getStringExtra("isSlimArmedSkin");
		int closeResId=getIntent().getIntExtra("closeResId", 0);
		this.activity=this;
		initSceneHandler = new Handler();
		updateSceneHandler = new Handler();
		RenderContext.setContext(this);
		scene = new SkinScene(this);
		RotationVo rv = new RotationVo();
		// This RotationVo carries a position and a colour set; loadScene later adds a second one
		// with default values.
		rv.position.setAll(0, 80, 60);
		rv.diffuse.setAll(255, 255, 255, 255);
		rv.ambient.setAll(0, 0, 0, 0);
		rv.specular.setAll(0, 0, 0, 0);
		rv.emissive.setAll(0, 0, 0, 0);
		scene.rotationVos().add(rv);
		// Fully qualified because the imported lib.SkinRenderer has the same simple name.
		com.duowan.groundhog.mctools.activity.skin.pre3d.core.SkinRenderer renderer = new com.duowan.groundhog.mctools.activity.skin.pre3d.core.SkinRenderer(scene);
		RenderContext.setSkin(renderer);
		surfaceView = new PreviewSurfaceView(this);
		// Must run before setRenderer, because GLSurfaceView rejects an EGL config chooser once a
		// renderer is set.
		configureSurface();
		surfaceView.setRenderer(renderer);
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.addView(surfaceView);
		// The close button appears only for a positive resource id, so the 0 default leaves it
		// out.
		if (closeResId > 0) {
			ImageView closeView = new ImageView(this);
			closeView.setImageResource(closeResId);
			closeView.setPadding(30, 30, 30, 30);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			closeView.setLayoutParams(lp);
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
			frameLayout.addView(closeView);
		}
		setContentView(frameLayout);


	}
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Decoded on every resume because loadScene recycles the bitmap after handing it to the
        // scene; a null result means the texture could not be read, so the activity closes.
        skinBitmap = ImageLoader.decodeBitmap(SkinModelLoader.openTexture(skinZipPath), encryptType);
		if (skinBitmap == null) {
			finish();
		}
        MobclickAgent.onResume(this);
    }

	@Override
	protected void configureSurface() {
		// Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil; the translucent
		// holder format lets the alpha channel show through.
		surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	public void finish() {
		// Clearing rootNode makes the animation thread and onTouchEvent return early from now on.
		super.finish();
		skinConfig = null;
		rootNode = null;
		if (surfaceView != null) {
			surfaceView.clearFocus();
			surfaceView = null;
		}
	}

	private float addOffset(float val) {
		return (val + offsetX);
	}
    /**
     * Grows a cube dimension by the inflate amount on both sides, e.g. size 4 with scale 0.5 gives
     * 4 + 1 = 5.
     */
    private float getScaledValue(int lhsValue, float rhsValue) {
        return computeSpacing(lhsValue, rhsValue);
    }

	/**
	 * Turns a corner coordinate into a centre, e.g. position -8 with size 4 gives -8 + 2 = -6.
	 */
	private float computeHalfOffset(float lhsValue, float rhsValue) {
		return lhsValue + rhsValue / 2f;
	}

    /**
     * With a second argument of 0, as loadScene passes for positions, the first value comes back
     * unchanged.
     */
    private float computeSpacing(float lhsValue, float rhsValue) {
        return lhsValue + rhsValue * 2f;
    }
	@Override
	public void loadScene() {
		try {
			// With no explicit extra, the arms count as slim only when both texture regions are
			// transparent.
			if(slimArmedSkinStr == null){
				// Slim-armed skins leave these arm regions of the texture empty
				if(SkinRenderer.isRegionTransparent(skinBitmap, 50, 16, 2, 4) && SkinRenderer.isRegionTransparent(skinBitmap, 54, 20, 2, 12)){
					isSlimArmed=true;
				}
			}else{
				Log.i("initScene", " isSlimArmedSkinStr "+slimArmedSkinStr);
				if(slimArmedSkinStr.equalsIgnoreCase("1")){
					isSlimArmed=true;
				}else{
					isSlimArmed=false;
				}
			}
			// A second, default RotationVo is added on top of the one set up in onCreate.
			scene.backgroundColor().setHex(-1073741824L);
			scene.rotationVos().add(new RotationVo());

			// Main container
			rootNode = new ModelGroup(0, 0, 0);
			scene.addChild(rootNode);
			// A provisional scale; it is replaced by armOffsetScale once every part has been
			// placed.
			rootNode.scale().setAll(0.10f, 0.10f, 0.10f);

			// Read here because the bitmap is recycled a few lines below and can't be queried
			// afterwards.
			int textureSizeX = skinBitmap.getWidth();
			int textureSizeY = skinBitmap.getHeight();

			String jsonStr = SkinModelLoader.readStream(SkinModelLoader.openJson(skinZipPath, activity),this);
			// If no JSON text is read, skinConfig stays as it was; on a first load it stays null,
			// the parts loop throws, and the outer catch logs it, leaving rootNode empty.
			if(jsonStr != null){
				skinConfig = SkinModelLoader.parseGeometry(jsonStr, textureSizeY, isSlimArmed);
			}
			// The texture is registered under "human" first, because the bitmap is unusable once
			// recycled.
			RenderContext.getScene().addTexture(skinBitmap, "human", false);
			skinBitmap.recycle();
			// A single ModelData naming the "human" texture is shared by every part created below.
			final ModelData data = new ModelData("human");
			data.envList.get(0).param= 0x2100;
			data.repeatU = false;
			data.repeatV = false;
			for (int i = 0;i < skinConfig.parts.size(); i++) {
                SkinPart part = skinConfig.parts.get(i);
				String key = part.name;
				boolean mirrored = part.mirrored;
				boolean isParentMirrored = part.parentMirrored;
				boolean invisible = part.invisible;
				String skinPartName = part.skinPartName;
				String parentName = part.parentName;
                // Invisible parts and parts without cubes produce no geometry.
                if (invisible || part.cubes == null)
                    continue;
                for (int j = 0;j < part.cubes.size(); j++) {
                    Cube cube = part.cubes.get(j);
                    List<Float> position = cube.position;
                    List<Integer> size = cube.size;
                    List<Integer> uvOffset = cube.uvOffset;
                    List<Float> origin = part.origin;
                    float scale = cube.scale;
                    int sizeX_old = size.get(0);
                    float positionX_old = position.get(0);
                    float positionY_old = position.get(1);
                    //处理小手臂皮肤
                    if (skinZipPath.endsWith(".png") && key.indexOf("Arm") > -1 ) {
                        if (isSlimArmed) {
                            if (sizeX_old > 3) {
                                sizeX_old = 3;
                                if (key.equals("rightArm")) {
                                    positionX_old += 1f;
                                    positionY_old -= 0.5f;
                                } else if (key.equals("leftArm")) {
                                    positionY_old -= 0.5f;
                                }
                            }
                        } else {
                            if (sizeX_old < 4) {
                                sizeX_old = 4;
                                if (key.equals("rightArm")) {
                                    positionX_old -= 1f;
                                    positionY_old += 0.5f;
                                } else if (key.equals("leftArm")) {
                                    positionY_old += 0.5f;
                                }
                            }
                        }
                    }
                    // Each dimension is inflated by the cube's scale, while the position below
                    // uses the uninflated size.
                    List<Float> sizeFloats = Arrays.asList(
                            getScaledValue(sizeX_old, scale),
                            getScaledValue(size.get(1), scale),
                            getScaledValue(size.get(2), scale));

                    // UVs come from the uvOffset corner, the cube's size list as read from the
                    // JSON, the texture dimensions and the parent's mirrored flag.
                    this.currentPart = new ModelPart(sizeFloats.get(0), sizeFloats.get(1), sizeFloats.get(2), CubeUvs.computeCubeUvs(uvOffset.get(0), uvOffset.get(1), size,
                            textureSizeX, textureSizeY, isParentMirrored),
                            key, part.parentName);
                    float oy = positionY_old;
                    float oz = position.get(2);
                    // The centre of the cube, with z negated. Example: position (-4, 12, -2) and
                    // size (8, 12, 4) give (0, 18, 0).
                    final float[] target = new float[]{
                            computeHalfOffset(computeSpacing(positionX_old, 0),getScaledValue(sizeX_old, 0)),
                            addOffset(computeHalfOffset(computeSpacing(oy, 0),getScaledValue(size.get(1), 0))),
                            computeHalfOffset(computeSpacing(oz, 0),getScaledValue(size.get(2), 0)) * -1
                       };
					// Tall models get a smaller rest scale and a lower placement; body values are
					// checked after head values within a part, and whichever qualifying part comes
					// later in the list sets the result. Example: a body centre at y 42 gives
					// scale 0.05 and offset -2.
					if(key.equals("head")){
						if(target[1] >= 32){
							headOffsetY = -1.7f;
							armOffsetScale = 0.08f;
						}
					} else if (key.equals("body")) {
						if(target[1] >= 40){
							headOffsetY = -2f;
							armOffsetScale = 0.05f;
						} else if (target[1] >= 32){
							headOffsetY = -1.7f;
							armOffsetScale = 0.07f;
						}
					}
                    // Arms and legs and their children pivot on the JSON origin, with x negated on
                    // the right side; the head pivots on the origin's y; anything else pivots at
                    // its centre raised by half its height. That half height uses integer
                    // division, so a height of 5 adds 2.
                    Vector3 origin_v ;
                    if (key.equals("leftArm") || parentName.equals("leftArm")) {
						origin_v = new Vector3(origin.get(0), origin.get(1), 0);
                    } else if (key.equals("rightArm") || parentName.equals("rightArm")) {
						origin_v = new Vector3(-origin.get(0), origin.get(1), 0);
                    } else if (key.equals("leftLeg") || parentName.equals("leftLeg")) {
						origin_v = new Vector3(origin.get(0), origin.get(1), 0);
                    } else if (key.equals("rightLeg") || parentName.equals("rightLeg")) {
						origin_v = new Vector3(-origin.get(0), origin.get(1), 0);
                    } else if (key.equals("head") || parentName.equals("head")) {
						origin_v = new Vector3(0, origin.get(1),1);
                    } else {
						origin_v = new Vector3(target[0], target[1] + size.get(1) / 2, target[2]);
					}
                    this.currentPart.setOrigin(origin_v);
                    this.currentPart.position().setAll(target[0], target[1], target[2]);
                    this.currentPart.modelDataList().add(data);

                    rootNode.addChild(this.currentPart);
                }
			}
			// Applied only after the loop, so the head and body thresholds have already been
			// evaluated.
			rootNode.scale().setAll(armOffsetScale, armOffsetScale, armOffsetScale);
			rootNode.position().y = headOffsetY;
			rootNode.setOrigin(new Vector3(0,0,0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each offset walks between 0 and its max by its speed, reverses direction past max, and at 0
	 * also toggles its flip sign. Its applied value therefore swings to both sides, e.g. bob runs
	 * 0→10→0 and then −10→0.
	 */
	float swayOffset = 0;
	int swayDirection = 1;
	int swayFlip = 1;
	float bobOffset = 0;
	int bobDirection = 1;
	int bobFlip = 1;
	float bobMax = 10.0f;
	float bobSpeed = 0.20f;
	float sideOffset = 0;
	int sideDirection = 1;
	int sideFlip = -1;
	float sideMax = 10.0f;
	float sideSpeed = 0.10f;
	float armSwingMax = 0.30f;
	float swayMax = 30f;
	float armSwingSpeed = armSwingMax / swayMax;
	float swaySpeed = 0.7f;
	/**
	 * The pinch baseline is zoomBase / 8 = 0.1, which equals the pinch factor when the fingers
	 * have not moved yet.
	 */
	private float zoomBase = .8f;
	/**
	 * The rest scale chosen by loadScene, which a double tap restores.
	 */
	private float armOffsetScale = 0.10f;
	private float headOffsetY = -1.5f;
	@Override
	public void startAnimation() {
		try {
			if(scene == null){
				finish();
			}
			// Each call starts a thread that advances the oscillators by one step and applies
			// them; the state lives in fields, so the motion continues from call to call.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(rootNode == null){
						return;
					}
					bobOffset += bobSpeed * bobDirection;
					if(bobOffset > bobMax){
						bobDirection = -1;
						bobOffset += bobSpeed * bobDirection;
					} else if(bobOffset < 0){
						bobDirection = 1;
						bobOffset += bobSpeed * bobDirection;
						bobFlip *= -1;
					}
					sideOffset += sideSpeed * sideDirection;
					if(sideOffset > sideMax){
						sideDirection = -1;
						sideOffset += sideSpeed * sideDirection;
					} else if(sideOffset < 0){
						sideDirection = 1;
						sideOffset += sideSpeed * sideDirection;
						sideFlip *= -1;
					}
					swayOffset += swaySpeed * swayDirection;
					if(swayOffset > swayMax){
						swayDirection = -1;
						swayOffset += swaySpeed * swayDirection;
					} else if(swayOffset < 0){
						swayDirection = 1;
						swayOffset += swaySpeed * swayDirection;
						swayFlip *= -1;
					}
					try {
						// Every child that loadScene adds is a ModelPart, so the cast holds for
						// them.
						final int partCount = rootNode.numChildren();
						for(int k = 0; k < partCount; k++){
                            ModelPart part = null;
                            if(rootNode.getChildAt(k) != null){
                                part = (ModelPart)rootNode.getChildAt(k);
                            }
							if(part == null || part.getName() == null ){
								continue;
							}
							if(part.parentName == null )
								continue;
							// Diagonal pairs share a sign, leftArm with rightLeg and rightArm with
							// leftLeg, so the limbs swing opposite each other; children match when
							// their parentName contains the limb name.
							if(part.getName().equals("leftArm") || part.getName().equals("rightLeg") || part.parentName.indexOf("leftArm") > -1 || part.parentName.indexOf("rightLeg") > -1){
								part.rotation().x = swayOffset * swayFlip;
							} else if(part.getName().equals("rightArm") || part.getName().equals("leftLeg")|| part.parentName.indexOf("rightArm") > -1 || part.parentName.indexOf("leftLeg") > -1){
								part.rotation().x = -swayOffset * swayFlip;
							} else if(part.getName().equals("head") || part.parentName.equals("head")){
								part.rotation().x = bobOffset * bobFlip;
								part.rotation().y = sideOffset * sideFlip;
							}
						}
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();

		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the loader's state when the preview is destroyed.
		SkinModelLoader.reset();
	}
	/**
	 * The last pointer position seen, used to find the direction of each drag step.
	 */
	private int touchStartX;
	private int touchStartY;

	private float deltaX=0;
	private float deltaY=0;
	class PreviewSurfaceView extends GLSurfaceView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener{
		private GestureDetector gestureDetector;

		public PreviewSurfaceView(Context context) {
			super(context);
			gestureDetector = new GestureDetector(context, this);
		}
		public boolean onTouchEvent (MotionEvent event){
			// The gesture detector receives every event first, so a double tap is still detected
			// before the rootNode check.
			gestureDetector.onTouchEvent(event);
			int touchCount = event.getPointerCount();
			if(rootNode == null){
				return false;
			}
			int action = event.getAction() & MotionEvent.ACTION_MASK;
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					if (1 == touchCount){
						int x=(int) event.getX();
						int y=(int) event.getY();
						// Any move of more than 1 pixel becomes a fixed step of ±4, whatever the
						// distance. Example: x going from 100 to 110 gives dx = 4.
						int dx=Math.abs(x-touchStartX)>1?(x-touchStartX>0?4:-4):0;
						int dy=Math.abs(y-touchStartY)>1?(y-touchStartY>0?4:-4):0;
						touchStartX = x;
						touchStartY = y;
						// The axes are swapped on purpose: a horizontal drag turns the model about
						// y, and a vertical drag tilts it about x.
						deltaX = dy;
						deltaY = dx;

						touchActive = false;
						rootNode.rotation().x+= deltaX;
						rootNode.rotation().y+= deltaY;
					}
					if (2 == touchCount){
						float distance = pointerDistance(event);
						// Scale changes by the difference between this factor and the previous
						// one. Example: with a start distance of 200 and a current distance of
						// 300, factor is 0.15, and after a baseline of 0.1 the scale grows by
						// 0.05.
						float factor = distance / pinchStartDistance * 0.1f;
						// Clamp the scale so it never drops below 0.01
						rootNode.scale().x = (rootNode.scale().x + (factor)) -pinchScale < 0f ?0.01f :rootNode.scale().x + (factor) - pinchScale;
						rootNode.scale().y = (rootNode.scale().y + (factor)) -pinchScale< 0f ?0.01f :rootNode.scale().y + (factor) - pinchScale;
						rootNode.scale().z = (rootNode.scale().z + (factor) - pinchScale < 0f ?0.01f :rootNode.scale().z + (factor) - pinchScale);
						pinchScale = factor;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if (2 == touchCount) {
						// Records the baseline when the second finger lands, so the first pinch
						// move adds almost nothing.
						pinchStartDistance = pointerDistance(event);
						pinchScale = zoomBase/8f;
					}
					if (1 == touchCount) {
						 touchStartX =(int) event.getX();
						 touchStartY =(int) event.getY();
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					break;
				default:
					break;
			}
            return true;
		}
		private float pointerDistance(MotionEvent event) {
			// Euclidean distance between the first two pointers.
			float xx = event.getX(0) - event.getX(1);
			if(xx < 0) xx = -xx;
			float yy = event.getY(0) - event.getY(1);
			if(yy < 0) yy = -yy;
			return (float) Math.sqrt(xx * xx + yy * yy);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Restores the orientation to zero and the scale to the rest scale chosen by
			// loadScene.
			rootNode.rotation().x = 0;
			rootNode.rotation().y = 0;
			rootNode.rotation().z = 0;
			rootNode.scale().x = armOffsetScale;
			rootNode.scale().y = armOffsetScale;
			rootNode.scale().z = armOffsetScale;
			touchActive  = false;
			return true;
		}
		/**
		 * The remaining gesture callbacks consume nothing; only double tap changes the model.
		 */
		@Override
		public boolean onDoubleTapEvent(MotionEvent arg0) {
			return false;
		}
		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {

		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {

			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {

		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent arg0) {

			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {

			return false;
		}
	}
	/**
	 * pinchScale holds the factor applied on the last pinch move and is reset to the baseline
	 * whenever a pinch starts.
	 */
	private float pinchStartDistance;
	private float pinchScale = 1.0f;
	private boolean touchActive = true;
}
