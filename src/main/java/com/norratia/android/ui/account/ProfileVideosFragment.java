/*
 * Shows a paged grid of profile videos for one of three cases: a user passed to the constructor,
 * the signed-in account, or a signed-out placeholder with sign-in buttons. The view build picks a
 * header and starts the first VideoFeedTask, which appends into the `videos` list that the adapter
 * also holds. Scrolling to the end starts further pages using `nextCursor`. The task callbacks
 * swap the loading, error and empty footers and update the count shown in the header. The flags
 * `loading`, `endReached` and `nextCursor` gate paging, and pull-to-refresh or `reload()` clears
 * them and rebuilds the grid.
 */
package com.norratia.android.ui.account;

import app.media.util.MediaUtils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratia.android.AuthListener;
import com.norratia.android.Norratia;
import com.norratia.android.media.FontLoader;
import com.norratia.android.server.model.field.FeedSort;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.share.NorratiaShareTarget;
import com.norratia.android.share.ShareTargets;
import com.norratia.android.ui.adapter.VideoFeedAdapter;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.helpers.DisplayFormatter;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.UserFetchTask;
import com.norratia.android.ui.task.UserLoadCallbacks;
import com.norratia.android.ui.task.VideoFeedTask;
import com.norratia.android.ui.task.VideoPrivacyTask;
import com.norratia.android.ui.views.ProfileInfoHeader;
import com.norratia.android.ui.views.PullToRefreshGridView;

import app.media.core.fragment.BaseFragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class ProfileVideosFragment extends BaseFragment implements AuthListener, UserLoadCallbacks.UserLoadListener,
        UserFetchTask.UserFetchListener, VideoFeedTask.VideoFeedListener, VideoPrivacyTask.VideoPrivacyListener,
        PullToRefreshGridView.PullToRefreshListener {
    PullToRefreshGridView gridView;
    VideoFeedAdapter adapter;
    private View signInHeader;
    private ProfileInfoHeader profileHeader;
    private FrameLayout loadingFooter;
    private TextView headerError;
    private TextView footerError;
    private TextView footerEmpty;
    private UserFetchTask userTask;
    private VideoFeedTask feedTask;
    /**
     * The same list instance is handed to every VideoFeedTask and to the adapter, so clearing or
     * removing entries here changes what the grid shows after `notifyDataSetChanged()`.
     */
    List<VideoModel> videos = new ArrayList<>();
    /**
     * Stops `onScroll` from starting a second page request while one is running. It is set before
     * a fetch and cleared on a successful fetch and in `onDestroyView()`, but not on failure.
     */
    boolean loading = false;
    /**
     * Set when all videos are loaded, when the server returns no cursor, or when a fetch fails.
     * Only `reload()` resets it, so paging stays stopped until then.
     */
    boolean endReached = false;
    /**
     * Cursor for the next page. Null means no further page, and `loadVideos()` adds a loading
     * footer for a recreated view only when this is non-null.
     */
    String nextCursor = null;
    private UserModel user = null;
    private int videoCount = 0;
    /**
     * Vertical scroll offset saved in `onDestroyView()` and applied at the end of `loadVideos()`.
     * It is reset to 0 whenever a first page is requested.
     */
    private int scrollPosition = 0;

    public ProfileVideosFragment() {
    }

    /**
     * A non-null user selects that user's feed (USER source). With null, the fragment shows the
     * signed-in account or, when signed out, the sign-in header.
     */
    public ProfileVideosFragment(UserModel user) {
        this.user = user;
    }

    /**
     * Fills the signed-out header with the current video count and wires its buttons to the
     * create-profile, sign-in and settings screens. It runs even when the profile header is the
     * one attached, because both headers are inflated together.
     */
    private void setupSignInHeader() {
        Button createProfileButton = (Button) this.signInHeader.findViewById(MediaUtils.getResourceId("id", "createProfile"));
        Button signInButton = (Button) this.signInHeader.findViewById(MediaUtils.getResourceId("id", "signIn"));
        // The typeface may be null, in which case the buttons and count keep their default font.
        Typeface kbTypeface = FontLoader.loadTypeface(FontLoader.FontStyle.REGULAR);
        if (kbTypeface != null) {
            createProfileButton.setTypeface(kbTypeface);
            signInButton.setTypeface(kbTypeface);
            ((TextView) this.signInHeader.findViewById(MediaUtils.getResourceId("id", "videosCount"))).setTypeface(kbTypeface);
        }
        ((TextView) this.signInHeader.findViewById(MediaUtils.getResourceId("id", "videosCount"))).setText(DisplayFormatter.formatCount(this.videoCount));
        ((TextView) this.signInHeader.findViewById(MediaUtils.getResourceId("id", "videosText"))).setText(MediaUtils.getQuantityString("norratiaVideosSansCount", this.videoCount, this.videoCount));
        // mutate() gives this button its own drawable state, so the colour filter does not leak to
        // other views sharing the same background drawable.
        createProfileButton.getBackground().mutate().setColorFilter(MediaUtils.getColorResource("norratiaButtonActive"), PorterDuff.Mode.MULTIPLY);
        final ProfileVideosFragment fragment = this;
        createProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WebPageHelper.showFragment(fragment.getBaseActivity(), new CreateProfileFragment());
            }
        });
        signInButton.getBackground().mutate().setColorFilter(MediaUtils.getColorResource("norratiaButtonActive"), PorterDuff.Mode.MULTIPLY);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WebPageHelper.showFragment(fragment.getBaseActivity(), new SignInFragment());
            }
        });
        ((ImageView) this.signInHeader.findViewById(MediaUtils.getResourceId("id", "profileSettings"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WebPageHelper.showFragment(fragment.getBaseActivity(), new SettingsFragment());
            }
        });
    }

    /**
     * Shows the given user if there is one, otherwise the saved account user when logged in. When
     * neither applies, setUser is not called, but the video count is still set.
     */
    private void bindProfileHeader() {
        this.profileHeader.initialize();
        if (this.user == null) {
            if (ShareTargets.getNorratiaTarget().isLoggedIn()) {
                ShareTargets.getNorratiaTarget();
                this.profileHeader.setUser(NorratiaShareTarget.getSavedUser());
            }
        } else {
            this.profileHeader.setUser(this.user);
        }
        this.profileHeader.setVideosCount(this.videoCount);
    }

    /**
     * Attaches the header for the current mode and works out the feed source and id. It then
     * either requests the first page or, when `videos` already holds data from an earlier view,
     * only redraws.
     */
    private void loadVideos() {
        String id;
        VideoFeedTask.FeedSource feedSource;
        // Signed out: ACCOUNT feed with no id.
        if (isSignedOutView()) {
            this.gridView.addHeaderView(this.signInHeader);
            feedSource = VideoFeedTask.FeedSource.ACCOUNT;
            id = null;
        } else {
            this.gridView.addHeaderView(this.profileHeader);
            // Own account: the saved user's profile is refetched. Any earlier fetch is cancelled,
            // so only the latest one reports to `onUserFetched` or `onUserError`. The feed source
            // is ACCOUNT whether or not a saved user exists.
            if (this.user == null) {
                ShareTargets.getNorratiaTarget();
                UserModel savedUser = NorratiaShareTarget.getSavedUser();
                if (savedUser != null) {
                    id = savedUser.id;
                    if (this.userTask != null) {
                        this.userTask.cancel(true);
                    }
                    this.userTask = new UserFetchTask(this, id);
                    this.userTask.execute(new Void[0]);
                } else {
                    id = null;
                }
                feedSource = VideoFeedTask.FeedSource.ACCOUNT;
            } else {
                id = this.user.id;
                feedSource = VideoFeedTask.FeedSource.USER;
            }
        }
        // An empty list means a fresh load: show the loading footer, cancel any running feed task,
        // and restart from a null cursor at scroll offset 0.
        if (this.videos.size() == 0) {
            this.loadingFooter = new FrameLayout(getActivity());
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            this.loadingFooter.setLayoutParams(new AbsListView.LayoutParams(-1, -2, 17));
            this.loadingFooter.setPadding(0, MediaUtils.getDimenResource("norratiaWatchPadding"), 0, MediaUtils.getDimenResource("norratiaWatchPadding"));
            WebPageHelper.showLoading(this.loadingFooter);
            this.gridView.addFooterView(this.loadingFooter);
            this.loading = true;
            if (this.feedTask != null) {
                this.feedTask.cancel(true);
            }
            this.nextCursor = null;
            this.feedTask = new VideoFeedTask(this.videos, this, feedSource, id, FeedSort.RECENT, null, this.nextCursor);
            this.feedTask.execute(new Void[0]);
            this.scrollPosition = 0;
        } else {
            // Data survived from an earlier view. The loading footer is added only if more pages
            // remain, and refresh is re-enabled because no fetch callback will arrive to do it.
            if (this.nextCursor != null) {
                this.loadingFooter = new FrameLayout(getActivity());
                this.loadingFooter.setLayoutParams(new AbsListView.LayoutParams(-1, -2, 17));
                this.loadingFooter.setPadding(0, MediaUtils.getDimenResource("norratiaWatchPadding"), 0, MediaUtils.getDimenResource("norratiaWatchPadding"));
                WebPageHelper.showLoading(this.loadingFooter);
                this.gridView.addFooterView(this.loadingFooter);
            }
            this.gridView.setRefreshable(true);
            this.adapter.notifyDataSetChanged();
        }
        this.gridView.setScrollY(this.scrollPosition);
    }

    /**
     * True only when no user was given and the account is not logged in.
     */
    private boolean isSignedOutView() {
        return this.user == null && !ShareTargets.getNorratiaTarget().isLoggedIn();
    }

    private void setupGrid() {
        // True only in own-account mode. It is passed to the adapter together with this fragment
        // as listener.
        boolean isMe = this.user == null && ShareTargets.getNorratiaTarget().isLoggedIn();
        this.adapter = new VideoFeedAdapter(getActivity(), this.videos, isMe, this, this);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setPullToRefreshListener(this);
        this.gridView.setMaxPullDistance(MediaUtils.getDimenResource("norratiaRefreshMaxOverscroll"));
        final ProfileVideosFragment fragment = this;
        this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Page-end check, for example: first 12 plus 8 visible equals a total of 20, so the
            // next page is fetched. Setting `loading` first keeps the following scroll callbacks
            // from firing a duplicate request.
            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // fetch the next page once the end of the grid becomes visible
                if (!fragment.loading && firstVisibleItem + visibleItemCount == totalItemCount && !fragment.endReached) {
                    fragment.loading = true;
                    // Unlike `loadVideos()`, the ACCOUNT case here always passes a null id.
                    String id = null;
                    VideoFeedTask.FeedSource feedSource;
                    if (fragment.user == null) {
                        feedSource = VideoFeedTask.FeedSource.ACCOUNT;
                    } else {
                        feedSource = VideoFeedTask.FeedSource.USER;
                        id = fragment.user.id;
                    }
                    if (fragment.feedTask != null) {
                        fragment.feedTask.cancel(true);
                    }
                    // Passing `nextCursor` continues the feed after the pages already in `videos`.
                    fragment.feedTask = new VideoFeedTask(fragment.videos, fragment, feedSource, id, FeedSort.RECENT, null, fragment.nextCursor);
                    fragment.feedTask.execute(new Void[0]);
                }
            }

            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Header rows take a full row, so the video index is the position minus header count
            // times columns. For example, 1 header and 3 columns turn position 5 into video 2. The
            // null check skips positions that resolve to no video.
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // each header row occupies every column of the grid
                VideoModel model = fragment.adapter.getVideo(position - fragment.gridView.getHeaderViewCount() * fragment.gridView.getNumColumns());
                if (model != null) {
                    List<VideoModel> list = new ArrayList<>();
                    list.add(model);
                    VideoPlayerFragment videoFragment = new VideoPlayerFragment(list, false);
                    WebPageHelper.showFragment(fragment.getBaseActivity(), videoFragment);
                }
            }
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_fragment_video_list"), container, false);
        if (this.user != null) {
            WebPageHelper.setHeaderTitle(rootView, this.user.username);
        } else {
            WebPageHelper.hideHeader(rootView);
        }
        this.gridView = (PullToRefreshGridView) rootView.findViewById(MediaUtils.getResourceId("id", "list"));
        this.signInHeader = inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_header_signin"), null, false);
        this.profileHeader = (ProfileInfoHeader) inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_header_profile_details"), null, false);
        loadVideos();
        setupGrid();
        setupSignInHeader();
        bindProfileHeader();
        return rootView;
    }

    /**
     * Registers for auth changes. This is paired with the removal in `onDestroy()`, so the
     * listener lives as long as the fragment rather than its view.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Norratia.getAuthCenter().addAuthListener(this);
    }

    @Override
    public final void onUserError(StatusModel status) {
        if (StatusModel.ERROR_INVALID_USER_TOKEN.equals(status)) {
            ShareTargets.getNorratiaTarget().logout();
        }
        this.gridView.removeHeaderView(this.signInHeader);
        this.gridView.removeHeaderView(this.profileHeader);
        this.gridView.removeHeaderView(this.headerError);
        // Re-enables pull-to-refresh so the user can retry after `onRefresh` disabled it.
        this.gridView.setRefreshable(true);
        this.headerError = new TextView(getActivity());
        this.headerError.setLayoutParams(new AbsListView.LayoutParams(-1, -2, 17));
        this.headerError.setPadding(MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils.getDimenResource("norratiaWatchPadding"));
        this.headerError.setGravity(Gravity.CENTER);
        this.headerError.setText(MediaUtils.getStringResource("norratiaErrorRetrievingUserInfo"));
        this.headerError.setTextColor(Color.BLACK);
        this.gridView.addHeaderView(this.headerError);
    }

    @Override
    public final void onUserFetched(UserModel user) {
        if (this.user == null && ShareTargets.getNorratiaTarget().isLoggedIn()) {
            ShareTargets.getNorratiaTarget();
            NorratiaShareTarget.saveUser(user);
        }
    }

    @Override
    public final void onVideoDeleted(VideoModel video) {
        if (this.videos.remove(video)) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onDeleteError(VideoModel video, StatusModel status) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new ErrorDialog().setTitle(MediaUtils.getStringResource("norratiaCouldntDeleteVideo")).setMessage(MediaUtils.getStringResource("norratiaCheckInternetConnection")).show(activity.getSupportFragmentManager(), "");
        }
    }

    @Override
    public final void onVideoFeedFailure(VideoFeedTask task, StatusModel status) {
        Norratia.NorratiaLog.debug("Something when wrong when fetching profile video feed.");
        if (status != null) {
            Norratia.NorratiaLog.debug("  code: " + status.status_code);
            Norratia.NorratiaLog.debug("  reason: " + status.status_reason);
        }
        this.endReached = true;
        this.gridView.removeFooterView(this.loadingFooter);
        this.gridView.removeFooterView(this.footerError);
        this.gridView.removeFooterView(this.footerEmpty);
        this.gridView.setRefreshable(true);
        this.footerError = new TextView(getActivity());
        this.footerError.setLayoutParams(new AbsListView.LayoutParams(-1, -2, 17));
        this.footerError.setPadding(MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils.getDimenResource("norratiaWatchPadding"));
        this.footerError.setGravity(Gravity.CENTER);
        this.footerError.setText(MediaUtils.getStringResource("norratiaErrorRetrievingFeed"));
        this.footerError.setTextColor(Color.BLACK);
        this.gridView.addFooterView(this.footerError);
    }

    @Override
    public final void onVideoFeedSuccess(VideoFeedTask task, String next, int count) {
        switch (task.sort) {
            case RECENT:
                this.adapter.notifyDataSetChanged();
                this.gridView.setRefreshable(true);
                this.loading = false;
                // Paging ends when the list holds at least the server's total or no cursor came
                // back. For example, 24 loaded with count 24 ends paging even if a cursor was
                // returned, and the stored cursor is then null.
                if (this.videos.size() >= count || next == null) {
                    next = null;
                    this.endReached = true;
                    this.gridView.removeFooterView(this.loadingFooter);
                }
                this.nextCursor = next;
                this.videoCount = count;
                // The count goes to whichever header is attached for the current mode.
                if (isSignedOutView()) {
                    ((TextView) this.signInHeader.findViewById(MediaUtils.getResourceId("id", "videosCount"))).setText(DisplayFormatter.formatCount(this.videoCount));
                    ((TextView) this.signInHeader.findViewById(MediaUtils.getResourceId("id", "videosText"))).setText(MediaUtils.getQuantityString("norratiaVideosSansCount", this.videoCount, this.videoCount));
                } else {
                    this.profileHeader.setVideosCount(this.videoCount);
                }
                // A zero total adds an empty-state footer, with wording that depends on whether
                // this is the own account or another user. The footer is cleared by `reload()`.
                if (this.videoCount == 0) {
                    this.footerEmpty = new TextView(getActivity());
                    this.footerEmpty.setLayoutParams(new AbsListView.LayoutParams(-1, -2, 17));
                    this.footerEmpty.setPadding(MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils.getDimenResource("norratiaWatchPadding"));
                    this.footerEmpty.setGravity(Gravity.CENTER);
                    this.footerEmpty.setText(MediaUtils.getStringResource(this.user == null ? "norratiaYouHaveNotUploadedVideos" : "norratiaUserNotUploadedVideos"));
                    this.footerEmpty.setTextColor(Color.BLACK);
                    this.gridView.addFooterView(this.footerEmpty);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onVideoPrivacyFailure(VideoPrivacyTask task) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String errorMsg;
            if (task.privacy == VideoPrivacyTask.VideoPrivacy.PRIVATE) {
                errorMsg = MediaUtils.getStringResource("norratiaMakeVideoPrivateError");
            } else {
                errorMsg = MediaUtils.getStringResource("norratiaMakeVideoPublicError");
            }
            new ErrorDialog().setTitle(errorMsg).setMessage(MediaUtils.getStringResource("norratiaCheckInternetConnection")).show(activity.getSupportFragmentManager(), "");
        }
    }

    @Override
    public final void onVideoPrivacySuccess(VideoPrivacyTask task, VideoModel model) {
        boolean wasPrivate = model.user_private;
        model.user_private = task.privacy == VideoPrivacyTask.VideoPrivacy.PRIVATE;
        if (wasPrivate != model.user_private) {
            int first = this.gridView.getFirstVisiblePosition();
            int last = this.gridView.getLastVisiblePosition();
            for (int i = first; i <= last; i++) {
                if (model == this.gridView.getItemAtPosition(i)) {
                    View view = this.gridView.getChildAt(i - first);
                    this.gridView.getAdapter().getView(i, view, this.gridView);
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (this.userTask != null) {
            this.userTask.cancel(true);
        }
        if (this.feedTask != null) {
            this.feedTask.cancel(true);
        }
        this.loading = false;
        // Saved here and applied by `loadVideos()` when the view is rebuilt.
        this.scrollPosition = this.gridView.getScrollY();
    }

    @Override
    public final void onAuthChange(String providerName, boolean isLoggedIn) {
        if (this.user == null && providerName.equals(ShareTargets.getNorratiaTarget().getName())) {
            this.videos.clear();
        }
    }

    @Override
    public final void onRefresh(PullToRefreshGridView view) {
        this.gridView.setRefreshable(false);
        reload();
    }

    @Override
    public final void onUsernameUpdate(String newUsername) {
    }

    /**
     * Clears the list and the end flag, removes every header and footer this fragment may have
     * added, and then repeats the `onCreateView()` build sequence. Because the list is now empty,
     * `loadVideos()` resets the cursor and requests the first page, and `setupGrid()` installs a
     * new adapter and new listeners.
     */
    public final void reload() {
        this.videos.clear();
        this.adapter.notifyDataSetChanged();
        this.endReached = false;
        this.gridView.removeHeaderView(this.signInHeader);
        this.gridView.removeHeaderView(this.profileHeader);
        this.gridView.removeHeaderView(this.headerError);
        this.gridView.removeFooterView(this.loadingFooter);
        this.gridView.removeFooterView(this.footerError);
        this.gridView.removeFooterView(this.footerEmpty);
        loadVideos();
        setupGrid();
        setupSignInHeader();
        bindProfileHeader();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Norratia.getAuthCenter().removeAuthListener(this);
    }
}
