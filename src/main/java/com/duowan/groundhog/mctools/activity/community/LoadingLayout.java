/*
 * A pull-to-refresh header that inflates its own layout and switches one text line between three
 * labels, showing a progress spinner only while refreshing. Callers drive it through the state
 * methods: reset or setPullState for the pull label, setReleaseState for the release label, and
 * setRefreshingState while loading. The single-label setters only store text, so the change shows
 * on the next state call; setLabels also shows the pull label at once.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;

public class LoadingLayout extends FrameLayout {

	private final TextView headerText;
	private final ProgressBar progressBar;
	
	private final Animation rotateUpAnimation, rotateDownAnimation;
	
	private String pullLabel;
	private String refreshingLabel;
	private String releaseLabel;

	public LoadingLayout(Context context, String releaseLabel, String pullLabel, String refreshingLabel) {
		super(context);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a non-null root, inflate attaches the layout to this FrameLayout and returns this
		// view, so the children are looked up from it.
		ViewGroup inflate = (ViewGroup) inflater.inflate(R.layout.pull_to_refresh_header, this);
		headerText = (TextView) inflate.findViewById(R.id.pull_to_refresh_text);
		progressBar = (ProgressBar) inflate.findViewById(R.id.pull_to_refresh_progress);

		LinearInterpolator interpolator = new LinearInterpolator();
		rotateUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(interpolator);
		rotateUpAnimation.setDuration(150);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(interpolator);
		rotateDownAnimation.setDuration(150);
		rotateDownAnimation.setFillAfter(true);

		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;
	}

	/**
	 * Shows the new pull label right away, whatever state the header is in.
	 */
	public void setLabels(String releaseLabel, String pullLabel, String refreshingLabel) {
		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;
		headerText.setText(pullLabel);
	}
	
	/**
	 * Only reset hides the progress bar; setPullState and setReleaseState change the text alone,
	 * so after setRefreshingState the spinner stays until reset is called.
	 */
	public void reset() {
		headerText.setText(pullLabel);
		progressBar.setVisibility(View.GONE);
	}

	public void setRefreshingState() {
		headerText.setText(refreshingLabel);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public void setReleaseState(){
		headerText.setText(releaseLabel);
	}
	
	public void setPullState(){
		headerText.setText(pullLabel);
	}

	/**
	 * Stores the label only; the visible text is unchanged until the next state method runs.
	 */
	public void setPullLabel(String pullLabel) {
		this.pullLabel = pullLabel;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}
	
	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}
	
	public void setTextColor(int color) {
		headerText.setTextColor(color);
	}
}
