/*
 * Builds its layout in code: a vertical column with the player area over a grid that starts
 * hidden. onCreateView makes the views; onViewCreated then adds the controls over whatever a
 * subclass put in the container; the controls report fullscreen switches back through
 * onFullscreenChanged, which resizes the player area. Subclasses fill playerContainer and gridView
 * and decide when the grid shows.
 */
package com.norratia.android.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.media.core.fragment.BaseFragment;
import app.media.util.MediaUtils;

import com.norratia.android.ui.views.PullToRefreshGridView;
import com.norratia.android.ui.views.VideoControlsView;

/**
 * Screen with a video player on top (player container, placeholder image and playback controls)
 * and a list below it ("intermediateBottom", hidden until a subclass shows it).
 */
public abstract class BaseReplayFragment extends BaseFragment implements VideoControlsView.FullscreenListener {
    protected View rootView;
    protected FrameLayout playerContainer;
    protected ImageView placeholderView;
    protected VideoControlsView playbackControl;
    protected PullToRefreshGridView gridView;
    /**
     * Playback position (ms) kept while the player is released between onStop and onStart.
     */
    protected int savedPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        playerContainer = new FrameLayout(getActivity());
        playerContainer.setBackgroundColor(Color.BLACK);
        placeholderView = new ImageView(getActivity());
        placeholderView.setImageResource(MediaUtils.getResourceId("drawable", "norratia_thumbnail_placeholder"));
        placeholderView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        playerContainer.addView(placeholderView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playbackControl = new VideoControlsView(getActivity());
        // The listener is set here, but the controls join the container only in onViewCreated.
        playbackControl.setFullscreenListener(this);
        // Height 0 with weights 3 and 4 splits the column 3:4 while the grid is shown, so a 700 px
        // column gives the player 300 px and the grid 400 px; while the grid is GONE the player
        // alone takes the whole height.
        root.addView(playerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3f));

        gridView = new PullToRefreshGridView(getActivity());
        // The id is looked up by name through MediaUtils at run time rather than through a
        // generated resource constant.
        gridView.setId(MediaUtils.getResourceId("id", "intermediateBottom"));
        gridView.setBackgroundColor(Color.WHITE);
        // Hidden, so it takes no space until a subclass makes it visible.
        gridView.setVisibility(View.GONE);
        root.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 4f));

        // Kept for getContentView, which returns null before onCreateView has run.
        rootView = root;
        return root;
    }

    /**
     * The controls are added once the surface view of the subclass is in the container, so they
     * stay above it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView returns, so a view that a subclass adds to
        // playerContainer in its own onCreateView sits below the controls, which are added later
        // and drawn on top. A subclass overriding this method must call super, or the controls
        // never appear.
        playerContainer.addView(playbackControl, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return rootView;
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        // Passes the controls' switch on unchanged; a subclass can override setFullscreenMode to
        // change what a switch does.
        setFullscreenMode(fullscreen);
    }

    /**
     * Lets the player take the whole screen or gives the list its place back.
     */
    protected void setFullscreenMode(boolean fullscreen) {
        // The cast holds because playerContainer was added to the LinearLayout root with
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
        // MATCH_PARENT makes the player fill the column; 0 restores the weighted share, since the
        // weight of 3 is never changed.
        params.height = fullscreen ? LinearLayout.LayoutParams.MATCH_PARENT : 0;
        // Setting the params again is what asks for a new layout; editing the params object alone
        // would not redraw.
        playerContainer.setLayoutParams(params);
    }
}
