/*
 * Shows a paged grid of feed videos and, when the first feed page comes back empty, switches to a
 * one-column list of recommended users. configureList sets up the adapter, tap handling and scroll
 * listener for the current mode, and reloadList either starts a first-page request (when the list
 * is empty) or redisplays the data it already has. Scrolling to within six items of the end
 * requests the next page with the nextPage cursor. The task callbacks then update the cursor and
 * the loading and allLoaded flags, and swap the spinner footer for an error footer on failure.
 * Lists and cursor are saved as JSON in onSaveInstanceState, and pull-to-refresh starts over in
 * video mode.
 */
package com.norratia.android.ui.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.media.util.MediaUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratia.android.Norratia;
import com.norratia.android.server.model.field.FeedSort;
import com.norratia.android.server.model.sdk.FeedInfoModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.adapter.FollowListAdapter;
import com.norratia.android.ui.adapter.HeaderScrollSlider;
import com.norratia.android.ui.adapter.VideoFeedAdapter;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.FollowUserTask;
import com.norratia.android.ui.task.UserListTask;
import com.norratia.android.ui.task.VideoFeedTask;
import com.norratia.android.ui.views.PullToRefreshGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Video feed list that switches to a list of recommended users when the feed is empty.
 */
public final class VideoListFragment extends android.support.v4.app.Fragment implements UserListTask.UserListListener,
        FollowUserTask.FollowListener, VideoFeedTask.VideoFeedListener,
        PullToRefreshGridView.PullToRefreshListener {

    /**
     * Passed to every VideoFeedTask this class creates and saved as JSON, so it survives
     * recreation through the no-argument constructor.
     */
    FeedInfoModel feedInfo;
    PullToRefreshGridView listView;
    private FollowListAdapter recommendedAdapter;
    /**
     * Fixed at CUSTOM by both constructors and handed unchanged to each feed request.
     */
    FeedSort sortOrder;
    UserListTask recommendedTask;
    /**
     * Rebuilt by every configureList in video mode; each instance wraps the same videos list.
     */
    VideoFeedAdapter videoAdapter;
    /**
     * The most recent feed request; the video callbacks ignore any task that is not this one, so
     * replacing it makes a stale request's result harmless.
     */
    VideoFeedTask feedTask;

    /**
     * Both lists are handed by reference to the tasks and adapters; the callbacks only read their
     * sizes and notify the adapters.
     */
    List<UserModel> recommendedUsers;
    List<VideoModel> videos;
    /**
     * Blocks a second page request while one is in flight; set when a request starts, cleared on
     * success and in onDestroyView, and left set on failure, where allLoaded stops loading
     * instead.
     */
    boolean loading;
    /**
     * Once true, scrolling starts no more requests; set after the last page or any load failure
     * and cleared only by resetList.
     */
    boolean allLoaded;
    /**
     * Paging cursor for the next request; null for a first-page request, and forced back to null
     * once everything is loaded.
     */
    String nextPage;

    /**
     * Spinner row at the end of the list, replaced by a new FrameLayout each time a load footer is
     * needed.
     */
    private FrameLayout footerView;
    /**
     * Error row shown after a failed load; removed on reset and before a new error row is added.
     */
    private TextView errorView;
    /**
     * Header text used only in recommended mode.
     */
    private TextView headerView;
    /**
     * Receives every scroll event in video mode so another view can follow the grid's scrolling;
     * not called in recommended mode.
     */
    HeaderScrollSlider feedListener;
    private ListMode mode;
    /**
     * Scroll position reapplied by reloadList through setSelection; reset to 0 when a first page
     * is requested.
     */
    private int firstVisiblePosition;
    /**
     * Zero means unset; configureList applies it only when positive.
     */
    private int pullBarTopMargin = 0;

    /**
     * Margins and spacing of the grid as inflated, captured in onCreateView so video mode can undo
     * the recommended mode's 8 dp layout.
     */
    private LayoutState layoutState;

    /**
     * Plain holder for the three layout values that recommended mode overwrites.
     */
    static final class LayoutState {
        public int verticalSpacing;
        public int leftMargin;
        public int rightMargin;
    }

    /**
     * Which list is shown; it chooses the adapter, layout and callbacks in configureList,
     * reloadList and onSaveInstanceState.
     */
    enum ListMode {
        VIDEOS, RECOMMENDED;
    }

    /**
     * Starts in video mode with empty lists and no cursor, so the first reloadList requests page
     * one.
     */
    public VideoListFragment(FeedInfoModel feedInfo) {
        this.feedInfo = feedInfo;
        this.sortOrder = FeedSort.CUSTOM;
        this.videos = new ArrayList<VideoModel>();
        this.recommendedUsers = new ArrayList<UserModel>();
        this.loading = false;
        this.allLoaded = false;
        this.nextPage = null;
        this.firstVisiblePosition = 0;
        this.mode = ListMode.VIDEOS;
    }

    /**
     * Same start state as the other constructor but with no feed info until a saved bundle
     * supplies one.
     */
    public VideoListFragment() {
        this.feedInfo = null;
        this.sortOrder = FeedSort.CUSTOM;
        this.videos = new ArrayList<VideoModel>();
        this.recommendedUsers = new ArrayList<UserModel>();
        this.loading = false;
        this.allLoaded = false;
        this.nextPage = null;
        this.firstVisiblePosition = 0;
        this.mode = ListMode.VIDEOS;
    }

    /**
     * For the current mode, starts a first-page request if its list is empty, otherwise redraws
     * the existing rows. It adds a spinner footer only when more pages remain.
     */
    private void reloadList() {
        // Clear out the loading view.
        listView.removeFooterView(footerView);
        switch (mode) {
            case VIDEOS:
                if (videos.size() == 0) {
                    footerView = new FrameLayout(this.getActivity());
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
                    footerView.setLayoutParams(layoutParams);
                    footerView.setPadding(0, MediaUtils
                            .getDimenResource("norratiaWatchPadding"), 0, MediaUtils
                            .getDimenResource(("norratiaWatchPadding")));

                    WebPageHelper.showLoading(footerView);
                    listView.addFooterView(footerView);
                    videos.clear();
                    loading = true;
                    // Cancelling and then replacing feedTask means a late result from the old
                    // request fails the task check in the video callbacks.
                    if (feedTask != null) {
                        feedTask.cancel(true);
                    }
                    // A null cursor makes this request fetch the first page.
                    nextPage = null;
                    feedTask = new VideoFeedTask(videos, this, VideoFeedTask.FeedSource.GAME, null,
                            sortOrder, feedInfo, nextPage);
                    feedTask.execute();
                    firstVisiblePosition = 0;
                } else {
                    // A non-null cursor means more pages remain, so the spinner row marks where
                    // they will appear.
                    if (nextPage != null) {
                        footerView = new FrameLayout(this.getActivity());
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
                        footerView.setLayoutParams(layoutParams);
                        footerView.setPadding(0, MediaUtils
                                .getDimenResource("norratiaWatchPadding"), 0, MediaUtils
                                .getDimenResource(("norratiaWatchPadding")));

                        WebPageHelper.showLoading(footerView);
                        listView.addFooterView(footerView);
                    }
                    // Pull-to-refresh is allowed once rows are on screen; configureList turns it
                    // off beforehand.
                    listView.setRefreshable(true);
                    videoAdapter.notifyDataSetChanged();
                }
                break;
            case RECOMMENDED:
                if (recommendedUsers.size() == 0) {
                    footerView = new FrameLayout(this.getActivity());
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
                    footerView.setLayoutParams(layoutParams);
                    footerView.setPadding(0, MediaUtils
                            .getDimenResource("norratiaWatchPadding"), 0, MediaUtils
                            .getDimenResource(("norratiaWatchPadding")));

                    WebPageHelper.showLoading(footerView);

                    listView.addFooterView(footerView);
                    recommendedUsers.clear();
                    loading = true;
                    // onPageLoaded does not compare tasks as the video callbacks do, so cancelling
                    // here is what separates the old request from the new one.
                    if (recommendedTask != null) {
                        recommendedTask.cancel(true);
                    }
                    nextPage = null;
                    recommendedTask = new UserListTask(recommendedUsers, this,
                            UserListTask.ListType.RECOMMENDED, nextPage);
                    recommendedTask.execute();
                    firstVisiblePosition = 0;
                } else {
                    if (nextPage != null) {
                        footerView = new FrameLayout(this.getActivity());
                        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER);
                        footerView.setLayoutParams(layoutParams);
                        footerView.setPadding(0, MediaUtils
                                .getDimenResource("norratiaWatchPadding"), 0, MediaUtils
                                .getDimenResource(("norratiaWatchPadding")));

                        WebPageHelper.showLoading(footerView);
                        listView.addFooterView(footerView);
                    }
                    listView.setRefreshable(true);
                    recommendedAdapter.notifyDataSetChanged();
                }
                break;
        }
        // Returns to the remembered row, or to the top after a first-page request set it to 0.
        listView.setSelection(firstVisiblePosition);
    }

    /**
     * Starts the current mode from scratch: empties both lists, clears allLoaded and removes every
     * extra row. Then configureList and reloadList run, and since the lists are now empty,
     * reloadList takes its first-page branch.
     */
    private void resetList() {
        videos.clear();
        recommendedUsers.clear();
        videoAdapter.notifyDataSetChanged();
        allLoaded = false;

        listView.removeHeaderView(headerView);
        listView.removeFooterView(footerView);
        listView.removeFooterView(errorView);

        configureList();
        reloadList();
    }

    /**
     * Sets up the grid for the current mode; it must run before reloadList, which relies on the
     * adapter and footer setup made here.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void configureList() {
        switch (mode) {
            case VIDEOS:
                // layoutState is filled in onCreateView before the first call, and restoring it
                // undoes the single column and 8 dp margins set in recommended mode.
                if (layoutState != null) {
                    // Rebuild layout info
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView
                            .getLayoutParams();
                    layoutParams.leftMargin = layoutState.leftMargin;
                    layoutParams.rightMargin = layoutState.rightMargin;
                    listView.setLayoutParams(layoutParams);
                    listView.setNumColumns(MediaUtils.getIntegerResource("norratiaVideoFeedColumns"));
                    listView.setVerticalSpacing(layoutState.verticalSpacing);
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Footer rows have positions past the end of the data, so taps on them are
                        // ignored; video mode adds no header, so position indexes videos directly.
                        if (position >= videos.size()) {
                            return;
                        }
                        VideoModel video = videos.get(position);
                        if (video != null) {
                            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                            // Only the clip id goes to the player activity, under the shared
                            // VIDEO_ID_KEY extra.
                            int clipId = video.clip_id;
                            intent.putExtra(Norratia.VIDEO_ID_KEY, clipId);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(
                                    MediaUtils.getResourceId("anim", "norratia_dialog_slide_in_left"),
                                    MediaUtils.getResourceId("anim", "norratia_dialog_slide_out_right"));
                        }
                    }
                });

                // A new adapter over the same videos list keeps rows already loaded after a mode
                // switch or reset.
                videoAdapter = new VideoFeedAdapter(this.getActivity(), videos, false, null, null);
                listView.setAdapter(videoAdapter);
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                        // Forwarded before the paging check, so the listener sees every scroll
                        // event.
                        if (feedListener != null) {
                            feedListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                        }
                        // Loads when the last visible row is within six of the end; e.g. first 10,
                        // visible 8, total 24 gives 18 >= 18, so the next page starts.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount - 6 && !loading
                                && !allLoaded) {
                            firstVisibleItem = listView.getFirstVisiblePosition();
                            listView.setRefreshable(false);
                            // Set before execute so the scroll events that follow, which arrive in
                            // quick succession, don't start a duplicate request.
                            loading = true;
                            // Requests the page after the current cursor, appending to the same
                            // videos list.
                            feedTask = new VideoFeedTask(videos, VideoListFragment.this,
                                    VideoFeedTask.FeedSource.GAME, null, sortOrder, feedInfo, nextPage);
                            feedTask.execute();

                        }
                    }
                });
                break;
            case RECOMMENDED:
                // Rows have no tap action in this mode.
                listView.setOnItemClickListener(null);
                // One column with 8 dp margins and spacing; video mode puts the saved layoutState
                // values back.
                listView.setNumColumns(1);
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) listView
                        .getLayoutParams();
                lps.leftMargin = MediaUtils.dpToPx(8, this.getActivity());
                lps.rightMargin = MediaUtils.dpToPx(8, this.getActivity());
                listView.setLayoutParams(lps);
                listView.setVerticalSpacing(MediaUtils.dpToPx(8, this.getActivity()));

                recommendedAdapter = new FollowListAdapter(this.getActivity(), recommendedUsers);
                listView.setAdapter(recommendedAdapter);
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                        // Same six-row threshold as video mode, but no events are forwarded to
                        // feedListener here.
                        if (firstVisibleItem + visibleItemCount >= totalItemCount - 6 && !loading
                                && !allLoaded) {
                            firstVisibleItem = listView.getFirstVisiblePosition();
                            listView.setRefreshable(false);
                            loading = true;
                            recommendedTask = new UserListTask(recommendedUsers,
                                    VideoListFragment.this, UserListTask.ListType.RECOMMENDED,
                                    nextPage);
                            recommendedTask.execute();
                        }
                    }
                });

                // Add header
                listView.removeHeaderView(headerView);
                // The old header is removed first, so repeated calls never stack two headers.
                headerView = new TextView(this.getActivity());
                headerView.setTextColor(Color.BLACK);
                headerView.setText(MediaUtils.getStringResource("norratiaFollowSomePlayers"));
                headerView.setGravity(android.view.Gravity.CENTER);
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                int padding = MediaUtils.dpToPx(12, getActivity());
                headerView.setPadding(padding, padding, padding, 0);
                listView.addHeaderView(headerView);
                break;
        }
        // Refresh stays off until reloadList or a load callback turns it on once data or an error
        // is shown.
        listView.setPullToRefreshListener(this);
        listView.setRefreshable(false);
        listView.setMaxPullDistance(MediaUtils.getDimenResource("norratiaRefreshMaxOverscroll"));
        // Zero means no margin was set, so the grid keeps its own default.
        if (pullBarTopMargin > 0) {
            listView.setPullBarTopMargin(pullBarTopMargin);
        }
    }

    /**
     * Inflates the layout, restores saved fields, records the grid's original layout and sets up
     * video mode. Restored videos are shown without a request; an empty list starts a first-page
     * load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                MediaUtils.getResourceId("layout", "z_norratia_fragment_video_list"), container,
                false);

        // Loading indicator over the whole fragment view.
        WebPageHelper.showLoading((ViewGroup) view);

        // Restores the list, cursor, scroll position and end flag saved by onSaveInstanceState, decoding the
        // lists from JSON strings.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mode")) {
                // valueOf throws IllegalArgumentException for a name that matches no ListMode
                // constant; names are written with mode.name() in onSaveInstanceState.
                mode = ListMode.valueOf(savedInstanceState.getString("mode"));
                switch (mode) {
                    case VIDEOS:
                        if (savedInstanceState.containsKey("videoList")) {
                            // The TypeToken keeps the generic element type so Gson builds
                            // VideoModel objects rather than maps.
                            Type type = new TypeToken<ArrayList<VideoModel>>() {
                            }.getType();
                            videos = new Gson().fromJson(savedInstanceState
                                    .getString("videoList"), type);
                        }
                        break;
                    case RECOMMENDED:
                        if (savedInstanceState.containsKey("recommendedList")) {
                            Type type = new TypeToken<ArrayList<UserModel>>() {
                            }.getType();
                            recommendedUsers = new Gson().fromJson(
                                    savedInstanceState.getString("recommendedList"), type);
                        }
                        break;
                }
            }
            if (savedInstanceState.containsKey("feedInfo")) {
                this.feedInfo = new Gson().fromJson(
                        savedInstanceState.getString("feedInfo"), FeedInfoModel.class);
            }
            if (savedInstanceState.containsKey("nextPage")) {
                this.nextPage = savedInstanceState.getString("nextPage");
            }
            if (savedInstanceState.containsKey("firstVisiblePosition")) {
                this.firstVisiblePosition = savedInstanceState.getInt("firstVisiblePosition");
            }
            // This key stores allLoaded for whichever mode was saved, not only for videos.
            if (savedInstanceState.containsKey("loadedAllVideos")) {
                this.allLoaded = savedInstanceState.getBoolean("loadedAllVideos");
            }
        }

        // Must be found before layoutState is read and before configureList, which both use the
        // grid.
        listView = ((PullToRefreshGridView) view.findViewById(MediaUtils
                .getResourceId("id", "list")));

        // Remember the original layout so the video mode can be restored later.
        layoutState = new LayoutState();
        // Captured here, before any mode change, so these are the inflated values.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView
                .getLayoutParams();
        layoutState.leftMargin = layoutParams.leftMargin;
        layoutState.rightMargin = layoutParams.rightMargin;
        layoutState.verticalSpacing = listView.getVerticalSpacing();

        // Set the mode to VIDEOS so configureList will set the correct thing up
        mode = ListMode.VIDEOS;
        // configureList must come first, since reloadList notifies the adapter it creates.
        configureList();
        reloadList();

        return view;
    }

    /**
     * Handles a failed recommended-user page: setting allLoaded stops further scroll loads, and
     * the spinner becomes an error row. Pull-to-refresh is turned back on so the user can retry.
     */
    @Override
    public void onLoadFailure(StatusModel status) {
        Norratia.NorratiaLog.error("There was a problem loading the follow list page.");
        if (status != null) {
            Norratia.NorratiaLog.error("  Status " + status.status_code + ": " + status.status_reason);
        }
        this.allLoaded = true;
        listView.removeFooterView(footerView);
        listView.removeFooterView(errorView);
        listView.setRefreshable(true);
        errorView = new TextView(this.getActivity());
        errorView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView.setPadding(MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils
                .getDimenResource("norratiaWatchPadding"), MediaUtils
                .getDimenResource(("norratiaWatchPadding")), MediaUtils
                .getDimenResource(("norratiaWatchPadding")));
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(MediaUtils.getStringResource("norratiaErrorRetrievingUserList"));
        errorView.setTextColor(Color.BLACK);
        listView.addFooterView(errorView);
    }

    /**
     * Only video-mode scrolling is forwarded to this listener.
     */
    public void setFeedListener(HeaderScrollSlider listener) {
        this.feedListener = listener;
    }

    /**
     * Failures are always logged, but only the current task may change the list.
     */
    @Override
    public void onVideoFeedFailure(VideoFeedTask task, StatusModel statusModel) {
        Norratia.NorratiaLog.error("Something went wrong when trying to fetch feed page.");
        if (statusModel != null) {
            Norratia.NorratiaLog.error("  code: " + statusModel.status_code);
            Norratia.NorratiaLog.error("  reason: " + statusModel.status_reason);
        }

        // A cancelled or replaced request must not mark the list finished or show an error.
        if (task != feedTask) {
            return;
        }

        this.allLoaded = true;
        listView.removeFooterView(footerView);
        listView.removeFooterView(errorView);
        listView.setRefreshable(true);
        errorView = new TextView(this.getActivity());
        errorView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView.setPadding(MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils
                .getDimenResource("norratiaWatchPadding"), MediaUtils
                .getDimenResource(("norratiaWatchPadding")), MediaUtils
                .getDimenResource(("norratiaWatchPadding")));
        errorView.setGravity(Gravity.CENTER);
        errorView.setText(MediaUtils.getStringResource("norratiaErrorRetrievingFeed"));
        errorView.setTextColor(Color.BLACK);
        listView.addFooterView(errorView);
    }

    /**
     * Handles a finished feed page, ignoring results from any task other than the current one.
     */
    @Override
    public void onVideoFeedSuccess(VideoFeedTask task, String nextPage, int total) {
        if (task != feedTask) {
            return;
        }

        // The list can only still be empty after the first page, since later pages add to rows
        // already shown.
        if (videos.size() == 0) {
            // User doesn't follow anyone so change to recommended list.
            mode = ListMode.RECOMMENDED;
            resetList();
        } else {
            videoAdapter.notifyDataSetChanged();
            listView.setRefreshable(true);
            loading = false;
            this.nextPage = nextPage;
            // Paging ends when the count reaches the server's total or no cursor is returned; e.g.
            // 50 videos with total 50 sets allLoaded and drops the spinner.
            if (videos.size() >= total || nextPage == null) {
                this.allLoaded = true;
                listView.removeFooterView(footerView);
                this.nextPage = null;
            }
        }
    }

    /**
     * Same end-of-list rules as onVideoFeedSuccess, applied to the recommended users with no check
     * of which task finished.
     */
    @Override
    public void onPageLoaded(String nextPage, int total) {
        recommendedAdapter.notifyDataSetChanged();
        loading = false;
        this.nextPage = nextPage;
        // For example, 12 users with total 12, or a null cursor, ends paging.
        if (recommendedUsers.size() >= total || nextPage == null) {
            this.allLoaded = true;
            listView.removeFooterView(footerView);
            this.nextPage = null;
        }
        listView.setRefreshable(true);
    }

    /**
     * Stored until configureList runs, so it can be called before the view exists.
     */
    public void setPullBarTopMargin(int pullBarTopMargin) {
        this.pullBarTopMargin = pullBarTopMargin;
    }

    /**
     * Only the list for the current mode is written, so after restore the other list starts empty.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mode", mode.name());
        switch (mode) {
            case VIDEOS:
                outState.putString("videoList", new Gson().toJson(videos));
                break;
            case RECOMMENDED:
                outState.putString("recommendedList", new Gson().toJson(recommendedUsers));
                break;
        }
        outState.putBoolean("loadedAllVideos", allLoaded);
        outState.putString("nextPage", nextPage);
        if (feedInfo != null) {
            outState.putString("feedInfo", new Gson().toJson(feedInfo));
        }
        // Reads the live grid, so this relies on the view still existing when state is saved.
        outState.putInt("firstVisiblePosition", listView.getFirstVisiblePosition());
    }

    /**
     * Cancels both tasks and clears loading so a new view can start requests again. The scroll
     * position is kept in the field for a view recreated without a saved bundle.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (feedTask != null) {
            feedTask.cancel(true);
        }
        if (recommendedTask != null) {
            recommendedTask.cancel(true);
        }
        loading = false;
        this.firstVisiblePosition = listView.getFirstVisiblePosition();
    }

    /**
     * The error title depends on whether the failed request was a follow or an unfollow.
     */
    @Override
    public void onFollowUnfollowFailure(FollowUserTask task, StatusModel status) {
        String errorMessage = "";
        if (task.getAction() == FollowUserTask.FollowAction.FOLLOW) {
            errorMessage = MediaUtils.getStringResource("norratiaErrorFollow");
        } else {
            errorMessage = MediaUtils.getStringResource("norratiaErrorUnfollow");
        }
        new ErrorDialog().setTitle(errorMessage).setMessage(MediaUtils.getStringResource("norratiaCheckInternetConnection")).show(this.getActivity().getSupportFragmentManager(),
                null);
    }

    /**
     * Counters change only if the flag differs, so a repeated callback does not count twice; e.g.
     * 10 followers, not following, FOLLOW gives 11 and true, and a second FOLLOW changes nothing.
     */
    @Override
    public void onFollowUnfollowSuccess(FollowUserTask task) {
        UserModel user = task.getUser();
        if (user != null) {
            switch (task.getAction()) {
                case FOLLOW:
                    if (user.is_user_following == false) {
                        user.followers_count += 1;
                        user.is_user_following = true;
                    }
                    break;
                case UNFOLLOW:
                    if (user.is_user_following == true) {
                        user.followers_count -= 1;
                        user.is_user_following = false;
                    }
                    break;
            }
            // Only update change if the user is still displayed in the current list
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            // Redraws only on-screen rows holding this same user object; getChildAt takes an index
            // relative to the first visible row, and getView with that child rebinds it in place.
            for (int x = first; x <= last; x++) {
                if (user == listView.getItemAtPosition(x)) {
                    View v = listView.getChildAt(x - first);
                    listView.getAdapter().getView(x, v, listView);
                }
            }
        }
    }

    /**
     * Pull-to-refresh always returns to video mode, even from the recommended list, and starts
     * over from the first page.
     */
    @Override
    public void onRefresh(PullToRefreshGridView listview) {
        mode = ListMode.VIDEOS;
        this.listView.setRefreshable(false);
        resetList();
    }
}
