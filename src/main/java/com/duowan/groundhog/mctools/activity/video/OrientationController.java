/*
 * Turns device tilt into requested screen orientations for a host activity. When the activity is
 * bound, it looks up the accelerometer. Accelerometer samples are classified into three tilt
 * states, and a change of state is mapped to an ActivityInfo orientation and passed through
 * applyOrientation to setRequestedOrientation. Without a sensor service or an accelerometer, it
 * creates an OrientationEventListener instead, which only tracks the last angle class. enable and
 * disable attach and detach whichever source exists, and setAutoRotate both toggles them and
 * blocks every orientation request while off.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationController extends OrientationHelper {
		
	private boolean enabled = false;
	private int displayMode = ORIENTATION_UP;
	private int orientation = ORIENTATION_UP;
	private int lastOrientation = ORIENTATION_UP;
	private boolean suppressChange = false;
	private int changeCount = 0;	
	private boolean firstRun = false;
	/**
	 * Set by setDisplayModeFull to skip the next tilt-driven request. It is cleared either by that
	 * request or by a sample matching the last tilt.
	 */
	private boolean pendingRequest = false;
	private OrientationEventListener orientationListener;
	
	private SensorManager sensorManager;
	private Sensor accelerometer;
	float[] gravity = new float[3];
	float[] sensorValues = new float[3];
	/**
	 * -1 means no recognized tilt; 0, 1 and 2 are the states mapTiltToOrientation understands.
	 */
	private int tiltState = -1;
	private int sampleCounter = 0;
	private int lastTiltState = -1;

	private final String tag = getClass().getName();

	public OrientationController(Activity activity) {
		super(activity);
		firstRun = true;
	}

	private void handleSensorEvent(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Only every fifth sample is used to classify the device tilt
			if(sampleCounter < 4){
				sampleCounter++;
				return;
			}
			
			sampleCounter = 0;
			sensorValues=event.values;
			// The values are accelerometer axes in m/s². For example, (0.5, 9.6, 1.2) has x in
			// [-4, 4), y above 5 and z at most 9, so it is tilt 0, which maps to portrait. (6, 1,
			// 7) is tilt 1, landscape, and (-6, 1, 7) is tilt 2, reverse landscape.
			if(sensorValues[0] >= -4 && sensorValues[0] < 4 && sensorValues[1] > 5 && sensorValues[2] <= 9){
				tiltState = 0;
			}else if(sensorValues[0] > 4 && sensorValues[1] >= -3 && sensorValues[1] <= 3 && sensorValues[2] <= 7){
				tiltState = 1;
			}else if(sensorValues[0] < -4 && sensorValues[1] >= -3 && sensorValues[1] <= 3 && sensorValues[2] <= 7){
				tiltState = 2;
			}else{
				tiltState = -1;
				return;
			}
			// Only a change of tilt issues a request; a repeated tilt also drops any pending skip.
			if(tiltState == lastTiltState){
				pendingRequest = false;
				return;
			}
			lastTiltState = tiltState;
			applyOrientation(mapTiltToOrientation(tiltState));
		}
	}	
	
	public void enable() {
		if (enabled)	return;
		enabled = true;
		if(sensorManager != null && accelerometer != null){
			sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
		if (orientationListener != null)	orientationListener.enable();
	}

	public void disable() {
		if (!enabled)	return;
		enabled = false;
		if (orientationListener != null) orientationListener.disable();
		if(sensorManager != null) sensorManager.unregisterListener(sensorListener);
	}

	public void setOrientation(int i) {
		setDisplayMode(i, true);
	}
	
	public void applyOrientation(int video_res_code) {
		orientation = video_res_code;

		// These branches only update counters; either way the request below still goes out unless
		// a skip is pending. From a fresh controller, the first call raises changeCount to 1, the
		// second clears firstRun and raises it to 2, and later unsuppressed calls reset it to 0.
		if (suppressChange || firstRun) {
			suppressChange = false;
			if (changeCount > 0)
				firstRun = false;
			changeCount++;
		} else {
			reset();
			changeCount = 0;
		}
		if(pendingRequest){
			pendingRequest = false;
		}else{
			setOrientation(video_res_code);
		}
	}

	public void setDisplayMode(int mode, boolean force) {
		Activity host = this.activityRef.get();
		if (host == null) {
			return;
		}
		// While auto-rotate is off, no mode is stored or requested.
		if(!autoRotateEnabled){
			return;
		}
		displayMode = mode;
		host.setRequestedOrientation(mode);
		Log.i(tag,"method->setDisplayMode,mode: "+mode);
	}
	
	public void setDisplayModeFull(int mode, boolean force, boolean suppressNext, boolean skipNext) {
		Activity host = this.activityRef.get();
		if (host == null) {
			return;
		}
		if(!autoRotateEnabled){
			return;
		}
		// skipNext makes the next tilt-driven applyOrientation skip its request, and suppressNext
		// routes that call through the counter branch.
		pendingRequest = skipNext;
		suppressChange = suppressNext;
		displayMode = mode;
		host.setRequestedOrientation(mode);
		Log.i(tag,"method->setDisplayMode,mode: "+mode);
	}


	@Override
	protected void bindActivity(Activity activity) {
		super.bindActivity(activity);
		Activity host = this.activityRef.get();
		if (host == null) {
			return;
		}
		// A missing sensor service and a missing accelerometer both fall back to the angle-based
		// listener; when an accelerometer exists, no OrientationEventListener is created.
		sensorManager = (SensorManager) activityRef.get().getSystemService(Context.SENSOR_SERVICE);
		if(sensorManager == null){
			createOrientationListener(host);
		}else{
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if(accelerometer == null){
				createOrientationListener(host);
			}
		}
	}
	private void createOrientationListener(Activity host){
		orientationListener = new OrientationEventListener(host) {
			public void onOrientationChanged(int angle) {
				// angle > 0 also rules out OrientationEventListener.ORIENTATION_UNKNOWN, which is
				// -1, as well as exactly 0.
				if (!isBottomAngle(angle) && angle > 0) {
					orientation = toOrientation(angle);
					if (lastOrientation != orientation && orientation != OrientationHelper.ORIENTATION_UNKNOWN) {
						lastOrientation = orientation;
						isOrientationLocked();
					}
				}

			}
		};
		// Starts disabled so that it only runs between enable() and disable().
		orientationListener.disable();
	}

	private void reset() {
	}

	private boolean isOrientationLocked() {
		return false;
	}

	/*传感器监听*/
	SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            /*Sensor变化回调函数*/
        	handleSensorEvent(event);
        }
    };
 	
    private int mapTiltToOrientation(int currentOrientation){
		switch (currentOrientation) {
		case 0:
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		case 1:
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		case 2:
			return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		// Any other value, including -1, maps to landscape, although handleSensorEvent returns
		// before calling this with -1.
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	
	}
    
    private boolean autoRotateEnabled = true;
    /**
     * Turning auto-rotate off also stops the sensor sources, and turning it on starts them again.
     */
    public void setAutoRotate(boolean autoRotate){
    	autoRotateEnabled = autoRotate;
		if (autoRotateEnabled) {
			enable();
		} else {
			disable();
		}
    }
    public static int getRequestedOrientation(Context context,boolean isLandscape){
    	
    	if(isLandscape){
    		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
    				.getDefaultDisplay();
    		// Landscape resolves to ORIENTATION_RIGHT only when the display is rotated 270
    		// degrees, and to ORIENTATION_LEFT for every other rotation.
    		if (display.getRotation() != Surface.ROTATION_270) {
    			return ORIENTATION_LEFT;
    		} else {
    			return ORIENTATION_RIGHT;
    		}
    	}else{
    		return ORIENTATION_UP;
    	}
    }
}
