/*
 * Drives a tab bar's notification badge, search button and an upload progress strip, reacting to
 * auth, upload and badge-count callbacks it receives after registering itself with
 * NorratiaListeners in the constructor. The host fragment is held only through a WeakReference, so
 * the upload, auth and animation callbacks first fetch it and post their work to the host
 * activity's UI thread, doing nothing if it has been collected. Upload progress is shown by
 * animating the progress view's layout width with one shared ValueAnimator that each new update
 * cancels and replaces, with this object as its update listener. initializeNotifButton starts a
 * BadgeCountTask whose result sets the badge, and cleanUp unregisters the listener and stops the
 * animator, timer task and badge task.
 */
package com.norratia.android.ui.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norratia.android.AuthListener;
import com.norratia.android.Norratia;
import com.norratia.android.NorratiaListeners;
import com.norratia.android.UploadListener;
import com.norratia.android.core.VoiceTrack;
import com.norratia.android.media.FontLoader;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.ui.account.NotificationsFragment;
import com.norratia.android.ui.account.SearchFragment;
import com.norratia.android.ui.adapter.ShadeOnTouchListener;
import com.norratia.android.ui.helpers.DisplayFormatter;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.BadgeCountTask;

import norratia.support.lib.app.BaseActivity;
import norratia.support.lib.app.BaseFragment;
import app.media.util.MediaUtils;
import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements several listener interfaces; the callbacks it does not need are left as empty bodies.
 */
public class NorratiaTabBar implements ValueAnimator.AnimatorUpdateListener,
		AuthListener, UploadListener, BadgeCountTask.BadgeCountListener {

	/**
	 * Root row of the bar; its measured width is the full-scale value that progress ratios are
	 * multiplied by.
	 */
	RelativeLayout tabBarLayout;
	/**
	 * Its layout width is the displayed progress and the starting point of each new progress
	 * animation.
	 */
	View progressView;
	/**
	 * The one animator allowed to write the progress width; every new animation cancels the
	 * previous one first, and cleanUp cancels it too.
	 */
	ValueAnimator tabAnimator;
	private SlidingTabLayout tabLayout;
	private View notifsContainer;
	private TextView notifsText;
	private View searchButton;
	/**
	 * Weak, so the bar does not keep the fragment alive; every use must handle get() returning
	 * null.
	 */
	WeakReference<BaseFragment> activityRef;
	/**
	 * Scheduled by uploadFinished to refresh the badge count 5 seconds later; only the latest one
	 * is kept so it can be cancelled.
	 */
	private TimerTask hideTimerTask;
	/**
	 * At most one badge request is tracked; a new one cancels the previous so a stale result
	 * cannot overwrite a newer count.
	 */
	private BadgeCountTask badgeCountTask;

	/**
	 * Instantiates a new norratia tab bar.
	 * 
	 * @param activity
	 *            the activity
	 * @param tabBar
	 *            the tab bar
	 */
	public NorratiaTabBar(BaseFragment activity, View tabBar, int selectedTextColor,
			int unselectedTextColor) {
		activityRef = new WeakReference<BaseFragment>(activity);
		tabBarLayout = (RelativeLayout) tabBar.findViewById(MediaUtils.getResourceId("id",
				"tabbar"));
		progressView = tabBar.findViewById(MediaUtils.getResourceId("id", "tabbar_progress"));
		tabLayout = (SlidingTabLayout) tabBar.findViewById(MediaUtils.getResourceId("id", "tabbar_items"));
		initializeNotifButton();
		searchButton = tabBarLayout.findViewById(MediaUtils.getResourceId("id", "tabbar_search"));
		final NorratiaTabBar bar = this;
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFragment fragment = bar.activityRef.get();
				WebPageHelper.showFragment(fragment != null ? fragment.getHostActivity() : null, new SearchFragment());
			}
		});
		// Registration lasts until cleanUp removes it, so the owner must call cleanUp when the bar
		// goes away.
		NorratiaListeners.addListener(this);
	}
	
	/**
	 * Resets the container width to WRAP_CONTENT so it resizes to fit whichever badge view is
	 * visible; called before each badge change.
	 */
	private void wrapNotifContainer(){
		android.view.ViewGroup.LayoutParams params = notifsContainer.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		notifsContainer.setLayoutParams(params);
	}

	public void cleanUp() {
		NorratiaListeners.removeListener(this);
		progressView.clearAnimation();
		if(tabAnimator != null) {
			tabAnimator.cancel();
		}
		if(hideTimerTask != null) {
			hideTimerTask.cancel();
		}
		if(badgeCountTask != null) {
			badgeCountTask.cancel(true);
		}
	}

	/**
	 * No-op; nothing in the bar reacts to voice conversion.
	 */
	public void convertedVoice() {
	}

	/**
	 * Hide.
	 */
	public void hide() {
		tabBarLayout.setVisibility(View.GONE);
	}

	/**
	 * Initialize the notifications button
	 */
	public void initializeNotifButton() {
		// Set up notif text
		notifsText = (TextView) tabBarLayout.findViewById(MediaUtils.getResourceId("id", "tabbar_notifs"));
		// mutate() gives this view its own drawable, so the MULTIPLY tint does not spread to other
		// views that share the same background.
		notifsText.getBackground().mutate().setColorFilter(
				MediaUtils.getColorResource("norratiaButtonActive"), PorterDuff.Mode.MULTIPLY);
		notifsText.setTypeface(FontLoader.loadTypeface(FontLoader.FontStyle.SEMIBOLD));
		// Set up notif container
		notifsContainer = tabBarLayout.findViewById(MediaUtils.getResourceId("id",
				"tabbar_notifs_container"));
		wrapNotifContainer();
		// Starts in the zero state, with the count text hidden and the zero icon shown, until the
		// badge task reports back.
		notifsText.setVisibility(View.GONE);
		notifsContainer.findViewById(MediaUtils.getResourceId("id", "tabbar_zero_notifs"))
				.setVisibility(View.VISIBLE);
		final NorratiaTabBar bar = this;
		notifsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseFragment fragment = bar.activityRef.get();
				WebPageHelper.showFragment(fragment != null ? fragment.getHostActivity() : null, new NotificationsFragment());
			}
		});
		notifsContainer.setOnTouchListener(new ShadeOnTouchListener());
		// Start a task to get badge count
		if(badgeCountTask != null) {
			badgeCountTask.cancel(true);
		}
		badgeCountTask = new BadgeCountTask(this);
		badgeCountTask.execute();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
 		// The value is an Integer because the animators are built with ValueAnimator.ofInt; it is
 		// the pixel width for this frame.
 		final int width = (Integer) animation.getAnimatedValue();
 		BaseFragment fragment = activityRef.get();		
 		if(fragment != null) {
 			final NorratiaTabBar bar = this;
 			// Layout changes are posted to the host activity's UI thread; if the fragment is gone
 			// the frame is skipped.
 			fragment.getHostActivity().runOnUiThread(new Runnable(){
 				@Override
 				public void run() {
 					try{
 						ViewGroup.LayoutParams params = bar.progressView.getLayoutParams();
 						bar.progressView.setVisibility(View.VISIBLE);
 						params.width = width;
 						bar.progressView.setLayoutParams(params);
 					}
 					catch(Throwable e) {
 						e.printStackTrace();
 					}
 				}
 			});
 		}
	}
	
	@Override
	public void onAuthChange(String user, boolean authed) {
		// An auth change rebuilds the notification button, which resets the badge to the zero
		// state and fetches a fresh count.
		BaseFragment fragment = activityRef.get();
		BaseActivity activity = (null != fragment) ? fragment.getHostActivity() : null;
		if(null != activity){
			final NorratiaTabBar bar = this;
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					bar.initializeNotifButton();
				}
			});
		}
	}
	
	@Override
	public void onGetBadgeCountFailure(StatusModel status) {
		// A failed fetch is shown the same as a count of zero.
		onGetBadgeCountSuccess(0);
	}

	@Override
	public void onGetBadgeCountSuccess(int count) {
		wrapNotifContainer();
		// For example, a count of 3 shows the formatted number and hides the zero icon; 0 or a
		// negative count hides the text and shows the zero icon.
		if (count > 0) {
			notifsText.setText(DisplayFormatter.formatCount(count));
			notifsText.setVisibility(View.VISIBLE);
			notifsContainer.findViewById(
					MediaUtils.getResourceId("id", "tabbar_zero_notifs"))
					.setVisibility(View.GONE);
		} else {
			notifsText.setVisibility(View.GONE);
			notifsContainer.findViewById(
					MediaUtils.getResourceId("id", "tabbar_zero_notifs"))
					.setVisibility(View.VISIBLE);
		}
	}	

	/**
	 * No-op; nothing in the bar reacts to a username change.
	 */
	@Override
	public void onUsernameUpdate(String newUser) {
	}

	@Override
	public void receivedVideoId(String id, String ktkId) {
	}

	/**
	 * Sets the on tab selected listener.
	 * 
	 * @param listener
	 *            the new on tab selected listener
	 */
	public void setOnTabSelectedListener(SlidingTabLayout.OnTabSelectedListener listener) {
		tabLayout.setOnTabSelectedListener(listener);
	}

	/**
	 * Sets the view pager.
	 * 
	 * @param pager
	 *            the new view pager
	 */
	public void setViewPager(ViewPager pager) {
		tabLayout.setViewPager(pager);
	}

	@Override
	public void shareTo(List<ShareModel> shareOptions, String path,
			String uploadId) {
	}

	/**
	 * Show.
	 */
	public void show() {
		tabBarLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Update the value animating the progress view using ratio which must be
	 * between 0-1
	 */
	public void updateProgress(final float ratio) {
 		// Nothing is animated when the fragment has been collected.
 		BaseFragment fragment = activityRef.get();		
 		if(fragment != null) {
 			final NorratiaTabBar bar = this;
 			fragment.getHostActivity().runOnUiThread(new Runnable(){
 				@Override
 				public void run() {
 					try{
 						// Restores full opacity, since the fade after a finished upload leaves the
 						// view faded.
 						bar.progressView.setAlpha(1);
 						// Starting from the current width lets the strip continue from where it is
 						// rather than jumping back to zero.
 						int startVal = bar.progressView.getLayoutParams().width;
 				 		// For example, a bar 1080 px wide with ratio 0.5 gives an end width of 540
 				 		// px; a ratio outside 0 to 1 gives a width outside the bar.
 				 		int endVal = (int) (bar.tabBarLayout.getWidth()*ratio);
 				 		int[] intArray = new int[]{startVal, endVal};
 						// Cancelling first keeps a single animator writing the width, so two
 						// updates cannot fight over it.
 						if(bar.tabAnimator != null) {
 							bar.tabAnimator.cancel();
 						}
 				 		bar.tabAnimator = ValueAnimator.ofInt(intArray[0], intArray[1]);
 				 		bar.tabAnimator.setDuration(1000);
 				        bar.tabAnimator.setInterpolator(new LinearInterpolator());
 				        bar.tabAnimator.addUpdateListener(bar);
 				        bar.tabAnimator.start();
 					}
 					catch(Throwable e) {
 						e.printStackTrace();
 					}
 		 		}
 			});
 		}
	}
	
	@Override
	public void uploadFinished(final String uploadId) {
		// Only the upload whose id matches the local id of the video currently set for sharing
		// moves the strip; other uploads are ignored.
		VoiceTrack video = Norratia.getVideoToShare();
		if(video != null && video.localId.equals(uploadId)) {
			final NorratiaTabBar bar = this;
 			BaseFragment fragment = activityRef.get();
 			if(fragment != null) {
 				fragment.getHostActivity().runOnUiThread(new Runnable(){
 					@Override
 					public void run() {
 						try{
 							int startVal = bar.progressView.getLayoutParams().width;
 					 		// Multiplying by 1 means the strip animates to the full bar width.
 					 		int endVal = (int) (bar.tabBarLayout.getWidth()*1f);
 					 		int[] intArray = new int[]{startVal, endVal};
 							if(bar.tabAnimator != null) {
 								bar.tabAnimator.cancel();
 							}
 					 		bar.tabAnimator = ValueAnimator.ofInt(intArray[0], intArray[1]);
 					 		bar.tabAnimator.setDuration(1000);
 					        bar.tabAnimator.setInterpolator(new LinearInterpolator());
 					        bar.tabAnimator.addUpdateListener(bar);
 					        // This later setDuration call replaces the 1000 ms set above, so the
 					        // final fill runs for 200 ms.
 					        bar.tabAnimator.setDuration(200);
 					        // Whether the fill ends or is cancelled, the strip fades out over one
 					        // second and its width is then reset to zero.
 					        bar.tabAnimator.addListener(new Animator.AnimatorListener(){
 								@Override
 								public void onAnimationCancel(Animator animation) {
 									View view = bar.progressView;
 						 			AlphaAnimation fadeAnim = new AlphaAnimation(1, 0);
 							        fadeAnim.setDuration(1000);
 							        fadeAnim.setInterpolator(new DecelerateInterpolator());
 							        fadeAnim.setAnimationListener(new Animation.AnimationListener(){
 										@Override
 										public void onAnimationEnd(
 												Animation animation) {
 											BaseFragment fragment = bar.activityRef.get();
 								 			if(fragment != null) {
 								 				fragment.getHostActivity().runOnUiThread(new Runnable(){
 							 						@Override
 								 					public void run() {
 								 						try{
 									 						View view = bar.progressView;
 									 						ViewGroup.LayoutParams params = view.getLayoutParams();
 									 						view.setVisibility(View.VISIBLE);
 									 				 		// Multiplying by 0 always yields 0, so the next
 									 				 		// upload's animation starts from an empty strip.
 									 				 		params.width = bar.tabBarLayout.getWidth()*0;
 									 						view.setLayoutParams(params);
 								 						}
 								 						catch(Throwable e) {
 								 							e.printStackTrace();
 								 						}
 								 					}
 								 				});
 								 			}
 										}

 										@Override
 										public void onAnimationRepeat(
 												Animation animation) {}

 										@Override
 										public void onAnimationStart(
 												Animation animation) {}
 							        	
 							        });
 							        view.clearAnimation();
 							        view.startAnimation(fadeAnim);
 								}
 								@Override
 								public void onAnimationEnd(Animator animation) {
 									View view = bar.progressView;
 						 			AlphaAnimation fadeAnim = new AlphaAnimation(1, 0);
 							        fadeAnim.setDuration(1000);
 							        fadeAnim.setInterpolator(new DecelerateInterpolator());
 							        fadeAnim.setAnimationListener(new Animation.AnimationListener(){
 										@Override
 										public void onAnimationEnd(
 												Animation animation) {
 											BaseFragment fragment = bar.activityRef.get();
 								 			if(fragment != null) {
 								 				fragment.getHostActivity().runOnUiThread(new Runnable(){
 							 						@Override
 								 					public void run() {
 								 						try{
 									 						View view = bar.progressView;
 									 						ViewGroup.LayoutParams params = view.getLayoutParams();
 									 						view.setVisibility(View.VISIBLE);
 									 				 		params.width = bar.tabBarLayout.getWidth()*0;
 									 						view.setLayoutParams(params);
 								 						}
 								 						catch(Throwable e) {
 								 							e.printStackTrace();
 								 						}
 								 					}
 								 				});
 								 			}
 										}

 										@Override
 										public void onAnimationRepeat(
 												Animation animation) {}

 										@Override
 										public void onAnimationStart(
 												Animation animation) {}
 							        	
 							        });
 							        view.clearAnimation();
 							        view.startAnimation(fadeAnim);
 								}
 								@Override
 								public void onAnimationRepeat(Animator animation) {
 								}
 								@Override
 								public void onAnimationStart(Animator animation) {
 								}
 					        });
 					        bar.tabAnimator.start();
 						}
 						catch(Throwable e) {
 							e.printStackTrace();
 						}
 			 		}
 				});
 			}
			// Upload complete! Show notif badge
 			if(hideTimerTask != null) {
 				hideTimerTask.cancel();
 			}
 			// Fires once, refetching the badge count so that new notifications after the upload
 			// appear in the badge.
 			hideTimerTask = new TimerTask() {
 		    	public void run() {
 	 				if(badgeCountTask != null) {
 	 					badgeCountTask.cancel(true);
 	 				}
 	 				badgeCountTask = new BadgeCountTask(bar);
 	 				badgeCountTask.execute();
 		    	}
 	    	};
 	    	// A new Timer is made for each finished upload, and the task runs once after 5000 ms.
 	    	Timer hideTimer = new Timer();
 	    	hideTimer.schedule(hideTimerTask, 5000);
		}
	}
	
	@Override
	public void uploadProgressed(String uploadId, float ratioCompleted) {
		VoiceTrack video = Norratia.getVideoToShare();
		if(video != null && video.localId.equals(uploadId)) {
			// ratioCompleted is passed through unchanged, so it must already lie between 0 and 1.
			updateProgress(ratioCompleted);
		}
	}
	
	@Override
	public void uploadStarted(String uploadId, final int state) {
		VoiceTrack video = Norratia.getVideoToShare();
		if(video != null && video.localId.equals(uploadId)) {
			// Resets the strip by animating toward width 0 before any progress arrives.
			updateProgress(0f);
 			BaseFragment fragment = activityRef.get();
 			if(fragment != null) {
 				final NorratiaTabBar bar = this;
 				fragment.getHostActivity().runOnUiThread(new Runnable(){
 					@Override
 					public void run() {
 						try{
 		 					// Only state 0 shows the uploading toast; other states just reset the
 		 					// progress.
 		 					if(state == 0) {
 			 	 				BaseFragment fragment = bar.activityRef.get();
 		 	 					if(fragment != null) {
 			 	 					Toast notify = Toast.makeText(fragment.getHostActivity(), MediaUtils.getStringResource("norratiaUploading"), Toast.LENGTH_SHORT);
 			 						notify.show();
 			 						final Toast finalize = notify;
 		 		    				// The Handler is created inside the UI-thread runnable, so the
 		 		    				// delayed cancel also runs there and removes the toast after 1
 		 		    				// second.
 		 		    				new Handler().postDelayed(new Runnable(){
 		 		    					
 		 		    					private Toast t = finalize;
 		 		    					
 		 		    					@Override
 		 		    					public void run(){	
 		 		    						// The null check and clearing of t make a second run
 		 		    						// do nothing.
 		 		    						if(t != null){	        							
 		 		        						t.cancel();
 		 		        						t = null;
 		 		    						}
 		 		    					}
 		 		    				}, 1000);
 		 	 					}
 		 					}
 						}
 						catch(Throwable e) {
 							e.printStackTrace();
 						}
 					}
 				});
 			}
		}       					
	}
	
	@Override
	public void uploaderDone(String uploadId, final boolean success) {
 		BaseFragment fragment = activityRef.get();
 		if(fragment != null) {
 			final NorratiaTabBar bar = this;
 			fragment.getHostActivity().runOnUiThread(new Runnable(){
 				@Override
 				public void run() {
 					try{
 						BaseFragment fragment = bar.activityRef.get();
 						// The fragment is checked again because it may be collected between
 						// posting the runnable and running it.
 						if(fragment == null) {
 							return;
 						}
						// The message resource depends only on the success flag.
						String finalString = success ? MediaUtils.getStringResource("norratiaUploadFinished") : MediaUtils.getStringResource("norratiaUploadFailed");
 						Toast notify = Toast.makeText(fragment.getHostActivity(), finalString, Toast.LENGTH_SHORT);
 						notify.show();
 						final Toast finalize = notify;
 	    				new Handler().postDelayed(new Runnable(){
 	    					
 	    					private Toast t = finalize;
 	    					
 	    					@Override
 	    					public void run(){	        							
 	        					t.cancel();
 	        					t = null;
 	    					}
 	    				}, 1000);
 					}
 					catch(Throwable e) {
 						e.printStackTrace();
 					}
 		 		}
 			});
 		}
	}
	
	/**
	 * No-op, like the other upload callbacks below; progress is tracked by uploadStarted,
	 * uploadProgressed and uploadFinished instead.
	 */
	@Override
	public void videoUploadFinished(String uploadId) {
	}
	
	@Override
	public void videoUploadStarted(String uploadId) {
	}

	@Override
	public void voiceUploadFinished(String uploadId) {
	}

	@Override
	public void voiceUploadStarted(String uploadId) {
	}

}
