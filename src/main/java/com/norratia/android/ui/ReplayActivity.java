package com.norratia.android.ui;

import android.support.v4.app.FragmentActivity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norratia.android.ui.account.BaseReplayFragment;
import com.norratia.android.ui.account.ReplayFragment;

/**
 * The ReplayActivity hosts the ReplayFragment for viewing a replay.
 * 
 * 
 */
public class ReplayActivity extends FragmentActivity {
	/**
	 * Stays null after a restore, since onCreate returns before creating it.
	 */
	private BaseReplayFragment fragment;
	private boolean backPressed = false;
	

	public boolean getBackPressed() {
		return backPressed;
	}

	@Override
	public void onBackPressed() {
		// The flag is set only after the default back handling runs.
		super.onBackPressed();
		backPressed = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create liner layout and set the view
		LinearLayout rootViewContainer = new LinearLayout(this);
		
		rootViewContainer.setOrientation(LinearLayout.VERTICAL);
        // Fixed id so the fragment manager can find the container again after the activity is
        // recreated.
        rootViewContainer.setId(1234321);
        rootViewContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		setContentView(rootViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // If we are being re-initialized after previously having shut down
        // then don't recreate ourself -- just let the existing fragment keep running.
        if (savedInstanceState != null) {
            // The fragment manager restores the fragment already there; adding one here would
            // stack a second copy.
            return;
        }

        // Get intent bundle to pass to fragment
        Bundle intentBundle = getIntent().getExtras();
        fragment = new ReplayFragment();
        // Passes the intent extras to the fragment as its arguments.
        fragment.setArguments(intentBundle);

        // Add the fragment to the container.
        getSupportFragmentManager().beginTransaction().add(
                rootViewContainer.getId(),
                fragment
        ).commit();
	}
}
