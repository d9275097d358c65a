package com.norratia.android.ui;

import android.support.v4.app.FragmentActivity;
import app.media.util.MediaUtils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.norratia.android.ui.account.OAuthLoginFragment;

public class WebActivity extends FragmentActivity {

	/**
	 * After a restore it is the fragment the fragment manager brought back; the calls on it below
	 * still check it for null.
	 */
	OAuthLoginFragment fragment;
	
	@Override
	public void onBackPressed() {
		if (fragment != null) {
			fragment.cancelLogin();
		}
		super.onBackPressed();
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touches outside the window are passed to the windows behind it, and WATCH_OUTSIDE_TOUCH
		// reports them here as ACTION_OUTSIDE.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
				
		setContentView(MediaUtils.getResourceId("layout", "z_norratia_activity_login"));
		
		// Sets a fixed id on the container so the fragment transaction below and any later restore
		// use the same id.
		findViewById(MediaUtils.getResourceId("id", "main")).setId(12321);
		
		// Listen for size changes so we can resize the WebView
		final View content = findViewById(android.R.id.content);
		final WebActivity activity = this;
		// Runs once, after the first layout, when the content size is known.
		content.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Remove this listener
						content.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);

						// Set WebView size to match parent
						if (activity.fragment != null) {
							activity.fragment.setWebViewSize(
									content.getWidth(), content.getHeight());
						}

					}
				});
				
		
        // If we are being re-initialized after previously having shut down
        // (e.g. if the phone screen was rotated), then don't recreate ourself -- just let the existing fragment keep running.
        if (savedInstanceState != null) {
            fragment = (OAuthLoginFragment) getSupportFragmentManager().findFragmentById(12321);
            return;
        }
        
        
        // Add the login fragment.
        fragment = new OAuthLoginFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(
                12321,
                fragment
        ).commit();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
	    // A tap outside the window cancels the login and then closes the activity.
	    if (MotionEvent.ACTION_OUTSIDE == e.getAction()) {
	        // Close the activity
	        if (fragment != null) {
	            fragment.cancelLogin();
	        }
	        finish();
	        return true;
	    }
	    
	    return super.onTouchEvent(e);
	}

}
