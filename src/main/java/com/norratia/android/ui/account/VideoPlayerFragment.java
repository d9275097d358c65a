/*
 * Plays a list of videos in a MediaPlayer drawn on a surface view. Below the player it shows a
 * pull-to-refresh grid of comments, headed by the current video's title, counts, author, tags and
 * a comment box. onStart creates the MediaPlayer and its StreamingPlayerControl wrapper and starts
 * async preparation; onStop saves the position and releases both. Playback begins only after
 * PlaybackHandler has seen both the prepared event and a ready surface, in either order.
 * Background tasks report back through listener callbacks that change the shared comments and tags
 * lists and the current VideoModel counts, then redraw the header. currentIndex selects the video
 * everywhere, and playNext/playPrevious move it and rebuild the header and comments.
 */
package com.norratia.android.ui.account;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.media.core.activity.BaseActivity;
import app.media.util.MediaUtils;

import com.norratia.android.ActivityTracker;
import com.norratia.android.Norratia;
import com.norratia.android.NorratiaConfig;
import com.norratia.android.media.FontLoader;
import com.norratia.android.server.model.sdk.CommentModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.server.model.sdk.metadata.MetadataFilter;
import com.norratia.android.server.model.sdk.metadata.MetadataType;
import com.norratia.android.share.NorratiaShareTarget;
import com.norratia.android.share.ShareTargets;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.adapter.CommentAdapter;
import com.norratia.android.ui.adapter.HighlightOnTouchListener;
import com.norratia.android.ui.adapter.StreamingPlayerControl;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.dialog.SignInDialog;
import com.norratia.android.ui.helpers.DisplayFormatter;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.CommentsLoadTask;
import com.norratia.android.ui.task.DeleteCommentTask;
import com.norratia.android.ui.task.FollowUserTask;
import com.norratia.android.ui.task.LikeTask;
import com.norratia.android.ui.task.PostCommentTask;
import com.norratia.android.ui.task.TagsLoadTask;
import com.norratia.android.ui.task.ViewCountTask;
import com.norratia.android.ui.views.AspectRatioSurfaceView;
import com.norratia.android.ui.views.FlowLayout;
import com.norratia.android.ui.views.FollowUnfollowButton;
import com.norratia.android.ui.views.LikeUnlikeButton;
import com.norratia.android.ui.views.PullToRefreshGridView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements every MediaPlayer listener that onStart registers, the surface callback, and a
 * listener for each background task it starts, so all results arrive back on this one object.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class VideoPlayerFragment extends BaseReplayFragment implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, PostCommentTask.PostCommentListener, ViewCountTask.ViewCountListener, CommentsLoadTask.CommentsLoadListener,
        DeleteCommentTask.CommentDeleteListener, TagsLoadTask.TagsLoadListener, FollowUserTask.FollowListener, LikeTask.LikeListener, PullToRefreshGridView.PullToRefreshListener {

    /**
     * Created in onCreateView and kept hidden until attachSurface shows it; its aspect ratio
     * follows onVideoSizeChanged.
     */
    private AspectRatioSurfaceView surfaceView;
    /**
     * Exists only between onStart and onStop; onStop sets it to null after releasing it through
     * the wrapper.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Wrapper used for all playback calls. It is null after onStop, which tryStartPlayback checks
     * before starting.
     */
    public StreamingPlayerControl player;
    /**
     * When true, completion plays the next video and the previous/next buttons are wired; when
     * false, only the first video is used.
     */
    private boolean autoAdvance = false;
    /**
     * Index into videos for the title, comments and counts; playNext and playPrevious keep it
     * within 0 to size minus one.
     */
    protected int currentIndex = 0;

    private LinearLayout headerLayout;
    private FrameLayout footerLayout;
    private TextView errorLayout;
    /**
     * Shared with CommentAdapter and handed to CommentsLoadTask, which fills it directly, so any
     * clear or insert must be followed by notifyDataSetChanged.
     */
    private List<CommentModel> comments = new ArrayList<CommentModel>();
    private CommentAdapter commentAdapter;
    /**
     * Guards onScroll against starting a second page load while one is running; onComments and
     * onCommentsFailed clear it.
     */
    private boolean loadingComments = false;
    /**
     * Set once the server reports no more pages; refreshContent resets it so paging can start
     * again.
     */
    private boolean commentsEnded = false;
    /**
     * Paging cursor from the last onComments; null means the first page is next, or no more pages
     * exist once commentsEnded is set.
     */
    private String commentsCursor = null;
    /**
     * Draft comment text saved in onPause and put back by setupHeader, so rebuilding the header
     * does not lose it.
     */
    private String pendingCommentText = null;
    private CommentsLoadTask commentsTask;
    PostCommentTask postCommentTask;
    /**
     * Joins the prepared event and surface events before playback starts; see PlaybackHandler.
     */
    private Handler playbackHandler = new PlaybackHandler(this);

    private TagsLoadTask tagsTask;
    /**
     * String values of the tag metadata; they are requested only while this list is empty.
     */
    private List<String> tags = new ArrayList<String>();

    /**
     * Set by onStop. The next tryStartPlayback then seeks but does not start, and clears the flag.
     */
    private boolean paused = false;

    /**
     * Main container size saved on entering fullscreen; zero means nothing is saved.
     */
    private int savedLayoutWidth = 0, savedLayoutHeight = 0;

    /**
     * Ensures that reaching the end of the list leaves the screen only once.
     */
    private boolean finished = false;

    List<VideoModel> videos = new ArrayList<>();



    /**
     * The list is stored as given, so count changes made here on its VideoModel objects are
     * visible to whoever holds the same list.
     */
    public VideoPlayerFragment(List<VideoModel> videos, boolean autoAdvance) {
        super();
        this.videos = videos;
        this.autoAdvance = autoAdvance;
        currentIndex = 0;
    }

    /**
     * Leaves videos empty, so onCreateView shows the no-video dialog and builds no header.
     */
    public VideoPlayerFragment() {
        currentIndex = 0;
        autoAdvance = false;
    }

    /**
     * Builds the header for videos[currentIndex], wires the comment box and the grid listeners,
     * then adds the header and a new adapter to the grid. headerLayout must already be inflated,
     * and refreshContent removes the old header before calling this again.
     */
    private void setupHeader() {

        gridView = (PullToRefreshGridView) rootView.findViewById(MediaUtils.getResourceId("id", "intermediateBottom"));
        gridView.setVisibility(View.VISIBLE);
        gridView.setPullToRefreshListener(this);
        gridView.initKeyboardTranslator();
        // The grid can be pulled at most half of the overscroll dimension.
        gridView.setMaxPullDistance(MediaUtils.getDimenResource("norratiaRefreshMaxOverscroll") / 2);

        // Counts are filled first so the header shows views, comments and followers before the
        // other fields.
        updateCounts();
        Typeface semiboldTypeface = FontLoader.loadTypeface(FontLoader.FontStyle.REGULAR);
        if (semiboldTypeface != null) {
            TextView titleTextView = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "title"));
            titleTextView.setTypeface(semiboldTypeface);
            TextView authorTextView = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "author"));
            authorTextView.setTypeface(semiboldTypeface);
            TextView commentsTextView = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "comments"));
            commentsTextView.setTypeface(semiboldTypeface);
        }

        // Captured by the listeners below, so the profile click opens the user of the video this
        // header was built for.
        final VideoModel video = videos.get(currentIndex);
        TextView titleTextView = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "title"));
        // Newlines become spaces so a multi-line title stays on one line.
        titleTextView.setText(video.title.replace('\n', ' '));
        TextView uploadTextView = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "uploaded"));
        uploadTextView.setText(DisplayFormatter.formatTimeAgo(video.upload_time));

        // Set description.
        TextView desc = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "description"));
        // The description and tag cloud are shown only when the configured app id equals this
        // fixed value; for any other id both are collapsed.
        if (NorratiaConfig.getAppId() == 382815495l)
        {
            if (video.description != null && !video.description.isEmpty()) {
                desc.setText(video.description);
                desc.setVisibility(View.VISIBLE);
                desc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView text = (TextView) view;
                        // A tap while limited to two lines expands the text fully; any other
                        // max-lines value collapses it to two lines with an ending ellipsis.
                        if (text.getMaxLines() == 2) {
                            text.setMaxLines(Integer.MAX_VALUE);
                            text.setEllipsize(null);
                        } else {
                            text.setMaxLines(2);
                            text.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                });
            } else {
                hideDescription();
            }

            // Tags arrive later through onTagsLoaded. On the first build the list is empty and the
            // cloud stays collapsed; on a rebuild, tags already loaded are drawn again here.
            if (tags.size() > 0) {
                populateTags();
                showTagCloud();
            } else {
                hideTagCloud();
            }

        } else {
            hideDescription();
            hideTagCloud();
        }

        LikeUnlikeButton likeButton = (LikeUnlikeButton) headerLayout.findViewById(MediaUtils.getResourceId("id", "likeUnlike"));
        likeButton.setVideo(video);
        likeButton.setLikeUnlikeTaskListener(this);

        TextView authorTextView = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "author"));
        FollowUnfollowButton followUnfollowButton = (FollowUnfollowButton) headerLayout.findViewById(MediaUtils.getResourceId("id", "followUnfollow"));
        followUnfollowButton.setFollowUnfollowTaskListener(this);
        // With no username the author block is hidden, which also keeps substring(0, 1) away from
        // an empty string.
        if (video.user == null || video.user.username == null || video.user.username.isEmpty()) {
            //hide user-related items
            headerLayout.findViewById(MediaUtils.getResourceId("id", "divider1")).setVisibility(View.GONE);
            headerLayout.findViewById(MediaUtils.getResourceId("id", "author_info_container")).setVisibility(View.GONE);
        } else {
            authorTextView.setText(video.user.username);
            TextView letterTextView = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "profileLetter"));
            // The initial is upper-cased with the English locale, so "ivan" gives "I" whatever the
            // device locale.
            letterTextView.setText(video.user.username.substring(0, 1).toUpperCase(Locale.ENGLISH));
            // Grey is used when the user has no colour, or when Color.parseColor throws on a
            // malformed value.
            int profileColor = Color.parseColor("#bbbbbb");
            if (video.user.profile_color != null) {
                try {
                    profileColor = Color.parseColor(video.user.profile_color);
                } catch (Exception e) {
                    // Leave default color.
                }
            }
            // mutate() gives this view its own drawable state, so the MULTIPLY tint does not
            // change other views that share the same background.
            letterTextView.getBackground().mutate().setColorFilter(profileColor, PorterDuff.Mode.MULTIPLY);
            letterTextView.setTypeface(FontLoader.loadTypeface(FontLoader.FontStyle.SEMIBOLD));
            View infoContainer = headerLayout.findViewById(MediaUtils.getResourceId("id", "author_info_container"));
            infoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileVideosFragment fragment = new ProfileVideosFragment(video.user);
                    WebPageHelper.showFragment(getBaseActivity(), fragment);

                }
            });

            // The container shows the second colour while touched and the first otherwise.
            infoContainer.setOnTouchListener(new HighlightOnTouchListener(Color.parseColor("#ffffff"), Color.parseColor("#eeeeee")));
            followUnfollowButton.setUser(video.user);
        }

        final EditText text = (EditText) headerLayout.findViewById(MediaUtils.getResourceId("id", "addComment"));
        final Button postCommentButton = (Button) headerLayout.findViewById(MediaUtils.getResourceId("id", "postComment"));
        // The post button is shown only while the box holds at least one character.
        text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                postCommentButton.setVisibility(text.getEditableText().toString().length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Restores the draft saved by onPause and shows the button, because setText alone may run
        // before the watcher's visibility logic matters.
        if (pendingCommentText != null && !pendingCommentText.isEmpty()) {
            text.setText(pendingCommentText);
            postCommentButton.setVisibility(View.VISIBLE);
        }

        postCommentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Signed-in users post; others get a sign-in dialog. The button stays disabled
                // until onPostComment or onPostCommentFailed enables it again, and any earlier
                // post task is cancelled first.
                if (ShareTargets.getNorratiaTarget().isLoggedIn()) {
                    String videoId = videos.get(currentIndex).video_id;
                    String commentText = text.getEditableText().toString();
                    postCommentButton.setEnabled(false);

                    if (postCommentTask != null) {
                        postCommentTask.cancel(true);
                    }
                    postCommentTask = new PostCommentTask(VideoPlayerFragment.this, videoId, NorratiaShareTarget.getSavedUser(), commentText);
                    postCommentTask.execute();
                } else {
                    NorratiaActivity activity = (NorratiaActivity) getBaseActivity();
                    SignInDialog dialog = new SignInDialog(activity, MediaUtils.getStringResource("norratiaMustSignInToComment"));
                    dialog.show(activity.getSupportFragmentManager(), null);
                }
            }
        });

        gridView.addHeaderView(headerLayout);

        commentAdapter = new CommentAdapter(getBaseActivity(), comments, this);
        gridView.setAdapter(commentAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // In a grid each header row takes one position per column. With one header and 2
                // columns, position 5 maps to comment 3. A null result is ignored.
                CommentModel comment = commentAdapter.getComment(position - gridView.getHeaderViewCount() * gridView.getNumColumns());
                if (comment == null) {
                    return;
                }
                UserModel user = comment.user;
                ProfileVideosFragment fragment = new ProfileVideosFragment(user);
                WebPageHelper.showFragment(getBaseActivity(), fragment);

            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the same position mapping. Non-blank comment text is copied to the
                // clipboard, and returning true consumes the long press so the item click does not
                // also fire.
                CommentModel comment = commentAdapter.getComment(i - gridView.getHeaderViewCount() * gridView.getNumColumns());
                if (comment != null) {
                    ClipboardManager clipboard = (ClipboardManager) getBaseActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (comment.text != null && comment.text.trim() != null && !comment.text.trim().isEmpty()) {
                        ClipData clip
                                = ClipData.newPlainText("Comment Copied", comment.text);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getBaseActivity().getApplicationContext(), MediaUtils.getStringResource("norratiaCopyToClipboard"), Toast.LENGTH_SHORT).show();
                    }

                }
                return true;
            }
        });


        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Load the next page of comments once the end of the list is visible.
                if (!loadingComments && firstVisibleItem + visibleItemCount == totalItemCount && !commentsEnded) {
                    loadingComments = true;
                    if (commentsTask != null) {
                        commentsTask.cancel(true);
                    }
                    commentsTask = new CommentsLoadTask(comments, VideoPlayerFragment.this, videos.get(currentIndex).video_id, commentsCursor);
                    commentsTask.execute();
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }

    /**
     * Collapses the description by zeroing its height and vertical margins and clearing its text,
     * rather than changing its visibility.
     */
    private void hideDescription() {
        TextView desc = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "description"));
        desc.setText(null);
        RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) desc.getLayoutParams();
        descParams.height = 0;
        descParams.topMargin = 0;
        descParams.bottomMargin = 0;
        desc.setLayoutParams(descParams);
    }

    /**
     * Empties the tag cloud and collapses it the same way as the description.
     */
    private void hideTagCloud() {
        FlowLayout tagCloud = (FlowLayout) headerLayout.findViewById(MediaUtils.getResourceId("id", "tagCloud"));
        tagCloud.removeAllViews();
        RelativeLayout.LayoutParams tagsParams = (RelativeLayout.LayoutParams) tagCloud.getLayoutParams();
        tagsParams.height = 0;
        tagsParams.topMargin = 0;
        tagsParams.bottomMargin = 0;
        tagCloud.setLayoutParams(tagsParams);
    }

    /**
     * Reverses hideTagCloud: wrap-content height with 6dp margins above and below.
     */
    private void showTagCloud() {
        FlowLayout tagCloud = (FlowLayout) headerLayout.findViewById(MediaUtils.getResourceId("id", "tagCloud"));
        RelativeLayout.LayoutParams tagsParams = (RelativeLayout.LayoutParams) tagCloud.getLayoutParams();
        tagsParams.height = LayoutParams.WRAP_CONTENT;
        tagsParams.topMargin = MediaUtils.dpToPx(6, getBaseActivity());
        tagsParams.bottomMargin = MediaUtils.dpToPx(6, getBaseActivity());
        tagCloud.setLayoutParams(tagsParams);
    }

    /**
     * Rebuilds the cloud from tags with one ToggleButton per tag. The on, off and plain texts are
     * the same, so toggling never changes the label.
     */
    private void populateTags() {
        FlowLayout tagCloud = (FlowLayout) headerLayout.findViewById(MediaUtils.getResourceId("id", "tagCloud"));
        tagCloud.removeAllViews();
        for (String tag : tags) {
            LayoutInflater inflater = (LayoutInflater) getBaseActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ToggleButton tagButton = (ToggleButton) inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_view_tag"), tagCloud, false);
            tagButton.setLayoutParams(tagCloud.generateDefaultLayoutParams());
            tagButton.setText(tag);
            tagButton.setTextOn(tag);
            tagButton.setTextOff(tag);
            tagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tagCloud.addView(tagButton);
        }
    }

    /**
     * Reads every count from the current VideoModel, so callbacks change the model first and then
     * call this. Followers are written only when the video has a user; otherwise that view keeps
     * its previous text.
     */
    private void updateCounts() {
        VideoModel video = videos.get(currentIndex);
        TextView viewsTextView = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "views"));
        viewsTextView.setText("  " + DisplayFormatter.formatCount(video.view_count));
        String commentsCountFormatted = DisplayFormatter.formatCount(video.comment_count);
        TextView countTextView = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "commentsCount"));
        countTextView.setText(" \u00b7 " + commentsCountFormatted);
        TextView commentsTextView = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "comments"));
        commentsTextView.setText("  " + commentsCountFormatted);
        TextView followersTextView = (TextView) headerLayout.findViewById(MediaUtils.getResourceId("id", "followersCount"));
        if (video.user != null) {
            // The follower count is passed both as the plural quantity and as the format argument.
            followersTextView.setText(MediaUtils.getQuantityString("norratiaFollowers", video.user.followers_count, video.user.followers_count));
        }
    }

    /**
     * Removes any old footer first, so at most one spinner is shown. With no comments it adds a
     * loading footer and fetches the first page from a null cursor. With comments already present
     * it adds a spinner only if more pages remain, and allows refreshing again.
     */
    private void loadComments() {
        gridView.removeFooterView(footerLayout);
        VideoModel video = videos.get(currentIndex);
        if (comments.size() == 0) {
            footerLayout = new FrameLayout(getBaseActivity());
            footerLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            footerLayout.setPadding(0, MediaUtils.getDimenResource("norratiaWatchPadding"), 0, MediaUtils.getDimenResource("norratiaWatchPadding"));
            WebPageHelper.showLoading(footerLayout);
            gridView.addFooterView(footerLayout);
            comments.clear();
            loadingComments = true;

            if (commentsTask != null) {
                commentsTask.cancel(true);
            }
            commentsCursor = null;
            commentsTask = new CommentsLoadTask(comments, VideoPlayerFragment.this, video.video_id, commentsCursor);
            commentsTask.execute();
        } else {
            if (commentsCursor != null) {
                footerLayout = new FrameLayout(getBaseActivity());
                footerLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                footerLayout.setPadding(0, MediaUtils.getDimenResource("norratiaWatchPadding"), 0, MediaUtils.getDimenResource("norratiaWatchPadding"));
                WebPageHelper.showLoading(footerLayout);
                gridView.addFooterView(footerLayout);
            }

            gridView.setRefreshable(true);
            this.commentAdapter.notifyDataSetChanged();
        }

        // Tags are requested only for the configured app and only while none are loaded; an
        // earlier tags task is cancelled first.
        if (NorratiaConfig.getAppId() == 382815495l && tags.size() == 0) {
            if (tagsTask != null) {
                tagsTask.cancel(true);
            }
            tagsTask = new TagsLoadTask(this, video.video_id, "tags");
            tagsTask.execute();
        }
    }

    /**
     * Order matters here. The list is cleared and the adapter notified before the views are
     * removed. setupHeader then re-adds the header with a new adapter, and loadComments finds the
     * list empty and fetches the first page.
     */
    private void refreshContent() {
        comments.clear();
        this.commentAdapter.notifyDataSetChanged();
        commentsEnded = false;
        gridView.removeHeaderView(headerLayout);
        gridView.removeFooterView(footerLayout);
        gridView.removeFooterView(errorLayout);
        setupHeader();
        loadComments();
    }


    /**
     * Resets the wrapper, sets the current video's source and prepares asynchronously. onPrepared
     * then reaches tryStartPlayback through the handler. A missing URL is thrown as IOException so
     * it shares the error dialog, and an IllegalStateException closes the screen. The header and
     * comments are rebuilt in every case.
     */
    private void playCurrentVideo() {
        try {
            playbackControl.removeHandlerMessages();
            player.reset();
            WebPageHelper.showLoading(playerContainer);

            if (videos.get(currentIndex).mp4_video_url != null) {
                player.setDataSource(videos.get(currentIndex).mp4_video_url);
            } else {
                throw new IOException();
            }
            player.prepareAsync();
            // For example, index 1 in a list of 3 gives "Title - 2/3".
            playbackControl.setVideoTitle(videos.get(currentIndex).title + " - " + (currentIndex + 1) + "/" + videos.size());
        } catch (IOException e) {
            e.printStackTrace();
            ErrorDialog dialog = new ErrorDialog();
            dialog.setMessage(MediaUtils.getStringResource("norratiaNoVideoAvailable"));
            dialog.show(getBaseActivity().getSupportFragmentManager(), null);
        } catch (IllegalStateException e) {
            getBaseActivity().onBackPressed();
        }
        refreshContent();
    }

    /**
     * Advances while a next video exists. Otherwise it leaves the screen once: with 3 videos at
     * index 2, a first call goes back and later calls do nothing.
     */
    public final synchronized void playNext() {
        if (currentIndex < videos.size() - 1) {
            currentIndex++;
            playCurrentVideo();
        } else if (!finished) {
            finished = true;
            getBaseActivity().onBackPressed();
        }
    }

    /**
     * Does nothing at index 0.
     */
    public final synchronized void playPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
            playCurrentVideo();
        }
    }

    /**
     * Shows the view and sets the surface again. Errors are ignored here because tryStartPlayback
     * has already tried and logged the same call.
     */
    public final void attachSurface() {
        surfaceView.show();
        try {
            this.mediaPlayer.setSurface(surfaceView.getHolder().getSurface());
        } catch (Throwable e) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Surface events only post messages, so PlaybackHandler alone tracks whether the surface
        // is ready.
        playbackHandler.sendEmptyMessage(PlaybackHandler.SURFACE_CREATED);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        playbackHandler.sendEmptyMessage(PlaybackHandler.SURFACE_DESTROYED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // playerContainer and playbackControl are used right after this call, so they must be set
        // once the superclass call returns.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);


        surfaceView = new AspectRatioSurfaceView(getBaseActivity());
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playerContainer.addView(surfaceView);
        surfaceView.getHolder().addCallback(this);
        // Stays hidden until attachSurface shows it at playback start.
        surfaceView.hide();

        // With no videos the method returns before inflating the header, so headerLayout stays
        // null; onPause checks for that, and onStart also returns early.
        if (videos.size() == 0) {
            ErrorDialog dialog = new ErrorDialog();
            dialog.setMessage(MediaUtils.getStringResource("norratiaNoVideoAvailable"));
            dialog.show(getBaseActivity().getSupportFragmentManager(), "");
            return rootView;
        }

        headerLayout = (LinearLayout) inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_header_intermediate"), null, false);

        // Auto-advance mode wires previous, next and done. Otherwise only done is wired and the
        // index is forced to 0.
        if (autoAdvance) {
            playbackControl.setListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPrevious();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playNext();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NorratiaActivity) getBaseActivity()).setResult(Norratia.RESULT_OK, getBaseActivity().getIntent());
                    getBaseActivity().onBackPressed();
                }
            });
        } else {
            currentIndex = 0;
            playbackControl.setListeners(null, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NorratiaActivity) getBaseActivity()).setResult(Norratia.RESULT_OK, getBaseActivity().getIntent());
                    getBaseActivity().onBackPressed();
                }
            });
        }
        // Auto-advance titles carry the position, such as "Title - 1/4"; single mode shows only
        // the first video's title.
        String titleText = autoAdvance ? videos.get(currentIndex).title + " - " + (currentIndex + 1) + "/" + videos.size() : videos.get(0).title;
        playbackControl.setVideoTitle(titleText);
        // The title is shown only in fullscreen; setFullscreenMode switches it on and off.
        playbackControl.setIncludeTitle(false);

        setupHeader();
        loadComments();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaves fullscreen first, so the saved container size is put back before the screen is
        // paused.
        if (playbackControl.isFullscreen()) {
            setFullscreenMode(false);
        }

        // Running comment, post and tags tasks are cancelled while the screen is paused.
        if (commentsTask != null) {
            commentsTask.cancel(true);
        }
        if (postCommentTask != null) {
            postCommentTask.cancel(true);
        }
        if (tagsTask != null) {
            tagsTask.cancel(true);
        }
        // Removing the callback keeps surface events away from the handler while paused; onResume
        // adds it back.
        if (surfaceView != null && surfaceView.getHolder() != null) {
            surfaceView.getHolder().removeCallback(this);
        }

        if (headerLayout != null) {
            // Saves the draft so setupHeader can restore it later.
            pendingCommentText = ((EditText) headerLayout.findViewById(MediaUtils.getResourceId("id", "addComment"))).getEditableText().toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the surface is already gone by the time the callback is re-added, it is marked not
        // ready, so playback waits for the next surfaceCreated.
        if (surfaceView != null && surfaceView.getHolder() != null) {
            surfaceView.getHolder().addCallback(this);
            if (surfaceView.getHolder().getSurface() == null || !surfaceView.getHolder().getSurface().isValid()) {
                playbackHandler.sendEmptyMessage(PlaybackHandler.SURFACE_DESTROYED);
            }
        }
    }

    /**
     * Passes the buffered percent to the wrapper and redraws the progress. The controls are shown
     * while playback is stopped and buffering is below 100.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int i) {
        player.setBufferPercentage(i);
        playbackControl.setProgress();
        if (!player.isPlaying() && i < 100) {
            playbackControl.show();
        }
    }

    /**
     * In auto-advance mode this moves to the next video, or leaves at the end of the list.
     * Otherwise it resets the play button, shows the controls and exits fullscreen.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        player.onCompletion();
        if (autoAdvance) {
            playNext();
        } else {
            playbackControl.updatePausePlay();
            playbackControl.show();
            if (playbackControl.isFullscreen()) {
                playbackControl.doToggleFullscreen();
                setFullscreenMode(false);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The wrapper's result is returned; per MediaPlayer, returning false makes it call
        // onCompletion afterwards.
        return player.onError(what);
    }

    /**
     * Shows or hides the spinner on buffering start and end. The first int is the info code, and
     * the method always returns false.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int location, int info) {
        boolean isInfo = false;
        switch (location) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                WebPageHelper.showLoading(playerContainer);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                WebPageHelper.hideLoading(playerContainer);
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                break;
        }
        return isInfo;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The spinner is hidden and the wrapper is told before the handler is signalled, so
        // tryStartPlayback sees a prepared wrapper.
        WebPageHelper.hideLoading(playerContainer);
        player.onPrepared();
        playbackHandler.sendEmptyMessage(PlaybackHandler.ON_PREPARED);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        player.onSeekComplete();
        playbackControl.setProgress();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        surfaceView.setAspectRatio(width, height);
    }

    /**
     * Starts playback only once both prepared and surfaceReady are true, whichever message arrives
     * last. It holds the fragment through a weak reference, so pending messages do not keep the
     * fragment alive.
     */
    static final class PlaybackHandler extends Handler {

        public static final int ON_PREPARED = 1;
        public static final int SURFACE_CREATED = 2;
        public static final int SURFACE_DESTROYED = 3;
        /**
         * ON_STOP clears only prepared, so after onStop playback waits for a new prepare even if
         * the surface is still ready.
         */
        public static final int ON_STOP = 4;
        private final WeakReference<VideoPlayerFragment> ref;
        private boolean prepared = false;
        private boolean surfaceReady = false;

        PlaybackHandler(VideoPlayerFragment videoPlayerFragment) {
            ref = new WeakReference<VideoPlayerFragment>(videoPlayerFragment);
        }


        /**
         * Order: set the surface, seek to any saved position and zero it, start unless paused,
         * show the surface and controls, then count a view. For example, after onStop saved 42000
         * ms, this seeks to 42000 but does not start, since paused is set.
         */
        private void tryStartPlayback() {
            VideoPlayerFragment fragment = ref.get();
            if (prepared && surfaceReady && fragment.player != null && fragment.surfaceView.getHolder().getSurface() != null) {
                try {
                    fragment.mediaPlayer.setSurface(fragment.surfaceView.getHolder().getSurface());
                } catch (Throwable e) {
                    Norratia.NorratiaLog.error("Couldn't set the MediaPlayer surface, audio playback only, for now.");
                }
                if (fragment.savedPosition > 0) {
                    fragment.player.seekTo(fragment.savedPosition);
                    fragment.savedPosition = 0;
                }
                if (!fragment.paused) {
                    fragment.player.start();
                }

                fragment.attachSurface();
                fragment.paused = false;
                fragment.playbackControl.show();

                // One view-count request per successful start; onViewCount then increments the
                // local count.
                new ViewCountTask(fragment).execute(new String[] {fragment.videos.get(fragment.currentIndex).video_id});
                ActivityTracker.track(4);

            }
        }

        @Override
        public void handleMessage(Message msg) {
            Norratia.NorratiaLog.debug("handleMessage with msg.what: " + msg.what);
            switch (msg.what) {
                // A message of 0 clears both flags; no named constant posts it in this class.
                case 0:
                    prepared = false;
                    surfaceReady = false;
                    break;
                case ON_PREPARED:
                    prepared = true;
                    tryStartPlayback();
                    break;
                case SURFACE_CREATED:
                    surfaceReady = true;
                    tryStartPlayback();
                    break;
                case SURFACE_DESTROYED:
                    surfaceReady = false;
                    break;
                case ON_STOP:
                    prepared = false;
                    break;
                // Unknown message codes are ignored.
                default:
                    return;
            }
        }

    }

    /**
     * New comments go to the top and are marked deletable. The comment count rises by one, the box
     * is cleared, the keyboard is hidden, and the post button is enabled again.
     */
    @Override
    public void onPostComment(CommentModel comment) {
        comments.add(0, comment);
        this.commentAdapter.deletableIds.add(comment.id);
        this.commentAdapter.notifyDataSetChanged();
        videos.get(currentIndex).comment_count++;
        updateCounts();
        EditText text = (EditText) headerLayout.findViewById(MediaUtils.getResourceId("id", "addComment"));
        text.clearFocus();
        text.setText(null);
        InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
        headerLayout.findViewById(MediaUtils.getResourceId("id", "postComment")).setEnabled(true);
    }

    @Override
    public void onPostCommentFailed(StatusModel status) {
        BaseActivity activity = this.getBaseActivity();
        if (activity != null) {
            // A not-authorized status leads to sign-in. Any other failure, including a null
            // status, shows a connection error.
            if (status != null && StatusModel.ERROR_CODE_USER_NOT_AUTHORIZED.equals(status)) {
                NorratiaActivity norratiaActivity = (NorratiaActivity) activity;
                SignInDialog dialog = new SignInDialog(norratiaActivity, MediaUtils.getStringResource("norratiaMustSignInToComment"));
                dialog.show(activity.getSupportFragmentManager(), null);
            } else {
                ErrorDialog dialog = new ErrorDialog();
                dialog.setMessage(MediaUtils.getStringResource("norratiaErrorComment"));
                dialog.setDetail(MediaUtils.getStringResource("norratiaCheckInternetConnection"));
                dialog.show(activity.getSupportFragmentManager(), null);
            }
            // The button is enabled again only when an activity is still attached.
            headerLayout.findViewById(MediaUtils.getResourceId("id", "postComment")).setEnabled(true);
        }
    }

    @Override
    public void onViewCount() {
        // The local view count rises by one after the server accepts the view.
        videos.get(currentIndex).view_count++;
        updateCounts();
    }

    @Override
    public void onCommentDelete(CommentModel comment) {
        // The comment is removed from the list and the deletable set, and the count drops by one.
        comments.remove(comment);
        this.commentAdapter.deletableIds.remove(comment.id);
        this.commentAdapter.notifyDataSetChanged();
        videos.get(currentIndex).comment_count--;
        updateCounts();
    }

    @Override
    public void onCommentDeleteFailed() {
        BaseActivity activity = this.getBaseActivity();
        if (activity != null) {
            ErrorDialog dialog = new ErrorDialog();
            dialog.setMessage(MediaUtils.getStringResource("norratiaCouldntDeleteComment"));
            dialog.setDetail(MediaUtils.getStringResource("norratiaCheckInternetConnection"));
            dialog.show(activity.getSupportFragmentManager(), "");
        }
    }

    /**
     * The task has already appended the page to the shared list. The comments end when the list
     * reaches the total or no cursor comes back. For example, 40 loaded with a count of 40 marks
     * them ended, drops the spinner and clears the cursor.
     */
    @Override
    public void onComments(String commentsCursor, int commentsCount) {
        this.commentAdapter.notifyDataSetChanged();
        gridView.setRefreshable(true);
        loadingComments = false;
        this.commentsCursor = commentsCursor;
        if (this.comments.size() >= commentsCount || commentsCursor == null) {
            this.commentsEnded = true;
            gridView.removeFooterView(footerLayout);
            this.commentsCursor = null;
        }
        // Any error footer from an earlier failure is removed once a page loads.
        gridView.removeFooterView(errorLayout);
    }

    @Override
    public void onCommentsFailed() {
        gridView.setRefreshable(true);
        loadingComments = false;
        gridView.removeFooterView(footerLayout);
        gridView.removeFooterView(errorLayout);
        errorLayout = new TextView(getBaseActivity());
        errorLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorLayout.setPadding(MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils.getDimenResource("norratiaWatchPadding"),
                MediaUtils.getDimenResource("norratiaWatchPadding"), MediaUtils.getDimenResource("norratiaWatchPadding"));
        errorLayout.setGravity(Gravity.CENTER);
        errorLayout.setText(MediaUtils.getStringResource("norratiaErrorRetrievingComments"));
        errorLayout.setTextColor(Color.BLACK);
        gridView.addFooterView(errorLayout);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new MediaPlayer is built on each start because onStop releases the previous one;
        // listeners are registered before the source is set.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        player = new StreamingPlayerControl(mediaPlayer);
        playbackControl.setMediaPlayer(player);
        playbackControl.setEnabled(true);

        // With no videos the player exists but has no source.
        if (videos.size() == 0) {
            return;
        }

        try {
            WebPageHelper.showLoading(playerContainer);
            // A missing URL follows the same IOException path as unreadable data.
            if (videos.get(currentIndex).mp4_video_url != null) {
                player.setDataSource(videos.get(currentIndex).mp4_video_url);
            } else {
                throw new IOException();
            }
            player.prepareAsync();
        } catch (IllegalStateException e) {
            Norratia.NorratiaLog.error("Media player source could not be set.");
            e.printStackTrace();
        } catch (IOException e) {
            Norratia.NorratiaLog.error("Video data could not be read.");
            e.printStackTrace();
            ErrorDialog dialog = new ErrorDialog();
            dialog.setMessage(MediaUtils.getStringResource("norratiaNoVideoAvailable"));
            dialog.show(getBaseActivity().getSupportFragmentManager(), null);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playbackControl != null) {
            playbackControl.removeHandlerMessages();
        }

        if (player != null) {
            savedPosition = player.getCurrentPosition();
            player.reset();
            player.release();
            player = null;

            if (mediaPlayer != null) {
                mediaPlayer.setOnBufferingUpdateListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnInfoListener(null);
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.setOnVideoSizeChangedListener(null);
            }

            mediaPlayer = null;
            playbackHandler.sendEmptyMessage(PlaybackHandler.ON_STOP);
        }

        // surfaceView is created in onCreateView before the empty-list check, so it exists
        // whenever the view was built.
        surfaceView.hide();

        // Makes the next start after this stop seek without starting playback.
        paused = true;
    }

    /**
     * Fullscreen hides the comments, shows the title, and fills the screen with the player and
     * main container, saving the container's size. Leaving fullscreen gives the player height 0
     * with weight 3 and restores the saved size.
     */
    @Override
    protected void setFullscreenMode(final boolean fullscreen) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        View mainContainer = ((NorratiaActivity) getBaseActivity()).findViewById(MediaUtils.getResourceId("id", "norratia_main"));
        ViewGroup.LayoutParams containerParams = mainContainer.getLayoutParams();


        if (fullscreen) {
            gridView.setVisibility(View.GONE);
            this.playbackControl.setIncludeTitle(true);
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;

            this.savedLayoutWidth = containerParams.width;
            this.savedLayoutHeight = containerParams.height;
            containerParams.width = LayoutParams.MATCH_PARENT;
            containerParams.height = LayoutParams.MATCH_PARENT;
        } else {
            gridView.setVisibility(View.VISIBLE);
            this.playbackControl.setIncludeTitle(false);
            params.width = LayoutParams.MATCH_PARENT;
            params.height = 0;
            params.weight = 3f;
            // MATCH_PARENT and WRAP_CONTENT are negative, so they count as saved. A saved
            // dimension of 0 skips the restore.
            if (savedLayoutWidth != 0 && savedLayoutHeight != 0) {
                containerParams.width = this.savedLayoutWidth;
                containerParams.height = this.savedLayoutHeight;
                this.savedLayoutWidth = 0;
                this.savedLayoutHeight = 0;
            }

        }

        mainContainer.setLayoutParams(containerParams);
        playerContainer.setLayoutParams(params);
    }

    @Override
    public void onLikeFailure(LikeTask task) {
        BaseActivity activity = this.getBaseActivity();
        if (activity != null) {
            // The message depends on whether the failed task was liking or unliking.
            String messageKey = task.getAction() == LikeTask.LikeAction.LIKE ? "norratiaErrorLike" : "norratiaErrorUnlike";
            String message = MediaUtils.getStringResource(messageKey);

            ErrorDialog dialog = new ErrorDialog();
            dialog.setMessage(message);
            dialog.setDetail(MediaUtils.getStringResource("norratiaCheckInternetConnection"));
            dialog.show(activity.getSupportFragmentManager(), "");
        }
    }

    @Override
    public void onLikeSuccess() {
        updateCounts();
    }

    /**
     * Only STRING-typed filters become tags. For a non-empty filter list the cloud is shown and
     * rebuilt from those tags.
     */
    @Override
    public void onTagsLoaded(List<MetadataFilter> filters) {
        tags.clear();
        if (filters != null && filters.size() > 0) {
            FlowLayout tagCloud = (FlowLayout) headerLayout.findViewById(MediaUtils.getResourceId("id", "tagCloud"));
            tagCloud.removeAllViews();
            for (MetadataFilter filter : filters) {
                if (filter.type == MetadataType.STRING) {
                    tags.add((String) filter.value);
                }
            }
            showTagCloud();
            populateTags();
        } else {
            hideTagCloud();
        }
    }

    @Override
    public void onTagsFailed(StatusModel status) {
        Norratia.NorratiaLog.debug("Something went wrong when trying to fetch the video tags.");
        // Code and reason are logged when a status is present; the cloud is collapsed either way.
        if (status != null) {
            Norratia.NorratiaLog.debug("  code: " + status.status_code);
            Norratia.NorratiaLog.debug("  reason: " + status.status_reason);
        }
        tags.clear();
        hideTagCloud();
    }

    @Override
    public void onFollowUnfollowFailure(FollowUserTask task, StatusModel status) {
        BaseActivity activity = this.getBaseActivity();
        if (activity != null) {
            // The message depends on whether the failed task was following or unfollowing.
            String messageKey = task.getAction() == FollowUserTask.FollowAction.FOLLOW ? "norratiaErrorFollow" : "norratiaErrorUnfollow";
            String message = MediaUtils.getStringResource(messageKey);

            ErrorDialog dialog = new ErrorDialog();
            dialog.setMessage(message);
            dialog.setDetail(MediaUtils.getStringResource("norratiaCheckInternetConnection"));
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

    /**
     * The count changes only when the follow flag disagrees with the action. Following a user with
     * 10 followers gives 11 and sets the flag; a second FOLLOW success leaves 11.
     */
    @Override
    public void onFollowUnfollowSuccess(FollowUserTask task) {
        UserModel user = task.getUser();
        if (user != null) {
            switch (task.getAction()) {
                case FOLLOW:
                    if (!user.is_user_following) {
                        user.followers_count++;
                        user.is_user_following = true;
                    }
                    break;
                case UNFOLLOW:
                    if (user.is_user_following) {
                        user.followers_count--;
                        user.is_user_following = false;
                    }
                    break;
                default:
                    break;
            }
            updateCounts();
        }
    }

    /**
     * Further pulls are disabled until onComments or onCommentsFailed allows refreshing again.
     */
    @Override
    public void onRefresh(PullToRefreshGridView gridView) {
        this.gridView.setRefreshable(false);
        refreshContent();
    }

    public void reload() {
        // No needed for this page
    }

}
