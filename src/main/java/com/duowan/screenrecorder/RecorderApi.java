/*
 * Declares the contract for a screen recorder: a state listener, frame rate, handling of the
 * capture permission result, start and stop, the output path, the last error message and the
 * current state. It also fixes the output directory and three quality levels.
 */
package com.duowan.screenrecorder;

import android.content.Intent;
import android.os.Environment;

/**
 * 
 * Recorder API
 */
public interface RecorderApi {
	
	   /**
	    * Built once, when the interface is first initialized, from the external storage root.
	    */
	   public static final String OUTPUT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mctools/record" ;

	   // 清晰度 (setFrameRate)
	   public static final int VIDEO_QUALITY_LOW = 0;
	   /**
	    * Quality levels rise with their value, from LOW at 0 to HIGH at 2.
	    */
	   public static final int VIDEO_QUALITY_MEDIUM = 1;
	   public static final int VIDEO_QUALITY_HIGH = 2;
	
	 // 状态
    public interface StateListener {
        public void onStateChanged(int state);                          // 状态改变
    }

    public int setListener (StateListener listener);

    /**
     * @brief Set video frame rate 
     *
     * @param inFPS: number of frames per second
     */
    public int setFrameRate (int inFPS);


    /**
     * @brief Entry to be called in Activity's onActivityResult
     *
     * @param resultCode: get from onActivityResult's resultCode
     * @param data: get from onActivityResult's data
     */
    public int onActivityResult(int resultCode, Intent data);

    /**
     * @brief Start the recorder
     */
    public void start();

    public String getOutputPath();

    /**
     * @brief Stop the recorder
     */
    public void stop();
    
    /**
     * getErrorMessage
     * @return 录屏失败原因
     */
    public String getErrorMessage();

    /**
	 * get current recorder state
	 */
	public int getState();
	
}
