/*
 * Hosts the main full-screen screen and picks its first fragment from a mode: METADATA_MODE shows
 * a SearchFragment built from title, constraints and sort model, and any other mode shows a
 * HomeFragment. Settings come from the launching intent on first start and from the saved bundle
 * after recreation. onSaveInstanceState also stores the developer key, secret and app name, so the
 * SDK is set up again before other steps. onDestroy clears the shared image cache and reports that
 * the view disappeared.
 */
package com.norratia.android.ui;

import norratia.support.lib.app.BaseActivity;
import app.media.util.MediaUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.norratia.android.ActivityTracker;
import com.norratia.android.Norratia;
import com.norratia.android.NorratiaConfig;
import com.norratia.android.media.FontLoader;
import com.norratia.android.ui.account.SearchFragment;
import com.norratia.android.ui.account.HomeFragment;
import com.squareup.picasso.SharedPicasso;

public class NorratiaActivity extends BaseActivity {

	/**
	 * Passed to setRequestedOrientation during onCreate.
	 */
	private int orientation;
	/**
	 * Counts finished onCreate steps, so the error log shows how far creation got.
	 */
	private int progress;
	
	public static final int DEFAULT_MODE = 0;
	public static final int WATCH_ONLY_MODE = 1;
	public static final int METADATA_MODE = 2;
	
	private int mode;
	private String title;
	private String constraints;
	private int sortModel;
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		try {
			progress=0;
			super.onCreate(savedInstanceState);
			if (savedInstanceState != null) {
				// On restore, the SDK context and keys are set first, from the saved values,
				// before any later step runs.
				NorratiaConfig.setContext((Context) this);
				Norratia.initKeyAndSecret(savedInstanceState.getString("dev_key"),
						savedInstanceState.getString("dev_secret"),
						savedInstanceState.getString("app_name"));
				// mode is restored so the activity keeps the mode it began in.
				mode = savedInstanceState.getInt("mode", DEFAULT_MODE);
				orientation = savedInstanceState.getInt("orientation", 0);
				title = savedInstanceState.getString("title", "");
				constraints = savedInstanceState.getString("constraints", "");
				// Read with no default argument, so a missing value gives 0; the intent branch
				// behaves the same way.
				sortModel = savedInstanceState.getInt("sort_model");
			} else {
				orientation = Norratia.getActivityOrientation();
				// If the intent has no extras, getExtras() returns null and this throws. The catch
				// below logs the failure and finishes the activity.
				mode = getIntent().getExtras().getInt("mode", DEFAULT_MODE);
				title = getIntent().getExtras().getString("title", "");
				constraints = getIntent().getExtras().getString("constraints", "");
				sortModel = getIntent().getExtras().getInt("sort_model");
			}
			progress++;
			// Android requires window features to be requested before content is set, so this must
			// stay ahead of setContentView.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress++;
			setRequestedOrientation(orientation);
			FontLoader.overrideTypefaceField("SANS_SERIF", "proximanova_light.otf");
			progress++;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			progress++;
			setContentView(MediaUtils.getResourceId("layout", "z_norratia_activity"));
			// Fragments are added only on first creation. After a restore the fragment manager
			// brings back the existing ones, and adding another would stack a duplicate.
			if(savedInstanceState == null && mode != METADATA_MODE) {
				getSupportFragmentManager().beginTransaction().add(
						MediaUtils.getResourceId("id", "rootViewContainer"), new HomeFragment()).commit();
			} else if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().add(
						MediaUtils.getResourceId("id", "rootViewContainer"), new SearchFragment(title, constraints, sortModel)).commit();
			}
			if (savedInstanceState != null) {
				// Only a restored activity reports the view as appearing here.
				Norratia.notifyViewDidAppear();
			}
			progress++;
			ActivityTracker.track(1);
		} catch (Exception e) {
			// For example, if setContentView throws, the four earlier increments have run, so the
			// log shows progress = 4.
			Norratia.NorratiaLog.error("NorratiaActivity", "There was an error in onCreate, progress = " + progress);
			e.printStackTrace();
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the shared image cache once the screen is gone.
		SharedPicasso.clearCache(SharedPicasso.with(getApplicationContext()));
		Norratia.notifyViewDidDisappear();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in onCreate's restore branch.
		outState.putInt("orientation", orientation);
		outState.putInt("mode", mode);
		outState.putString("dev_key", NorratiaConfig.getDeveloperKey());
		outState.putString("dev_secret", NorratiaConfig.getDeveloperSecret());
		outState.putString("app_name", NorratiaConfig.getAppName());
		outState.putString("title", title);
		outState.putString("constraints", constraints);
		outState.putInt("sort_model", sortModel);
		super.onSaveInstanceState(outState); 
	}


}
