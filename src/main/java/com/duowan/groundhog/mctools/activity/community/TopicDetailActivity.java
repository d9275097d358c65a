/*
 * Shows one community post and its replies in a pull-to-refresh list, with moderation, follow,
 * collect, share, edit, delete, reward and go-to-page actions around it. The list data lives in
 * items, where a Post header sits at index 0 only while page 1 is loaded and every PostReply
 * carries the page number it came from in its index field. All fetching goes through loadPage,
 * whose mode constant decides whether a page is appended, prepended, swapped in or refreshed in
 * place, and handlePostResponse merges the result, fills pageCache and updates the page indicator.
 * Permission flags filled by loadOperationRoles and the follow state from loadUserRelation are
 * read by the adapter on every notifyDataSetChanged. The read position is written to shared
 * preferences in onPause and onDestroy and restored on the next open of the same post.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.common.GestureBackBaseActivity;
import com.duowan.groundhog.mctools.activity.dialog.ForbidDialog;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.reward.RewardDialog;
import com.duowan.groundhog.mctools.activity.reward.RewardRankActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.activity.web.ViewAnimationHelper;
import com.duowan.groundhog.mctools.activity.web.WebBigImageActivity;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.felipecsl.gifimageview.library.GifImageView;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.util.RateLimiter;
import com.selbezo.app.widget.numberpicker.NumberPicker;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ImageUrl;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.entity.Page;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.entity.UserRelativeResult;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.community.ForumOperationList;
import com.selbezo.model.entity.community.ForumOperationRole;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.entity.community.PostCanComment;
import com.selbezo.model.entity.community.PostDetail;
import com.selbezo.model.entity.community.PostRefResource;
import com.selbezo.model.entity.community.PostReply;
import com.selbezo.model.entity.community.PostType;
import com.selbezo.model.entity.community.RefResourceList;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.reward.CanBeRewardResult;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself in initViews as the click listener for the menu and bottom bar, as the list's
 * scroll listener, and as the refresh and load-more listener of the pull-to-refresh list. The
 * overrides checkTouchInside and releaseVelocityTracker come from those two list interfaces and
 * decide which page to load next.
 */
public class TopicDetailActivity extends GestureBackBaseActivity implements OnClickListener, OnScrollListener,
        PullToRefreshBase.OnRefreshListener, PullToRefreshListView.ListLoadMoreListener {
    /**
     * Follow-up action for loadPostDetail once the post arrives. NONE only refreshes post state,
     * SHARE opens the share screen, and EDIT opens the editor, waiting for loadReferenceResources
     * first when the post carries referenced resources.
     */
    private static enum Operation {NONE, SHARE, EDIT}

    ;

    /**
     * Request codes checked in onActivityResult: REQUEST_REPLY comes back from the reply editor
     * and REQUEST_CHANGE_POST from the post editor.
     */
    private static final int REQUEST_CHANGE_POST = 1;
    private static final int REQUEST_REPLY = 0;
    /**
     * Merge modes for loadPage and handlePostResponse. BEGIN prepends an earlier page when
     * scrolling up, and END appends the next page. RELOAD replaces the list with one page and
     * jumps to its top, and REFRESH does the same and also empties pageCache. ROLLBACK refetches a
     * page and swaps its rows in place to pick up new replies, and POST_COMMENT_RELOAD refetches
     * page 1 and scrolls to the reply just posted. Only END, BEGIN and RELOAD may be served from
     * pageCache.
     */
    private static final int MODE_REFRESH_BEGIN = 0;
    private static final int MODE_REFRESH_END = 1;
    private static final int MODE_REFRESH_RELOAD = 2;
    private static final int MODE_REFRESH_REFRESH = 3;
    private static final int MODE_REFRESH_ROLLBACK = 4;
    private static final int MODE_REFRESH_POST_COMMENT_RELOAD = 5;
    /**
     * Overlay window for the go-to-page picker. Both fields are created lazily on the first
     * showGotoPageDialog call; the view is attached to the window manager once and afterwards only
     * shown and hidden.
     */
    protected WindowManager windowManager;
    View gotoPageView;
    PullToRefreshListView listView;
    PullToRefreshListView.MyListView listContent;
    DisplayMetrics displayMetrics;
    /**
     * True while a getPostCanComment check is in flight, so repeated taps on reply buttons start
     * at most one check. Both callbacks clear it unless the activity is finishing.
     */
    boolean replying;
    /**
     * Paging metadata from the latest response. It is null until the first page arrives, and
     * loadPage uses its page count to drop requests for pages past the end.
     */
    private Page page;
    /**
     * Rows bound by the adapter, in display order. A Post can only be at index 0. Every PostReply
     * has index set to the page it was loaded from, and the page indicator, the prepend and append
     * logic and the ROLLBACK swap all rely on that.
     */
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Loaded pages keyed by page number, holding the rows exactly as handlePostResponse built
     * them, with the header included for page 1. The last page is never stored. REFRESH, the sort
     * toggle and the author filter toggle empty it, and deleting a reply also removes it from its
     * cached page so a later cache hit does not bring it back.
     */
    SparseArray<ArrayList<Object>> pageCache = new SparseArray<ArrayList<Object>>();
    /**
     * Set only when a BEGIN load starts, and cleared when it completes, fails or finds no network.
     * autoLoadOnScroll checks it so one upward scroll does not queue several prepends.
     */
    boolean loadingMore;
    private Post post;
    /**
     * Ids of replies just posted with images, added in onActivityResult. The next response
     * containing such a reply rewrites its image URLs to the fixed resource prefix and removes the
     * id, so each reply is rewritten once.
     */
    private ArrayList<Long> pendingImageCommentIds = new ArrayList<Long>();
    /**
     * Id of the reply returned by the editor. POST_COMMENT_RELOAD looks for it in the fresh page 1
     * and scrolls to it; it stays -1 until a reply is posted.
     */
    private long pendingCommentId = -1;
    private long postId;
    /**
     * Which reply a new comment answers: -1 means the post itself, and any other value is the
     * commentId of a reply. Every reply entry point sets it before calling checkAndComment, and
     * startWriteComment forwards it as the commentId extra.
     */
    private long replyCommentId = -1;
    /**
     * Chooses the request in loadPage. While true, the full reply list comes from getPostDetail;
     * while false, getPostDetailByUser limits it to authorId. It starts true, and the view_louzhu
     * button flips it and reloads page 1.
     */
    private boolean louzhuOnly = true;
    /**
     * Sort flag passed to both page requests. It is read from AppPreferences in onCreate and
     * written back whenever the sort menu item flips it. It also decides, in
     * releaseVelocityTracker and loadMoreIfNeeded, whether the last page is refetched with
     * ROLLBACK.
     */
    private boolean descending = true;
    /**
     * User id of the post author, 0 until the post is known. It is set from page-1 responses,
     * loadPostDetail and each bindPostItem. It decides the author tag on replies, delete rights on
     * the post, and the user filter in getPostDetailByUser.
     */
    private long authorId = 0;
    /**
     * Rate limiter with a 1000 ms threshold set in onCreate. The title bar calls scrollToTop only
     * when its isDoubleTap returns true, and the click handler creates a limiter if this is still
     * null.
     */
    private RateLimiter throttle;
    private String authorName;
    private LayoutInflater inflater;
    /**
     * Reply to jump to, parsed from the commentId intent extra; -1 means none. It takes priority
     * over lastReadCommentId in loadPage and handlePostResponse.
     */
    private long targetCommentId = -1;
    /**
     * Saved reading position, restored in onCreate only when the saved post id equals this post
     * and showTie is false. handlePostResponse resets this, targetCommentId and lastReadPostId to
     * -1 after the first response, so the jump is attempted once.
     */
    private long lastReadCommentId = -1;
    private long lastReadPostId = -1;
    /**
     * Pixel widths used by bindImages. screenWidth is the display width. Images at least
     * maxImageWidth wide are stretched to nearly full width, those between minImageWidth and
     * maxImageWidth are set to a medium width, and narrower ones keep their size. onCreate falls
     * back to 600 and 200 when the preferences return -1.
     */
    private int screenWidth;
    private int maxImageWidth;
    private int minImageWidth;
    private List<ContributeImageItem> contributeImages = new ArrayList<ContributeImageItem>();
    /**
     * Forum roles of the current user. loadOperationRoles replaces its content and derives the
     * can* flags below from the operation codes.
     */
    private List<ForumOperationRole> operationRoles = new ArrayList<ForumOperationRole>();
    /**
     * Reply permission, false while the post is locked; checkAndComment refuses with a toast when
     * it is false.
     */
    boolean canReply = true;
    /**
     * Moderator flags set by loadOperationRoles. They only ever turn true. The adapter reads them
     * in bindPostItem and bindCommentItem to show or hide the delete, best, recommend, top, lock
     * and forbid controls.
     */
    private boolean canDeletePost = false;
    private boolean canDeleteComment = false;
    /**
     * True when the logged-in user wrote the post. The top menu uses it to show edit and to hide
     * collect and report.
     */
    private boolean isAuthor = false;
    private boolean canBest = false;
    private boolean canRecommend = false;
    private boolean canTopest = false;
    private boolean canLock = false;
    private boolean canForbid = false;
    private long forumId;
    private List<PostRefResource> refResources;
    /**
     * Forbid reasons from loadForbidWords, split on semicolons; null until that request succeeds
     * with a non-empty string. The first forbid tap after they arrive builds forbidDialog, which
     * is then reused for the post and every reply.
     */
    private String[] forbidReasons;
    private ForbidDialog forbidDialog;
    /**
     * Follow state toward the author: -1 unknown, which hides the follow button, 0 not followed,
     * and 1 followed. attendedState 1 adds the commutative icon to the followed label.
     * loadUserRelation and toggleFollow update both fields, and a logged-out user gets 0.
     */
    private int attendState = -1;
    private int attendedState = -1;
    /**
     * Scroll tracking for onScroll: the screen y of the first child and the first visible
     * position, both from the previous callback.
     */
    private int lastScrollY = 0;
    private int lastFirstItem = 0;
    /**
     * True when the post is locked, topped or best; both post delete paths then show a toast
     * instead of the delete dialog. Page-1 responses and loadPostDetail can set it, and nothing
     * sets it back to false.
     */
    private boolean hasLockedState = false;
    /**
     * Loading overlay and its spinning image, looked up on the first showLoading call.
     */
    private View loadingView;

    private ImageView loadingImage;

    /**
     * Labels of the top menu. The menu branches in onClick log each one's current text as the
     * statistics item.
     */
    private TextView titleText, collectText, shareText, reportText, editText, deleteText, gameText;
    private View menuSharePanel,
            collectLayout,
            shareLayout,
            reportLayout,
            editLayout,
            deleteLayout;
    /**
     * Current collect state. It chooses between the two collect requests and is written only
     * through updateCollectState.
     */
    private boolean collected;

    private ImageView louzhuButton, menuButton;
    private TextView sortText, errorTips;
    private Button replyButton, goActionButton;
    private Dialog deleteDialog;

    /**
     * List adapter over items with two row types. Rows are inflated once per recycled view and
     * their holders kept as tags, so every bind must set visibility and listeners on all branches,
     * or state from another row remains on screen.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is the post header and type 1 a reply.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 can be the header, and only while the Post object is there. When the
            // list starts at a later page, position 0 is an ordinary reply.
            if (position == 0 && items.get(0) instanceof Post) {
                return 0;
            }
            return 1;
        }

        // Inflates or reuses the row view for its type and passes the cached holder to
        // bindPostItem or bindCommentItem.
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = convertView;
            if (type == 0) {
                PostViewHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.topic_detail_list_item, null);
                    holder = new PostViewHolder();
                    holder.nameText = (TextView) view.findViewById(R.id.name);
                    holder.avatar = (ImageView) view.findViewById(R.id.profile);
                    holder.contentText = (TextView) view.findViewById(R.id.txt_content);
                    holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);

                    holder.timeText = (TextView) view.findViewById(R.id.txt_time);
                    holder.reportText = (TextView) view.findViewById(R.id.txt_report);
                    holder.replyText = (TextView) view.findViewById(R.id.txt_reply);
                    holder.floorText = (TextView) view.findViewById(R.id.txt_floor);
                    holder.likeText = (TextView) view.findViewById(R.id.txt_like);
                    holder.titleText = (TextView) view.findViewById(R.id.title);
                    holder.typeText = (TextView) view.findViewById(R.id.post_type);
                    holder.tagText = (TextView) view.findViewById(R.id.post_tag);
                    holder.pvText = (TextView) view.findViewById(R.id.txt_pv);
                    holder.commentText = (TextView) view.findViewById(R.id.txt_comment);
                    holder.imageLayout = (LinearLayout) view.findViewById(R.id.image_layout);
                    holder.separatorView = view.findViewById(R.id.post_detail_separate);
                    holder.authImage = (ImageView) view.findViewById(R.id.auth_type_image);
                    holder.deleteText=(TextView)view.findViewById(R.id.txt_del);

                    holder.refLayout = (LinearLayout) view.findViewById(R.id.res_layout);
                    holder.goodText = (TextView) view.findViewById(R.id.txt_good);
                    holder.lockText = (TextView) view.findViewById(R.id.txt_lock);
                    holder.topText = (TextView) view.findViewById(R.id.txt_top);
                    holder.forbidTextPost = (TextView) view.findViewById(R.id.txt_forbid);
                    holder.recommendText = (TextView) view.findViewById(R.id.txt_recommend);
                    view.setTag(holder);
                } else {
                    holder = (PostViewHolder) view.getTag();
                }

                bindPostItem(holder, position);
            } else {
                ViewHolder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.topic_detail_list_comment_item, null);
                    // Reply rows also get a PostViewHolder instance, so the cast on reuse below
                    // succeeds. The post-only fields of this holder stay null, and bindCommentItem
                    // never touches them.
                    holder = new PostViewHolder();
                    holder.nameText = (TextView) view.findViewById(R.id.name);
                    holder.louzhuTag = (TextView) view.findViewById(R.id.louzhu);
                    holder.avatar = (ImageView) view.findViewById(R.id.profile);
                    holder.contentText = (TextView) view.findViewById(R.id.txt_content);
                    holder.contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);

                    holder.timeText = (TextView) view.findViewById(R.id.txt_time);
                    holder.reportText = (TextView) view.findViewById(R.id.txt_report);
                    holder.replyText = (TextView) view.findViewById(R.id.txt_reply);
                    holder.floorText = (TextView) view.findViewById(R.id.txt_floor);
                    holder.imageLayout = (LinearLayout) view.findViewById(R.id.image_layout);

                    holder.beCommentView = view.findViewById(R.id.be_comment_view);
                    holder.beCommentImageLayout = view.findViewById(R.id.be_comment_image_layout);
                    holder.beCommentName = (TextView) view.findViewById(R.id.be_comment_name);
                    holder.beCommentFloor = (TextView) view.findViewById(R.id.be_comment_floor);
                    holder.beCommentContent = (TextView) view.findViewById(R.id.be_comment_content);
                    holder.beReplyImage = (ImageView) view.findViewById(R.id.be_reply_image);
                    holder.beCommentTime = (TextView) view.findViewById(R.id.be_comment_time);
                    holder.authImage = (ImageView) view.findViewById(R.id.auth_type_image);
                    holder.deleteText=(TextView)view.findViewById(R.id.txt_del);
                    holder.forbidText=(TextView)view.findViewById(R.id.txt_forbid);
                    view.setTag(holder);
                } else {
                    holder = (PostViewHolder) view.getTag();
                }

                bindCommentItem(holder, position);
            }

            return view;
        }

        // Binds the post header: title with its tags, forum and type links, follow button,
        // counters, author, content, images and referenced resources. It also sets up the like,
        // reply, report, delete and moderator controls. Every listener captures this post object,
        // and moderator buttons only appear for flags that loadOperationRoles has turned on.
        private void bindPostItem(final PostViewHolder holder, int position) {
            // Returns when the position is past the end of the list or the row is null, leaving
            // the view as it was.
            if (items == null || items.size() < position + 1) {
                return;
            }
            final Post post;
            Object obj = items.get(position);
            if (obj != null) {
                post = (Post) obj;
            } else {
                return;
            }

            // The separator below the post shows only when at least one reply row follows it.
            if (items.size() == 1) {
                holder.separatorView.setVisibility(View.GONE);
            } else {
                holder.separatorView.setVisibility(View.VISIBLE);
            }

            // The hot tag is passed only when the post is hot and neither topped nor best. For
            // example, topest 1 with hotest 1 shows the top tag without the hot one.
            ForumPostListFragment.applyTitleTags(TopicDetailActivity.this, holder.titleText,
                    post.title, post.topest == 1, post.best == 1, post.recommend == 1, false,
                    !(post.topest == 1 || post.best == 1) && post.hotest == 1,
                    post.referenceResourceFlag==1);

            TopicSpanHelper.appendTopics(TopicDetailActivity.this, holder.titleText, post.topics);
            final Forum forum = post.tieba;
            // Tapping the forum name opens ForumActivity for that forum. With no forum or an empty
            // name, the text and listener are left as the recycled view had them.
            if (forum != null && !StringUtil.isEmpty(forum.name)) {
                holder.typeText.setText(forum.name);
                holder.typeText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TopicDetailActivity.this, ForumActivity.class);
                        intent.putExtra("forum", forum);
                        startActivity(intent);
                    }
                });
            }
            if (post.tieType != null && !StringUtil.isEmpty(post.tieType.name)) {
                holder.tagText.setText(post.tieType.name);
                holder.tagText.setVisibility(View.VISIBLE);
                // Tapping the type tag opens the forum filtered by post.tieType.id and finishes
                // this screen; without a forum the tap does nothing.
                holder.tagText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (forum != null) {
                            startActivity(new Intent(TopicDetailActivity.this, ForumActivity.class)
                                    .putExtra("forum", forum).putExtra("postType", post.tieType.id));
                            finish();
                        }
                    }
                });

            } else {
                holder.tagText.setOnClickListener(null);
                holder.tagText.setVisibility(View.GONE);
            }
            // floorText doubles as the follow button in the header. State 0 shows a white follow
            // label with the follow icon. State 1 shows the followed label, with the commutative
            // icon only when attendedState is 1. Any other state keeps the view invisible but
            // still laid out.
            if (attendState == 0) {
                holder.floorText.setVisibility(View.VISIBLE);
                holder.floorText.setText("关注");

                holder.floorText.setTextColor(Color.WHITE);
                Drawable drawable = getResources().getDrawable(
                        R.drawable.homepage_follow1);
                drawable.setBounds(0, 0,
                        drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.floorText.setCompoundDrawables(drawable, null, null,
                        null);
                holder.floorText
                        .setBackgroundResource(R.drawable.topic_detail_attend_bg);
            } else if (attendState == 1) {
                holder.floorText
                        .setBackgroundResource(R.drawable.topic_detail_attend_bg1);
                holder.floorText.setTextColor(0xFFDDC4A2);
                holder.floorText.setVisibility(View.VISIBLE);
                if (attendedState == 1) {
                    Drawable drawable = getResources().getDrawable(
                            R.drawable.commutative);
                    drawable.setBounds(0, 0,
                            drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.floorText.setCompoundDrawables(drawable, null, null,
                            null);
                } else {
                    holder.floorText.setCompoundDrawables(null, null, null,
                            null);
                }
                holder.floorText.setText("已关注");
            } else {
                holder.floorText.setVisibility(View.INVISIBLE);
            }
            // Counts of 10000 or more are shown in units of 10000 with one decimal plus the wan
            // string, so 12345 becomes 1.2345 and is formatted as 1.2. Smaller counts are shown as
            // they are. Views and replies below follow the same rule.
            if (post.lightCounts >= 10000) {
                float count = (float) post.lightCounts / 10000;
                String wanText = new DecimalFormat("##0.0").format(count)
                        + getResources().getString(R.string.wan);
                holder.likeText.setText(wanText);
            } else {
                holder.likeText.setText(String.valueOf(post.lightCounts));
            }
            if (post.pvCounts >= 10000) {
                float count = (float) post.pvCounts / 10000;
                String wanText = new DecimalFormat("##0.0").format(count)
                        + getResources().getString(R.string.wan);
                holder.pvText.setText(wanText);
            } else {
                holder.pvText.setText(String.valueOf(post.pvCounts));
            }
            if (post.replyCounts >= 10000) {
                float count = (float) post.replyCounts / 10000;
                String wanText = new DecimalFormat("##0.0").format(count)
                        + getResources().getString(R.string.wan);
                holder.commentText.setText(wanText);
            } else {
                holder.commentText.setText(String.valueOf(post.replyCounts));
            }
            // Keeps authorId in step with the post currently bound, since the louzhu tag and the
            // delete checks read it.
            if (post.user != null) {
                authorId = post.user.getUserId();
            }

            // Tapping the follow button calls toggleFollow, which handles login and the current
            // state itself.
            holder.floorText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleFollow();
                }
            });
            bindUser(holder, post.user);
            holder.timeText.setText(DateFormatUtils.formatRelativeDate(post.publishTime, new boolean[]{true}));

            // parsedContent is first rendered as HTML, then the resulting text is run through the
            // emoticon manager. The converted text replaces it only when non-empty, so an empty
            // conversion keeps the HTML rendering. The flag tells the manager whether the author
            // has a permItemCodeStr.
            if(!StringUtil.isEmpty( post.parsedContent )){
            	holder.contentText.setVisibility(View.VISIBLE);
            	McLauncherUtil.setHtmlText(holder.contentText, post.parsedContent);
                SpannableString spanString = EmoticonManager.getInstance().toSpannable(TopicDetailActivity.this,
                        holder.contentText.getText(), post.user != null && !TextUtils.isEmpty(post.user.permItemCodeStr));
                if(spanString != null && spanString.length() > 0){
	            	holder.contentText.setText(spanString);
                }
            }else{
            	holder.contentText.setVisibility(View.GONE);
            }
            // A long press on the content offers to copy its displayed text through showCopyPopup.
            // Returning true keeps the long press from also firing a click.
            holder.contentText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if( v instanceof TextView ){
						TextView tv = (TextView) v;
						if( tv != null && tv.getText() != null ){
							String content = tv.getText().toString();
							showCopyPopup( TopicDetailActivity.this, v, content );
						}
					}
					return true;
				}
			});
            
			// Images are rebuilt by bindImages. With no images, the old image views of the
			// recycled header are removed.
			if (post.imageList != null && post.imageList.size() > 0) {
				holder.imageLayout.setVisibility(View.VISIBLE);
				bindImages(holder.imageLayout, post.imageList, true);

			} else {
				holder.imageLayout.setVisibility(View.GONE);
				holder.imageLayout.removeAllViews();
			}

            holder.bindRefResources();

            // Like requires login. The request goes through getCommentsByIds with the post id and
            // an empty id array. On success the local count goes up by one and the label turns
            // green. The scale animation starts at the tap, before any answer arrives.
            holder.likeText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!MyApplication.getInstance().isLoggedIn()) {
                        McLauncherUtil.gotoLogin(TopicDetailActivity.this,
                                getResources().getString(R.string.comment_need_login_tips),
                                "M社-帖子详情");
                        return;
                    }

                    ServiceRegistry.getCacheStore().getCommentsByIds(postId,
                            new ValueCallback2<ApiResponse>() {

                                @Override
                                public boolean isCancelled() {
                                    return isFinishing();
                                }

                                @Override
                                public void onSuccess2(ApiResponse response) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (response != null && response.isSuccess()) {
                                        post.lightCounts++;
                                        holder.likeText.setText(String.valueOf(post.lightCounts));
                                        Drawable like = getResources().getDrawable(
                                                R.drawable.community_like_green);
                                        like.setBounds(0, 0,
                                                like.getMinimumWidth(), like.getMinimumHeight());
                                        holder.likeText.setCompoundDrawables(like, null, null, null);
                                        holder.likeText.setTextColor(getResources().getColor(
                                                R.color.green));
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String message) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    ToastUtil.showToast(TopicDetailActivity.this, message);
                                }

                            }, new long[0]);
                    v.startAnimation(AnimationUtils.loadAnimation(TopicDetailActivity.this,
                            R.anim.scale_out));
                }
            });

            holder.replyText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // -1 marks a reply to the post itself rather than to a reply.
                    replyCommentId = -1;

                    checkAndComment(authorId, authorName);
                }
            });
            holder.reportText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MyApplication.getInstance().isLoggedIn()) {
                        McLauncherUtil.gotoLogin(TopicDetailActivity.this,
                                getResources().getString(R.string.comment_need_login_tips),
                                "M社-帖子详情");
                        return;
                    }
                    Intent intent = new Intent(TopicDetailActivity.this, CommunityReportActivity.class);
                    intent.putExtra("postId", postId);
                    startActivity(intent);
                }
            });

            // Delete shows for the author or for a moderator holding delete_tie. For a post that
            // is locked, topped or best, the tap only shows a toast; otherwise showDeleteDialog
            // opens with type 0 for the post.
            if (authorId == MyApplication.getInstance().getSsoUserId() || canDeletePost) {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(hasLockedState) {
                            ToastUtil.showToast(TopicDetailActivity.this, "精华帖，置顶帖，锁定帖删除请联系官方");
                        }else {
                            showDeleteDialog(0,null);
                        }
                    }
                });
            }else{
                holder.deleteText.setVisibility(View.GONE);
            }
            // All moderator buttons are hidden first and then shown again flag by flag, because
            // the recycled header may still show buttons from an earlier bind.
            holder.forbidTextPost.setVisibility(View.GONE);
            holder.goodText.setVisibility(View.GONE);
            holder.recommendText.setVisibility(View.GONE);
            holder.lockText.setVisibility(View.GONE);
            holder.topText.setVisibility(View.GONE);
            // Best toggle: the label starts from post.best, and a tap sends bestComments with the
            // post id as text. On code 200 the label flips by comparing its current text. The
            // server message is toasted for any non-null response, and a failure message only when
            // it is non-empty.
            if (canBest) {
                if(post.best==1) {
                    holder.goodText.setText("已加精");
                }else {
                    holder.goodText.setText("加精");
                }
                holder.goodText.setVisibility(View.VISIBLE);
                holder.goodText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        ServiceRegistry.getCacheStore().bestComments(post.id +"",new ValueCallback2<BaseRespone>() {
                            @Override
                            public boolean isCancelled() {
                                return isFinishing();
                            }

                            @Override
                            public void onSuccess2(BaseRespone baseRespone) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (baseRespone != null) {
                                    if(baseRespone.getCode() == 200) {
                                        if (((TextView) view).getText().toString().equals("加精")) {
                                            ((TextView) view).setText("已加精");
                                        }else {
                                            ((TextView) view).setText("加精");
                                        }
                                    }
                                    ToastUtil.showToast(getApplicationContext(), baseRespone.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (!StringUtil.isEmpty(message)) {
                                    ToastUtil.showToast(getApplicationContext(), message);
                                }
                            }
                        });
                    }
                });
            }
            // Recommend toggle, driven by post.recommend and sent through unlikeUser with the post
            // id as text. The label flips only on code 200, the same way as the best toggle.
            if (canRecommend) {
                if(post.recommend==1) {
                    holder.recommendText.setText("已推荐");
                }else {
                    holder.recommendText.setText("推荐");
                }
                holder.recommendText.setVisibility(View.VISIBLE);
                holder.recommendText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        ServiceRegistry.getCacheStore().unlikeUser(post.id +"",new ValueCallback2<BaseRespone>() {
                            @Override
                            public boolean isCancelled() {
                                return isFinishing();
                            }

                            @Override
                            public void onSuccess2(BaseRespone baseRespone) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (baseRespone != null) {
                                    if(baseRespone.getCode() == 200) {
                                        if (((TextView) view).getText().toString().equals("推荐")) {
                                            ((TextView) view).setText("已推荐");
                                        }else {
                                            ((TextView) view).setText("推荐");
                                        }
                                    }
                                    ToastUtil.showToast(getApplicationContext(), baseRespone.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (!StringUtil.isEmpty(message)) {
                                    ToastUtil.showToast(getApplicationContext(), message);
                                }
                            }
                        });
                    }
                });
            }
            // Lock toggle, driven by post.lockStatus and sent through lockComments. Flipping the
            // label here leaves canReply and hasLockedState as they were until the post is loaded
            // again.
            if (canLock) {
                if(post.lockStatus==1) {
                    holder.lockText.setText("已锁定");
                }else {
                    holder.lockText.setText("锁定");
                }
                holder.lockText.setVisibility(View.VISIBLE);
                holder.lockText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        ServiceRegistry.getCacheStore().lockComments(post.id +"",new ValueCallback2<BaseRespone>() {
                            @Override
                            public boolean isCancelled() {
                                return isFinishing();
                            }

                            @Override
                            public void onSuccess2(BaseRespone baseRespone) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (baseRespone != null) {
                                    if(baseRespone.getCode() == 200) {
                                        if (((TextView) view).getText().toString().equals("锁定")) {
                                            ((TextView) view).setText("已锁定");
                                        }else {
                                            ((TextView) view).setText("锁定");
                                        }
                                    }
                                    ToastUtil.showToast(getApplicationContext(), baseRespone.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (!StringUtil.isEmpty(message)) {
                                    ToastUtil.showToast(getApplicationContext(), message);
                                }
                            }
                        });
                    }
                });
            }
            // Top toggle, driven by post.topest and sent through topComments; the label flips only
            // on code 200.
            if (canTopest) {
                if(post.topest==1) {
                    holder.topText.setText("已置顶");
                }else {
                    holder.topText.setText("置顶");
                }
                holder.topText.setVisibility(View.VISIBLE);
                holder.topText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        ServiceRegistry.getCacheStore().topComments(post.id +"",new ValueCallback2<BaseRespone>() {
                            @Override
                            public boolean isCancelled() {
                                return isFinishing();
                            }

                            @Override
                            public void onSuccess2(BaseRespone baseRespone) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (baseRespone != null) {
                                    if(baseRespone.getCode() == 200) {
                                        if (((TextView) view).getText().toString().equals("置顶")) {
                                            ((TextView) view).setText("已置顶");
                                        }else {
                                            ((TextView) view).setText("置顶");
                                        }
                                    }
                                    ToastUtil.showToast(getApplicationContext(), baseRespone.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (!StringUtil.isEmpty(message)) {
                                    ToastUtil.showToast(getApplicationContext(), message);
                                }
                            }
                        });
                    }
                });
            }
            // Forbid needs the reason list. When the list is loaded, the shared forbidDialog is
            // created once, reset to this post and its author, and shown. When it is not, the tap
            // only starts loadForbidWords and the user has to tap again. A result code of 200
            // marks the label as forbidden.
            if (canForbid) {
                if(post.forbid==1) {
                    holder.forbidTextPost.setText("已禁言");
                }else {
                    holder.forbidTextPost.setText("禁言");
                }
                holder.forbidTextPost.setVisibility(View.VISIBLE);
                holder.forbidTextPost.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        if (forbidReasons != null) {
                            if (forbidDialog == null) {
                                forbidDialog = new ForbidDialog(TopicDetailActivity.this,
                                        forbidReasons, new ForbidDialog.OnForbidListener() {
                                    @Override
                                    public void onForbidResult(int code) {
                                        if (code == 200) {
                                            ((TextView) view).setText("已禁言");
                                        }
                                    }
                                });
                            }
                            if (post.user != null) {
                                forbidDialog.reset(post.id, post.user.getUserId());
                                forbidDialog.show();
                            }
                        } else {
                            loadForbidWords();
                        }
                    }
                });
            }
        }

        // Binds one reply row: either the deleted-state placeholder, or content with images and a
        // quoted reply. Then it binds time, floor label and author, plus the reply, report, delete
        // and forbid controls. Non-reply objects, including the Post header, are skipped.
        private void bindCommentItem(ViewHolder holder, int position) {
            if (items == null || items.size() < position + 1) {
                return;
            }
            final PostReply comment;
            Object obj = items.get(position);
            if (obj != null && !(obj instanceof Post)) {
                comment = (PostReply) obj;
            } else {
                return;
            }

            // A deleted reply shows a fixed notice in its own color and hides the images and the
            // quote. The rest of the row, including reply and report, is still bound below.
            if (comment.status == 1) {// / 状态 0正常 1被删除
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText("==该帖因违规已被删除==");
                holder.contentText.setTextColor(0xFFBE9574);
                holder.imageLayout.setVisibility(View.GONE);
                holder.beCommentView.setVisibility(View.GONE);
            } else {
                // Restores the normal text color, because a recycled row may have shown the
                // deleted notice.
                holder.contentText.setTextColor(0xFF724719);
                // Visibility is decided on content, while the text shown comes from parsedContent.
                if (!StringUtil.isEmpty(comment.content)) {
                    holder.contentText.setVisibility(View.VISIBLE);
                    McLauncherUtil.setHtmlText(holder.contentText, comment.parsedContent);
                    SpannableString spanString = EmoticonManager.getInstance().toSpannable(TopicDetailActivity.this,
                            holder.contentText.getText(),
                            (comment.user != null && !TextUtils.isEmpty(comment.user.permItemCodeStr)));
                    if(spanString != null && spanString.length() > 0){
                    	holder.contentText.setText(spanString);
                    }
                } else {
                    holder.contentText.setVisibility(View.GONE);
                }

                if (comment.imageList != null && comment.imageList.size() > 0) {
                    holder.imageLayout.setVisibility(View.VISIBLE);
                    bindImages(holder.imageLayout, comment.imageList, false);
                } else {
                    holder.imageLayout.setVisibility(View.GONE);
                    holder.imageLayout.removeAllViews();
                }

                // The quoted reply shows the quoted user's name (empty when there is none), the
                // quoted floor, its own content or deleted notice, one thumbnail and its time.
                if (comment.beComment != null) {
                    holder.beCommentView.setVisibility(View.VISIBLE);
                    final PostReply beComment = comment.beComment;
                    if (comment.beUser != null) {
						if (!StringUtil.isEmpty(comment.beUser.getNickName())) {
							holder.beCommentName.setText(comment.beUser
									.getNickName());
						} else {
							holder.beCommentName.setText("");

						}
					} else {
						holder.beCommentName.setText("");

					}
					holder.beCommentFloor.setText(String.format(
							"发表于%d楼", beComment.floorCount));
					if (beComment.status == 1) {// 0正常 1被删除
						holder.beCommentContent.setVisibility(View.VISIBLE);
						holder.beCommentContent.setText("==该帖因违规已被删除==");
						holder.beCommentImageLayout.setVisibility(View.GONE);
					} else {
						if (StringUtil.isEmpty(beComment.content)) {
							holder.beCommentContent.setVisibility(View.GONE);
						} else {
							McLauncherUtil.setHtmlText(
									holder.beCommentContent,
									beComment.parsedContent);
							SpannableString spanString = EmoticonManager
									.getInstance()
									.toSpannableAll(TopicDetailActivity.this,
											holder.beCommentContent.getText(),
											(comment.beUser != null && !TextUtils
													.isEmpty(comment.beUser.permItemCodeStr)));
							if(spanString != null && spanString.length() > 0){
								holder.beCommentContent.setText(spanString);
							}
							holder.beCommentContent.setVisibility(View.VISIBLE);
						}
						// Only the first quoted image is shown, as a thumbnail from smallImageUrl
						// with a placeholder. Tapping it opens the viewer at position 1 with every
						// quoted image.
						if (beComment.imageList != null) {
                            if(beComment.imageList.size()>0){
                                holder.beCommentImageLayout.setVisibility(View.VISIBLE);
                                final OnClickListener imageClickListener = new OnClickListener() {
									@Override
									public void onClick(View v) {
										openImageViewer(1, McLauncherUtil
												.toImageItems(beComment.imageList));
									}
								};
								holder.beReplyImage
										.setOnClickListener(imageClickListener);

								if (!StringUtil
										.isEmpty(beComment.imageList.get(0).smallImageUrl)) {
									ImageLoader
											.displayWithOptions(TopicDetailActivity.this,
													beComment.imageList
															.get(0).smallImageUrl,
													holder.beReplyImage,
													false,
													null,
													null,
													getResources()
															.getDrawable(
																	R.drawable.community_be_comment_default_pic),
													null);

								}


                            }else{
                                holder.beCommentImageLayout.setVisibility(View.GONE);
                            }
					    }else{
					          holder.beCommentImageLayout.setVisibility(View.GONE);
					    }

					}

					holder.beCommentTime.setText(DateFormatUtils.formatRelativeDate(
							beComment.publishTime, new boolean[] { true }));

				} else {
					holder.beCommentView.setVisibility(View.GONE);
				}
			}

            holder.contentText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if( v instanceof TextView ){
						TextView tv = (TextView) v;
						if( tv != null && tv.getText() != null ){
							String content = tv.getText().toString();
							showCopyPopup( TopicDetailActivity.this, v, content );
						}
					}
					return true;
				}
			});
            holder.timeText.setText(DateFormatUtils.formatRelativeDate(comment.publishTime, new boolean[]{true}));
            // Floors 2, 3 and 4 get their own names. Any other floor is shown as its number
            // followed by the floor suffix, so floorCount 7 reads as 7 plus that suffix.
            if (comment.floorCount == 2) {
                holder.floorText.setText("沙发");
            } else if (comment.floorCount == 3) {
                holder.floorText.setText("板凳");
            } else if (comment.floorCount == 4) {
                holder.floorText.setText("地板");
            } else {
                holder.floorText.setText(comment.floorCount + "楼");
            }

            bindUser(holder, comment.user);
            holder.replyText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replying to a reply stores its commentId first. When the reply has no user,
                    // the tap stops there and no check runs.
                    replyCommentId = comment.commentId;

                    if (comment.user != null) {
                        checkAndComment(comment.user.getUserId(), comment.user.getNickName());
                    }
                }
            });
            // Report passes both the post id and this reply's id to the report screen.
            holder.reportText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!MyApplication.getInstance().isLoggedIn()) {
                        McLauncherUtil.gotoLogin(TopicDetailActivity.this,
                                getResources().getString(R.string.comment_need_login_tips),
                                "M社-帖子详情");
                        return;
                    }
                    Intent intent = new Intent(TopicDetailActivity.this, CommunityReportActivity.class);
                    intent.putExtra("postId", postId);
                    intent.putExtra("commentId", comment.commentId);
                    startActivity(intent);
                }
            });
            // Delete shows for the reply's own author in any state, or for a moderator with
            // delete_tie_comment unless the reply is already deleted. The dialog opens with type 1
            // and this reply.
            if ((comment.user != null && comment.user.getUserId() == MyApplication.getInstance().getSsoUserId())
                    || (canDeleteComment && comment.status!=1)) {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteDialog(1,comment);
                    }
                });
            }else{
                holder.deleteText.setVisibility(View.GONE);
            }
            // Same forbid flow as the header, but the dialog is reset with the reply's tieId and
            // the reply author's id. The label is hidden when the user lacks forbid rights.
            if (canForbid) {
                if(comment.forbid==1) {
                    holder.forbidText.setText("已禁言");
                }else {
                    holder.forbidText.setText("禁言");
                }
                holder.forbidText.setVisibility(View.VISIBLE);
                holder.forbidText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (forbidReasons != null) {
                            if (forbidDialog == null) {
                                forbidDialog = new ForbidDialog(TopicDetailActivity.this,
                                        forbidReasons, new ForbidDialog.OnForbidListener() {
                                    @Override
                                    public void onForbidResult(int code) {
                                        if (code == 200) {
                                            ((TextView) view).setText("已禁言");
                                        }
                                    }
                                });
                            }
                            if (comment.user != null) {
                                forbidDialog.reset(comment.tieId, comment.user.getUserId());
                                forbidDialog.show();
                            }
                        } else {
                            loadForbidWords();
                        }
                    }
                });
            }else{
                holder.forbidText.setVisibility(View.GONE);
            }
        }

        // Binds name, avatar, author tag and verification badge for the author of a post or reply.
        // A null user gets the unknown-user name, the default avatar and no name click target.
        private void bindUser(ViewHolder holder, final UserInfo user) {
            if (user == null) {
                holder.nameText.setText("未知用户");
                holder.avatar.setImageResource(R.drawable.user_profile_default);
                if (holder.louzhuTag != null) {
                    holder.louzhuTag.setVisibility(View.GONE);
                }
                holder.nameText.setOnClickListener(null);
            } else {
                if (!StringUtil.isEmpty(user.getNickName())) {
                    // The header passes its title view along, so the user style helper applies to
                    // both; reply rows only style the name.
                    if (holder instanceof PostViewHolder) {
                        UserIconHelper.applyUserStyleWithExtra(TopicDetailActivity.this, holder.nameText,
                                ((PostViewHolder) holder).titleText,
                                user, (user != null && !TextUtils.isEmpty(user.permItemCodeStr)), false, true, true, null);
                    } else {
                        UserIconHelper.applyUserStyle(TopicDetailActivity.this, holder.nameText,
                                user, (user != null && !TextUtils.isEmpty(user.permItemCodeStr)), false, true, true, null);
                    }

                } else {
                    holder.nameText.setText("");
                }
                // Reply rows only: the author tag shows when this user is the post author.
                if (holder.louzhuTag != null) {
                    holder.louzhuTag.setVisibility(user.getUserId() == authorId ? View.VISIBLE
                            : View.GONE);
                }
                if (!StringUtil.isEmpty(user.getAvatarUrl())) {
                    ImageLoader.displayAvatar(TopicDetailActivity.this, user.getAvatarUrl(), holder.avatar);
                } else {
                    holder.avatar.setImageResource(R.drawable.user_profile_default);
                }
                // Avatar and name both open the user's home page with pageIndex 1; only the avatar
                // tap is logged to statistics.
                holder.avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
						StatisticsUtil.onEvent(TopicDetailActivity.this,
								"m_user_icon_click", (Map) null);
                        Intent intent = new Intent(TopicDetailActivity.this, UserHomePageActivity.class);
                        intent.putExtra("userId", user.getUserId());
                        intent.putExtra("pageIndex", 1);
                        startActivity(intent);
                    }
                });
                // The badge needs a positive userAuthStatus and an image URL; otherwise it is
                // hidden.
                if (user.userAuthStatus > 0 && !StringUtil.isEmpty(user.authTypeImgUrl)) {
                    holder.authImage.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(TopicDetailActivity.this, user.authTypeImgUrl, holder.authImage);

                } else {
                    holder.authImage.setVisibility(View.GONE);
                }
                holder.nameText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TopicDetailActivity.this, UserHomePageActivity.class);
                        intent.putExtra("userId", user.getUserId());
                        intent.putExtra("pageIndex", 1);
                        startActivity(intent);
                    }
                });

            }
        }

        // Rebuilds an image column from scratch on every bind. Entries that are null or lack
        // smallImageUrl are skipped, and each image gets a one-based tag used as the viewer
        // position. The computed size is written back into the ImageUrl, so later binds of the
        // same row reuse it.
        private void bindImages(LinearLayout imgLayout, final List<ImageUrl> images, boolean isPost) {
            if (images == null || images.size() < 1) {
                return;
            }
            int size = images.size();
            imgLayout.removeAllViews();
            final OnClickListener imageClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer index = (Integer) v.getTag();
                    openImageViewer(index, McLauncherUtil.toImageItems(images));
                }
            };
            for (int i = 0; i < size; i++) {
                final ImageUrl imageUrl = images.get(i);
                if (imageUrl == null || StringUtil.isEmpty(imageUrl.smallImageUrl)) {
                    continue;
                }
                View convertView = inflater.inflate(R.layout.post_detail_img_item, null);
                final ImageView image = (ImageView) convertView.findViewById(R.id.image);
                final ImageView logo = (ImageView) convertView.findViewById(R.id.logo);

                // The gif marker shows when the thumbnail URL ends in .gif.
                if(imageUrl.smallImageUrl.endsWith(".gif")){
                    convertView.findViewById(R.id.gifView).setVisibility(View.VISIBLE);
                }else{
                    convertView.findViewById(R.id.gifView).setVisibility(View.GONE);
                }

                image.setBackgroundColor(0xFFF6EACF);
                image.setTag(i + 1);
                image.setScaleType(ScaleType.FIT_XY);
                image.setOnClickListener(imageClickListener);
                final FrameLayout.LayoutParams param;
                final float p;
                // Scaling runs once per ImageUrl and then sets scaled. Wide images keep their
                // ratio and fill the screen minus 22 dp in the post, or minus 72 dp in a reply.
                // Medium images get the smaller of maxImageWidth and the screen minus 72 dp. On a
                // 1080 px screen at density 3, a 1200x900 reply image becomes 864x648, while a
                // 400x300 one with maxImageWidth 600 becomes 600x450. Images narrower than
                // minImageWidth stay as they are.
                if(!imageUrl.scaled){
                    final float ratio = ((float) imageUrl.height) / ((float) imageUrl.width);
                    if (imageUrl.width >= maxImageWidth) {
                        if (isPost) {
                            imageUrl.width = screenWidth
                                    - DisplayUtil.dip2px(TopicDetailActivity.this, 22);
                        } else {
                            imageUrl.width = screenWidth
                                    - DisplayUtil.dip2px(TopicDetailActivity.this, 72);
                        }
                        imageUrl.height = (int) (imageUrl.width * ratio);
                        imageUrl.scaled = true;
                    } else if (imageUrl.width < maxImageWidth
                            && imageUrl.width >= minImageWidth) {
                        int width = screenWidth - DisplayUtil.dip2px(TopicDetailActivity.this, 72);
                        if (maxImageWidth > width) {
                            imageUrl.width = width;
                        } else {
                            imageUrl.width = maxImageWidth;
                        }
                        imageUrl.height = (int) (imageUrl.width * ratio);
                        imageUrl.scaled = true;
                    }
                }
                // The frame height is capped at twice the screen height plus 10 dp, and p records
                // the ratio of that cap to the width. With a 1920 px screen and an 864x5000 image,
                // 5000 exceeds 3840, so p is 3840/864, about 4.44, and the frame is 3840 px plus
                // 10 dp tall. Unknown sizes fall back to wrap content.
                if (imageUrl.width > 0 && imageUrl.height > 0) {

                    if (imageUrl.height > displayMetrics.heightPixels * 2) {
                        p = displayMetrics.heightPixels * 2F / imageUrl.width;
                        param = new FrameLayout.LayoutParams(
                                imageUrl.width,
                                displayMetrics.heightPixels * 2
                                        + DisplayUtil.dip2px(TopicDetailActivity.this, 10));
                    } else {
                        param = new FrameLayout.LayoutParams(imageUrl.width, imageUrl.height
                                + DisplayUtil.dip2px(TopicDetailActivity.this, 10));
                        p = 0;
                    }
                } else {
                    param = new FrameLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    p = 0;
                }
                // The logo placeholder shows until the image has loaded.
                logo.setVisibility(View.VISIBLE);
                ImageLoader.displayRotated(TopicDetailActivity.this, imageUrl.smallImageUrl, image, null,
                        new ImageLoader.ImageCallback() {
                            @Override
                            public void onSuccess() {
                                // On load, an over-tall image is cut to its top part. The crop
                                // keeps width times p rows of the decoded bitmap, so a 432 px wide
                                // bitmap with p near 4.44 keeps about 1920 rows, the same
                                // proportion as the frame. The drawable is read as a
                                // BitmapDrawable.
                                Bitmap rti = ((BitmapDrawable) image.getDrawable()).getBitmap();
                                int width = rti.getWidth();
                                Bitmap bmp;
                                // 超长图只显示顶部部分
                                if (imageUrl.height > displayMetrics.heightPixels * 2) {
                                    bmp = Bitmap.createBitmap(rti, 0, 0, width, (int) (p * width));
                                    image.setImageBitmap(bmp);
                                }
                                logo.setVisibility(View.GONE);
                                image.setBackgroundColor(Color.TRANSPARENT);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                imgLayout.addView(convertView, param);
            }
        }

        // Views of a row. The reply-only fields stay null in the header holder, and the header
        // bind never reads them.
        class ViewHolder {
            public TextView nameText;

            public ImageView avatar;

            public TextView contentText;

            public TextView timeText;

            public TextView reportText;

            public TextView replyText;

            public TextView floorText;

            public LinearLayout imageLayout;

            public TextView louzhuTag;

            public View beCommentView;

            public View beCommentImageLayout;

            public TextView beCommentName;

            public TextView beCommentFloor;

            public TextView beCommentTime;

            public TextView beCommentContent;

            public ImageView beReplyImage;

            public ImageView authImage;

            public TextView deleteText;

            public TextView forbidText;

            public LinearLayout contentLayout;
        }

        // Header-only views: counters, moderator buttons, separator, referenced resource list,
        // title, and forum and type tags.
        class PostViewHolder extends ViewHolder {
            public TextView commentText;

            public TextView goodText,topText,lockText,forbidTextPost,recommendText;

            public View separatorView;

            public LinearLayout refLayout;

            public TextView likeText;

            public TextView titleText;

            public TextView typeText;

            public TextView tagText;

            public TextView pvText;

            /**
             * Rebuilds the referenced resource list from the activity's refResources, which
             * loadReferenceResources fills. Null entries are skipped, a thin divider goes before
             * every item except the first one added, and each item opens its resource through
             * openResource. With no resources the section is hidden.
             */
            private void bindRefResources() {

                refLayout.removeAllViews();

                if (refResources == null || refResources.size() == 0) {
                    refLayout.setVisibility(View.GONE);
                    return;
                }

                int counter = 0;
                final int leftMar = DisplayUtil.dip2px(TopicDetailActivity.this, 10);
                final int topMar = DisplayUtil.dip2px(TopicDetailActivity.this, 1);
                for (int i = 0; i < refResources.size(); i++) {
                    final PostRefResource resource = refResources.get(i);
                    if (resource == null) {
                        continue;
                    }
                    if (counter != 0) {
                        View divider = new View(TopicDetailActivity.this);
                        divider.setBackgroundColor(0xFFF1E6D3);
                        LinearLayout.LayoutParams divParam = new LinearLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, topMar);
                        divParam.setMargins(leftMar, 0, leftMar, 0);
                        refLayout.addView(divider, divParam);
                    }

                    counter++;

                    View resourceItem = TopicDetailActivity.this.getLayoutInflater().inflate(
                            R.layout.post_ref_resource_item, null);

                    ImageView coverImg = (ImageView) resourceItem
                            .findViewById(R.id.res_cover);
                    // Cover paths that do not start with http are treated as relative and get the
                    // fixed image prefix.
                    if (resource.coverImage != null && resource.coverImage.startsWith("http")) {
                        ImageLoader.displayImageFlagged(TopicDetailActivity.this, resource.coverImage, coverImg, true);
                    } else {
                        ImageLoader.displayImageFlagged(TopicDetailActivity.this,
                                "http://img.community.example" + resource.coverImage, coverImg, true);
                    }


                    ((TextView) resourceItem.findViewById(R.id.txt_title)).setText(resource.title);
                    TextView typeTxt = (TextView) resourceItem.findViewById(R.id.txt_type);
                    // Only the four known resource types get a label; any other innerTypeId leaves
                    // the inflated default text.
                    if (resource.innerTypeId == McResourceBaseTypeEnums.Map.getCode()) {
                        typeTxt.setText(McResourceBaseTypeEnums.Map.getName());
                    } else if (resource.innerTypeId == McResourceBaseTypeEnums.Script.getCode()) {
                        typeTxt.setText(McResourceBaseTypeEnums.Script.getName());
                    } else if (resource.innerTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
                        typeTxt.setText(McResourceBaseTypeEnums.Texture.getName());
                    } else if (resource.innerTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
                        typeTxt.setText(McResourceBaseTypeEnums.Skin.getName());
                    }

                    ((TextView) resourceItem.findViewById(R.id.txt_publisher))
                            .setText("发布者:" + resource.authorUserName);
                    ((TextView) resourceItem.findViewById(R.id.txt_size))
                            .setText(FileSizeFormatUtil.formatFileSizeString(TopicDetailActivity.this,
                                    resource.objectSize != null ? ""
                                            + resource.objectSize.intValue() : ""));

                    refLayout.addView(resourceItem, new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    resourceItem.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openResource(resource);
                        }
                    });

                }

                refLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private boolean hasLockedStateUnused;

    /**
     * Wraps a label as the single item parameter of a statistics event.
     */
    private Map<String, String> buildParams(String item) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("item", item);
        return params;
    }

    /**
     * Handles the top menu, the author filter and sort toggles, the page button and the reply
     * button. Menu items that act close the share panel, and most log their current label to
     * statistics.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_share_layout:
                menuSharePanel.setVisibility(View.GONE);
				StatisticsUtil.onEvent(this, "m_post_detail_menu",
						buildParams(shareText.getText().toString()));
                sharePost();
                break;
            case R.id.post_report_layout:
                if (!MyApplication.getInstance().isLoggedIn()) {
                    McLauncherUtil.gotoLogin(this,
                            getResources().getString(R.string.comment_need_login_tips),
                            "M社-帖子详情");
                    return;
                }
				StatisticsUtil.onEvent(this, "m_post_detail_menu",
						buildParams(reportText.getText().toString()));
                Intent intent = new Intent(this, CommunityReportActivity.class);
                intent.putExtra("postId", postId);
                startActivity(intent);
                menuSharePanel.setVisibility(View.GONE);
                break;
            case R.id.post_edit_layout:
                menuSharePanel.setVisibility(View.GONE);
				StatisticsUtil.onEvent(this, "m_post_detail_menu",
						buildParams(editText.getText().toString()));
                editPost();
                break;
            case R.id.post_del_layout:
                menuSharePanel.setVisibility(View.GONE);
                StatisticsUtil.onEvent(this, "m_post_detail_menu",
                        buildParams(deleteText.getText().toString()));
                if(hasLockedState) {
                    ToastUtil.showToast(TopicDetailActivity.this, "精华帖，置顶帖，锁定帖删除请联系官方");
                }else {
                    showDeleteDialog(0,(PostReply)null);
                }
                break;

            // Flips the sort order, updates the label and icon, and stores the choice. It then
            // drops items and pageCache so no page in the old order survives, and loads page 1
            // with RELOAD under the loading overlay.
            case R.id.post_txt_view_sort:
				StatisticsUtil.onEvent(this, "m_post_detail_menu",
						buildParams(sortText.getText().toString()));
                if (descending) {
                    descending = false;
                    Drawable drawableGood = getResources().getDrawable(R.drawable.post_order_positive);
                    drawableGood.setBounds(0, 0, drawableGood.getMinimumWidth(), drawableGood.getMinimumHeight());
                    sortText.setCompoundDrawables(drawableGood, null, null, null);
                    sortText.setText("正序查看");
                } else {
                    descending = true;
                    Drawable drawableGood = getResources().getDrawable(R.drawable.post_order_inverted);
                    drawableGood.setBounds(0, 0, drawableGood.getMinimumWidth(), drawableGood.getMinimumHeight());
                    sortText.setCompoundDrawables(drawableGood, null, null, null);
                    sortText.setText("倒序查看");
                }
                AppPreferences.setTopicViewPositive(TopicDetailActivity.this, descending);
                menuSharePanel.setVisibility(View.GONE);
                showLoading();
                items.clear();
                pageCache.clear();
                adapter.notifyDataSetChanged();
                loadPage(1, MODE_REFRESH_RELOAD);
                break;
            case R.id.post_collect_layout:
                if (!MyApplication.getInstance().isLoggedIn()) {
                    McLauncherUtil.gotoLogin(this,
                            getResources().getString(R.string.comment_need_login_tips),
                            "M社-帖子详情");
                    return;
                }
				StatisticsUtil.onEvent(this, "m_post_detail_menu",
						buildParams(collectText.getText().toString()));
                // When collected is true, the request goes through getFavorites and success sets
                // the state to not collected. Otherwise getRecommendedList is sent and success
                // sets it to collected. A response without success shows its message, and the
                // panel closes right away without waiting.
                if (collected) {
                    ServiceRegistry.getCacheStore().getFavorites(postId,
                            new ValueCallback2<ApiResponse>() {

                                @Override
                                public boolean isCancelled() {
                                    return isFinishing();
                                }

                                @Override
                                public void onSuccess2(ApiResponse response) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (response.isSuccess()) {
                                        updateCollectState(false);
                                        ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(), "取消收藏成功");
                                    } else {
                                        ToastUtil.showToast(TopicDetailActivity.this, response.getMsg());
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String message) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    ToastUtil.showToast(TopicDetailActivity.this, message);
                                }
                            });
                } else {
                    ServiceRegistry.getCacheStore().getRecommendedList(postId,
                            new ValueCallback2<ApiResponse>() {

                                @Override
                                public boolean isCancelled() {
                                    return isFinishing();
                                }

                                @Override
                                public void onSuccess2(ApiResponse response) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (response.isSuccess()) {
                                        updateCollectState(true);
                                        ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(), "收藏成功");
                                    } else {
                                        ToastUtil.showToast(TopicDetailActivity.this, response.getMsg());
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String message) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    ToastUtil.showToast(TopicDetailActivity.this, message);
                                }
                            });
                }
                menuSharePanel.setVisibility(View.GONE);
                break;
            // Starting the game requires login and passes this post id to GameUtils.
            case R.id.post_start_game:
                if (!MyApplication.getInstance().isLoggedIn()) {
                    McLauncherUtil.gotoLogin(this,
                            getResources().getString(R.string.comment_need_login_tips),
                            "M社-帖子详情");
                    return;
                }

                GameUtils.startGameWithArgs(this, "TopicDetailActivity", Long.valueOf(postId));
        		break;
            // Flips louzhuOnly and its icon and logs the new view. It then clears items and
            // pageCache, since cached pages belong to the old filter, and reloads page 1.
            case R.id.view_louzhu:
                if (louzhuOnly) {
                    louzhuOnly = false;
                    louzhuButton.setImageResource(R.drawable.louzhu_on);
					StatisticsUtil.onEvent(this, "m_post_detail_menu",
							buildParams("只看楼主"));
                } else {
                    louzhuOnly = true;
                    louzhuButton.setImageResource(R.drawable.louzhu_off);
					StatisticsUtil.onEvent(this, "m_post_detail_menu",
							buildParams("查看全部"));
                }
                menuSharePanel.setVisibility(View.GONE);
                showLoading();

                items.clear();
                pageCache.clear();
                adapter.notifyDataSetChanged();
                loadPage(1, MODE_REFRESH_RELOAD);

                break;

            case R.id.btn_go_action:
                showGotoPageDialog();

                break;
            case R.id.topic_interact_reply:
                replyCommentId = -1;

                checkAndComment(authorId, authorName);
                break;
        }
    }

    /**
     * Called after a reply is posted to bring it into view. It returns early when the list is
     * filtered to an author other than the current user, or when nothing is loaded. In descending
     * order it refetches the last page with ROLLBACK if the last row is a reply from that page, or
     * page 1 if the last row is the post. In ascending order it refetches page 1 with
     * POST_COMMENT_RELOAD, but only while page 1 is shown.
     */
    private void loadMoreIfNeeded() {

        if (authorId > 0 && authorId != MyApplication.getInstance().getSsoUserId() && !louzhuOnly) {
            return;
        }

        if (items == null || items.size() < 1) {
            return;
        }
        if (descending) {
            Object obj = items.get(items.size() - 1);
            if (obj instanceof PostReply) {
                final PostReply lastComment = (PostReply) obj;
                if (lastComment.index == page.getPageCount()) {
                    loadPage(lastComment.index, MODE_REFRESH_ROLLBACK);
                }
            } else {
                loadPage(1, MODE_REFRESH_ROLLBACK);
            }
        } else {

            if (items.get(0) instanceof Post) {
                loadPage(1, MODE_REFRESH_POST_COMMENT_RELOAD);
            }
        }
    }

    /**
     * Reads the post id from the postId extra or, failing that, from the postId query parameter of
     * the intent data. The forum id comes from a long extra, then a string extra, then the URI. It
     * then restores read progress, sets up views, and starts the page-1 load plus the side loads
     * for roles and forbid reasons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_topic_detail);

        Intent intent = getIntent();
        String postId = intent.getStringExtra("postId");//帖子id
        forumId=intent.getLongExtra("forumId", 0l);
        if(forumId==0) {
            String fId = getIntent().getStringExtra("forumId");
            if(!StringUtil.isEmpty(fId)){
                String forumRegionSring = fId;
                Long ct = StringUtil.parseLongOrDefault(forumRegionSring, 0l);
                if (ct != null) {
                    forumId = ct;
                }
            }
        }
		if (StringUtil.isEmpty(postId)) {
			Uri data = getIntent().getData();
			if (data != null) {
				postId = data.getQueryParameter("postId");
				if(!StringUtil.isEmpty(postId)){
					String forumRegionSring = data.getQueryParameter("forumId");
					if (!StringUtil.isEmpty(forumRegionSring)) {
						Long ct = StringUtil.parseLongOrDefault(forumRegionSring, 0l);
				        if (ct != null) {
				        	forumId = ct;
				        }
					} 
				}
			}
		}

        // showTie true skips restoring the saved reading position.
        boolean showTie = intent.getBooleanExtra("showTie", false);

        // The reading position is kept in the tool preferences under lastReadPostId and
        // lastReadCommentId, the same keys saveReadProgress writes.
        SharedPreferences sp = ToolUtils.getPreferences(Context.MODE_PRIVATE);

        WindowManager wm = this.getWindowManager();
        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // The saved reply id is used only when the saved post id matches this post; otherwise
        // lastReadPostId is reset, so a position from another post is ignored.
        if (sp != null && !showTie) {

            lastReadPostId = sp.getLong("lastReadPostId", -1);
            if (lastReadPostId != -1 && postId.equals("" + lastReadPostId)) {
                lastReadCommentId = sp.getLong("lastReadCommentId", -1);
            } else {
                lastReadPostId = -1;
            }
        }

        String commentIdString = intent.getStringExtra("commentId");
        if (!StringUtil.isEmpty(commentIdString)) {
            targetCommentId = Long.valueOf(commentIdString);
        }
        // A non-numeric id is caught here and leaves this.postId at 0.
        try {
            if (postId != null) {
                this.postId = Long.valueOf(postId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        throttle = new RateLimiter();
        throttle.setThresholdMs(1000);

        inflater = LayoutInflater.from(this);
        descending = AppPreferences.isTopicViewPositive(TopicDetailActivity.this);
        screenWidth = DisplayUtil.getScreenWidth(this);
        // initViews sets the adapter and listeners before any load can return.
        initViews();
        showLoading();

        maxImageWidth = AppPreferences.getCommunityWidthLarge(this);
        if (maxImageWidth == -1) {
            maxImageWidth = 600;
        }
        minImageWidth = AppPreferences.getCommunityWidthSmall(this);
        if (minImageWidth == -1) {
            minImageWidth = 200;
        }
      
        // The first page request carries the target or last-read reply id, and the page index used
        // comes from the response, so it may not be page 1. The header data, author and lock state
        // are set only for page 1, so in that case loadPostDetail fetches them separately.
        if (targetCommentId != -1 || lastReadCommentId != -1) {
            loadPostDetail(Operation.NONE);
        }
        loadPage(1, MODE_REFRESH_REFRESH);

        // Roles need a known forum. When forumId is still 0 here, handlePostResponse or
        // loadPostDetail starts loadOperationRoles once the post reveals its forum.
        if (forumId>0 && ((MyApplication) getApplication()).isLoggedIn()) {
            loadOperationRoles();
        }
        loadForbidWords();
        
        EmoticonManager.buildPacks();
    }

    /**
     * Progress is saved on every pause, so it is current even if the activity is later destroyed
     * without onDestroy running.
     */
    @Override
    protected void onPause() {
        saveReadProgress();
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        saveReadProgress();
        super.onDestroy();

    }

    /**
     * Stores the first visible reply's commentId and post id as the reading position. If the first
     * visible row is the post header or anything other than a reply, or anything throws, the
     * finally block removes both keys instead, so the next open starts at the top. commit writes
     * synchronously.
     */
    private void saveReadProgress() {
        SharedPreferences sp = ToolUtils.getPreferences(Context.MODE_PRIVATE);
        boolean isSaved = false;
        try {

            int firstVisiblePosition = listContent.getFirstVisiblePosition();
            if (firstVisiblePosition >= 0) {
                Object obj = adapter.getItem(firstVisiblePosition);
                PostReply comment = null;
                if (obj != null && obj instanceof PostReply) {
                    comment = (PostReply) obj;
                    if (sp != null) {
                        Editor editor = sp.edit();
                        editor.putLong("lastReadCommentId", comment.commentId);
                        editor.putLong("lastReadPostId", comment.tieId);
                        editor.commit();
                        isSaved = true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 未记录到回帖时清除阅读位置
            if (!isSaved && sp != null) {
                Editor editor = sp.edit();
                editor.remove("lastReadPostId");
                editor.remove("lastReadCommentId");
                editor.commit();
            }
        }
    }

    /**
     * Asks for the current user's roles in forumId and maps known operation codes to the can*
     * flags, then rebinds the list so the header and reply controls appear. An empty or missing
     * list changes nothing, and unknown codes are ignored.
     */
    private void loadOperationRoles() {
        ServiceRegistry.getCacheStore().getManagerUserRole(
                ((MyApplication) getApplication()).getSsoUserId(),forumId, 1,
                new ValueCallback2<ApiResponse<ForumOperationList>>() {
                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(ApiResponse<ForumOperationList> response) {
                        if (isFinishing()) {
                            return;
                        }
                        if (response != null && response.getResult() != null
                                && response.getResult().items != null
                                && response.getResult().items.size() > 0) {

                            operationRoles.clear();
                            operationRoles.addAll(response.getResult().items);
                            for (ForumOperationRole fr : operationRoles) {

                                if ("delete_tie".equals(fr.operationCode)) {// 删除帖子
                                    canDeletePost = true;
                                } else if ("delete_tie_comment".equals(fr.operationCode)) {// 删除回帖
                                    canDeleteComment = true;
                                } else if ("do_topest_tie".equals(fr.operationCode)) {// 置顶
                                    canTopest = true;
                                } else if ("lock_tie".equals(fr.operationCode)) {// 锁定帖子
                                    canLock = true;
                                } else if ("forbid_tie".equals(fr.operationCode)) {// 禁言帖子
                                    canForbid = true;
                                } else if ("do_best_tie".equals(fr.operationCode)) {// 加精
                                    canBest = true;
                                } else if ("do_recommend_tie".equals(fr.operationCode)) {// 推荐
                                    canRecommend = true;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(), message);
                    }
                });

    }

    /**
     * Opens the reply editor for this post, answering replyCommentId and addressed to the given
     * user; the result comes back as REQUEST_REPLY.
     */
    private void startWriteComment(long userId, String nickName) {
        Intent intent = new Intent(this, WritePostActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("commentId", replyCommentId);
        intent.putExtra("beReplyUserId", userId);
        intent.putExtra("beReplyUserName", nickName);
        startActivityForResult(intent, REQUEST_REPLY);
    }

    /**
     * Gate in front of the reply editor. Order matters: the statistics event is logged, then
     * login, lock state and an in-flight check are tested, and only then is the server asked
     * through getPostCanComment. The editor opens only when canSubmitCode is 1; any other code
     * shows canSubmitMsg.
     */
    private void checkAndComment(final long userId, final String nickName) {
		StatisticsUtil.onEvent(this, "post_addcomment", (String) null);
        if (!MyApplication.getInstance().isLoggedIn()) {
            McLauncherUtil.gotoLogin(this,
                    getResources().getString(R.string.comment_need_login_tips), "M社-帖子详情");
            return;
        }

        if (!canReply) {
            ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(),"帖子已锁定，不能回复");
            return;
        }

        if (replying) {
            return;
        }
        replying = true;
        ServiceRegistry.getCacheStore().getPostCanComment(postId, userId,
                new ValueCallback2<ApiResponse<PostCanComment>>() {

                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(ApiResponse<PostCanComment> response) {
                        if (isFinishing()) {
                            return;
                        }
                        replying = false;
                        if (response.isSuccess() && response.getResult() != null) {
                            if (response.getResult().canSubmitCode == 1) {
                                startWriteComment(userId, nickName);
                            } else {
                                ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(),
                                        response.getResult().canSubmitMsg);
                            }
                        } else {
                            ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(),
                                    response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (isFinishing()) {
                            return;
                        }
                        replying = false;
                        ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(), message);
                    }
                });
    }

    /**
     * Looks the overlay up on first use and restarts the spinning animation on every call.
     */
    public void showLoading() {
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading);
            loadingImage = (ImageView) findViewById(R.id.img);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
            LinearInterpolator lir = new LinearInterpolator();
            rotateAnim.setInterpolator(lir);
            loadingImage.startAnimation(rotateAnim);
        }
    }

    /**
     * Does nothing unless the overlay is currently visible.
     */
    public void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }

    /**
     * Fetches the post alone, without reply pages, and applies the same post-level state as a
     * page-1 response: post, isAuthor, forumId with a role load, referenced resources, author, and
     * lock state with the reply button look. It then runs the requested follow-up action. Failures
     * are ignored; without network it only shows a toast, and with a postId that is not positive
     * it does nothing.
     */
    private void loadPostDetail(final Operation op) {

        if (NetToolUtil.isNetworkAvailable(this)) {

            if (postId > 0) {
                ServiceRegistry.getCacheStore().getPost(postId,
                        new ValueCallback2<ApiResponse<PostDetail>>() {

                            @Override
                            public boolean isCancelled() {
                                return isFinishing();
                            }

                            @Override
                            public void onSuccess2(ApiResponse<PostDetail> response) {
                                if (isFinishing()) {
                                    return;
                                }

                                if (response != null && response.getResult() != null) {

                                    final PostDetail postDetail = response.getResult();
                                    if (postDetail != null && postDetail.tie != null) {
                                        post = postDetail.tie;
                                        isAuthor = ((MyApplication) getApplication()).isLoggedIn()
                                                && postDetail.tie.user != null
                                                && postDetail.tie.user.getUserId() == ((MyApplication) getApplication())
                                                .getSsoUserId();

                                        if (forumId <= 0) {

                                            if (postDetail.tie.tieba != null) {
                                                forumId = postDetail.tie.tieba.id;
                                                if(forumId>0 && ((MyApplication) getApplication()).isLoggedIn()) {
                                                    loadOperationRoles();
                                                }
                                            }

                                        }

                                        if (postDetail.tie.referenceResourceFlag == 1) {
                                            loadReferenceResources(op);
                                        }else{
                                            if(refResources!=null){
                                                refResources.clear();
                                            }
                                        }
                                        if (postDetail.tie.user != null) {
                                            authorId = postDetail.tie.user.getUserId();
                                            authorName = postDetail.tie.user.getNickName();
                                        }
                                        if(postDetail.tie.lockStatus==1||postDetail.tie.topest==1||postDetail.tie.best==1) {
                                            hasLockedState = true;
                                        }
                                        if(postDetail.tie.lockStatus==1){
                                            canReply=false;
                                            replyButton.setBackgroundResource(R.drawable.sign_btn_unclickable);
                                        }else{
                                            canReply=true;
                                            replyButton.setBackgroundResource(R.drawable.login_loginbtn_selector);
                                        }
                                        replyButton.setPadding(0, 0, 0, 0);

                                        adapter.notifyDataSetChanged();
                                        // EDIT with referenced resources is left to
                                        // loadReferenceResources, which opens the editor once the
                                        // list is filled, so the editor receives it.
                                        if (op == Operation.SHARE) {
                                            sharePostEntity(post);
                                        } else if (op == Operation.EDIT) {
                                            if (postDetail.tie.referenceResourceFlag != 1) {
                                                openEditPost(post);
                                            }

                                        }

                                    }

                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {

                            }
                        });
            }
        } else {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.connect_net));
        }

    }

    /**
     * Loads forbid reasons as one string split on semicolons, so three reasons joined by two
     * semicolons give an array of three. An empty or missing result and failures leave
     * forbidReasons unchanged, and an exception thrown while sending is caught.
     */
    public void loadForbidWords() {
        try {
            ServiceRegistry.getCacheStore().getCommentsForbidReason(new ValueCallback2<ApiResponse>() {

                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(ApiResponse response) {
                    if (isFinishing()) {
                        return;
                    }
                    if (response != null && response.getResult() != null) {
                        String codes = (String) response.getResult();
                        if (!StringUtil.isEmpty(codes)) {
                            forbidReasons = codes.split(";");

                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single entry point for loading a reply page. It rejects a negative postId and page numbers
     * outside 1 to the known page count, and serves END, BEGIN and RELOAD from pageCache when
     * possible. Otherwise it requests the page with or without the author filter. Both success
     * paths end the matching refresh indicator, clear loadingMore and pass the response to
     * handlePostResponse with the same mode.
     */
    private void loadPage(final int pageIndex, final int mode) {

        if (postId < 0) {
            ToastUtil.showToast(getApplicationContext(), "帖子不存在");
            return;
        }

        // With 5 pages known, a request for page 6, or for page 0 as autoLoadOnScroll produces on
        // page 1, returns here. Before the first response page is null, so only the lower bound
        // applies.
        if (pageIndex <= 0 || (page != null && page.getPageCount() < pageIndex)) {
            return;
        }

        // Set before the cache check, so a cached prepend is also covered; it is cleared when the
        // prepend finishes.
        if (mode == MODE_REFRESH_BEGIN) {
            loadingMore = true;
        }

        // REFRESH, ROLLBACK and POST_COMMENT_RELOAD always go to the network, because they replace
        // rows with fresh server data.
        if (mode != MODE_REFRESH_REFRESH && mode != MODE_REFRESH_ROLLBACK
                && mode != MODE_REFRESH_POST_COMMENT_RELOAD) {
            ArrayList<Object> cache = pageCache.get(pageIndex);
            if (cache != null) {
                // A cached next page is appended after the current rows, and the footer load state
                // ends right away.
                if (mode == MODE_REFRESH_END) {
                    listContent.onLoadComplete();
                    items.addAll(cache);
                    adapter.notifyDataSetChanged();
                } else if (mode == MODE_REFRESH_BEGIN) {
                    listView.resetIfNeeded();
                    // Prepending keeps the reader near the same rows. After inserting a cached
                    // page of 20, the selection goes to position 19, its last row, just above what
                    // was first before. Both branches do the same.
                    items.addAll(0, cache);
                    final int size = cache.size();
                    adapter.notifyDataSetChanged();

                    if (pageIndex == 1) {

                        listContent.setSelection(size - 1);
                    } else {
                        listContent.setSelection(size - 1);
                    }
                    loadingMore = false;
                } else if (mode == MODE_REFRESH_RELOAD) {
                    listView.resetIfNeeded();
                    items.clear();
                    items.addAll(cache);
                    adapter.notifyDataSetChanged();
                    listContent.setSelection(0);
                }
                // A cache hit still updates the page indicator, and returns before any network
                // request.
                updatePageIndicator();
                return;
            }

        }

        if (NetToolUtil.isNetworkAvailable(this)) {


            // Only appends are logged as pull-up loads.
            if (mode == MODE_REFRESH_END) {
                StatisticsUtil.onEvent(this, "m_post_pullup_loadmore", (Map) null);
            }
            // Unfiltered request. The last argument carries targetCommentId, or lastReadCommentId
            // when there is no target.
            if (louzhuOnly) {
                ServiceRegistry.getCacheStore().getPostDetail(postId, pageIndex, descending,
                        new ValueCallback2<ApiResponse<PostDetail>>() {

                            @Override
                            public boolean isCancelled() {
                                return isFinishing();
                            }

                            @Override
                            public void onSuccess2(ApiResponse<PostDetail> response) {
                                if (isFinishing()) {
                                    return;
                                }

                                // The page button and reply button start disabled in initViews and
                                // are enabled by the first answer here, whether it is a success or
                                // a failure.
                                if(!goActionButton.isEnabled()){
                                    goActionButton.setEnabled(true);
                                }
                                if(!replyButton.isEnabled()){
                                    replyButton.setEnabled(true);
                                }
                                // The overlay covers only page-1 loads, so only those hide it.
                                if (pageIndex == 1) {
                                    hideLoading();
                                }

                                // END and ROLLBACK close the footer's load state; every other mode
                                // resets the header's pull state.
                                if (mode == MODE_REFRESH_END) {
                                    listContent.onLoadComplete();
                                } else if (mode == MODE_REFRESH_ROLLBACK) {
                                    listContent.onLoadComplete();
                                } else
                                    listView.resetIfNeeded();
                                loadingMore = false;

                                handlePostResponse(response, pageIndex, mode);

                                // Success hides any earlier error text and shows the menu and
                                // filter buttons that a failure hid.
                                errorTips.setVisibility(View.GONE);

                                menuButton.setVisibility(View.VISIBLE);
                                louzhuButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                if (isFinishing()) {
                                    return;
                                }
                                if(!goActionButton.isEnabled()){
                                    goActionButton.setEnabled(true);
                                }
                                if(!replyButton.isEnabled()){
                                    replyButton.setEnabled(true);
                                }
                                if (pageIndex == 1) {
                                    hideLoading();
                                }

                                if (mode == MODE_REFRESH_END) {
                                    listContent.onLoadComplete();
                                } else if (mode == MODE_REFRESH_ROLLBACK) {
                                    listContent.onLoadComplete();
                                } else
                                    listView.resetIfNeeded();

                                loadingMore = false;
                                ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(), message);

                                // A failed load shows the message in the error text and hides the
                                // menu and filter buttons until a later success.
                                errorTips.setVisibility(View.VISIBLE);
                                errorTips.setText(message);
                                menuButton.setVisibility(View.GONE);
                                louzhuButton.setVisibility(View.GONE);
                            }
                        }, new long[]{targetCommentId == -1 ? lastReadCommentId : targetCommentId});
            } else {
                // Filtered request with authorId; it carries no target reply id.
                ServiceRegistry.getCacheStore().getPostDetailByUser(postId, pageIndex, descending, authorId,
                        new ValueCallback2<ApiResponse<PostDetail>>() {

                            @Override
                            public boolean isCancelled() {
                                return isFinishing();
                            }

                            @Override
                            public void onSuccess2(ApiResponse<PostDetail> response) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (mode == MODE_REFRESH_END) {
                                    listContent.onLoadComplete();
                                }
                                else if (mode == MODE_REFRESH_ROLLBACK) {
                                    listContent.onLoadComplete();
                                }
                                else {
                                    listView.resetIfNeeded();
                                }

                                if (pageIndex == 1) {
                                    hideLoading();
                                }
                                loadingMore = false;
                                handlePostResponse(response, pageIndex, mode);

                                errorTips.setVisibility(View.GONE);
                                menuButton.setVisibility(View.VISIBLE);
                                louzhuButton.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (mode == MODE_REFRESH_END) {
                                    listContent.onLoadComplete();
                                } else if (mode == MODE_REFRESH_ROLLBACK) {
                                    listContent.onLoadComplete();
                                } else
                                    listView.resetIfNeeded();
                                if (pageIndex == 1) {
                                    hideLoading();
                                }
                                loadingMore = false;
                                ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(), message);

                                errorTips.setVisibility(View.VISIBLE);
                                errorTips.setText(message);
                                menuButton.setVisibility(View.GONE);
                                louzhuButton.setVisibility(View.GONE);

                            }
                        });

            }
        } else {
            // Without network the prepend guard is released so the user can try again, and a toast
            // explains why.
            loadingMore = false;
            ToastUtil.showToast(getApplicationContext(), getString(R.string.connect_net));
        }

    }

    /**
     * Replaces refResources with the post's referenced resources, creating the list on first use,
     * and rebinds the header. With EDIT it then opens the editor, so the editor receives the
     * filled list. Failures are ignored.
     */
    private void loadReferenceResources(final Operation op) {

        ServiceRegistry
                .getCacheStore()
                .getPostRefResources(postId,
                        new ValueCallback2<RefResourceList>() {

                            @Override
                            public boolean isCancelled() {
                                return isFinishing();
                            }

                            @Override
                            public void onSuccess2(RefResourceList result) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (refResources == null) {
                                    refResources = new ArrayList<PostRefResource>();
                                } else {
                                    refResources.clear();
                                }
                                if (result != null && result.items != null && result.items.size() > 0) {
                                    refResources.addAll(result.items);
                                }
                                adapter.notifyDataSetChanged();
                                if (op == Operation.EDIT) {
                                    openEditPost(post);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {

                            }
                        });

    }

    /**
     * Merges one page response into the screen. It updates post-level state and builds pageItems,
     * with the header first on page 1 and then each reply tagged with the page number. It merges
     * them into items according to mode, caches the page unless it is the last, and jumps to a
     * target or last-read reply. The one-shot jump targets are cleared at the end whatever
     * happened.
     */
    private void handlePostResponse(ApiResponse<PostDetail> response, int pageIndex, int mode) {

        if (response != null && response.getResult() != null) {

            PostDetail postDetail = response.getResult();
            // Every response refreshes post and the follow state toward its author.
            if (postDetail != null && postDetail.tie != null) {
                post = postDetail.tie;
                loadUserRelation(postDetail.tie.user);
            }

            if (forumId <= 0) {
                if (postDetail != null && postDetail.tie != null && postDetail.tie.tieba != null) {
                    forumId = postDetail.tie.tieba.id;
                    if(forumId>0 && ((MyApplication) getApplication()).isLoggedIn()) {
                        loadOperationRoles();
                    }
                }
            }

            isAuthor = ((MyApplication) getApplication()).isLoggedIn() && postDetail != null
                    && postDetail.tie != null && postDetail.tie.user != null
                    && postDetail.tie.user.getUserId() == ((MyApplication) getApplication()).getSsoUserId();

            // Referenced resources are reloaded only with page 1, where the header that shows them
            // is built.
            if (postDetail != null && postDetail.tie != null && pageIndex == 1) {
                if (postDetail.tie.referenceResourceFlag == 1) {
                    loadReferenceResources(Operation.NONE);
                }else{
                    if(refResources!=null){
                        refResources.clear();
                    }
                }
            }
            // isStore 1 marks the post as collected and drives the collect menu entry.
            if (postDetail.isStore == 1) {
                updateCollectState(true);
            } else {
                updateCollectState(false);
            }
            ArrayList<Object> pageItems = new ArrayList<Object>();

            // The server's page index replaces the requested one. So when the response reports
            // page 3 for a request of page 1, the rows are tagged 3 and the header block below is
            // skipped.
            Page returnPage = response.getPage();
            if (returnPage != null) {
                pageIndex = returnPage.getPageIndex();
                page = response.getPage();
            }

            // Page-1-only block: starts the reward check for the author, sets authorId and
            // authorName, sets lock and reply state, and puts the post first in pageItems.
            if (postDetail != null && postDetail.tie != null && pageIndex == 1) {
                if (postDetail.tie.user != null) {
                    rewardUser = postDetail.tie.user;
                    loadRewardInfo(rewardUser.userId);
                    authorId = postDetail.tie.user.getUserId();
                    authorName = postDetail.tie.user.getNickName();
                }
                if(postDetail.tie.lockStatus==1||postDetail.tie.topest==1||postDetail.tie.best==1) {
                    hasLockedState = true;
                }
                if(postDetail.tie.lockStatus==1){
                    canReply=false;
                    replyButton.setBackgroundResource(R.drawable.sign_btn_unclickable);
                }else{
                    canReply=true;
                    replyButton.setBackgroundResource(R.drawable.login_loginbtn_selector);
                }
                replyButton.setPadding(0, 0, 0, 0);
                pageItems.add(postDetail.tie);
            }

            PostReply replyedComment = null;
            if (postDetail.tieComments != null && postDetail.tieComments.size() > 0) {

                // Each reply is tagged with its page; every later paging decision reads this index
                // field.
                for (PostReply comment : postDetail.tieComments) {
                    comment.index = pageIndex;

                    // In POST_COMMENT_RELOAD, the first reply whose id equals pendingCommentId is
                    // kept for the scroll below.
                    if (mode == MODE_REFRESH_POST_COMMENT_RELOAD && replyedComment == null) {
                        if (pendingCommentId == Long.valueOf(comment.commentId)) {

                            replyedComment = comment;
                        }
                    }
                    if (pendingImageCommentIds.contains(comment.commentId)) {

                        for (int i = 0, n = comment.imageList.size(); i < n; i++) {
                            final ImageUrl url = comment.imageList.get(i);
                            if (!StringUtil.isEmpty(url.smallImageUrl)) {
                                if (url.smallImageUrl.startsWith("http://")) {
                                    int idx = url.smallImageUrl.indexOf("/images");
                                    if (idx > 0) {
                                        url.smallImageUrl = "http://res.community.example"
                                                + url.smallImageUrl.substring(idx);
                                        comment.imageList.get(i).smallImageUrl = url.smallImageUrl;
                                    }
                                }
                            }

                            if (!StringUtil.isEmpty(url.imageUrl)) {
                                if (url.imageUrl.startsWith("http://")) {
                                    int idx = url.imageUrl.indexOf("/images");
                                    if (idx > 0) {
                                        url.imageUrl = "http://res.community.example"
                                                + url.imageUrl.substring(idx);
                                        comment.imageList.get(i).imageUrl = url.imageUrl;
                                    }
                                }
                            }
                        }

                        pendingImageCommentIds.remove(Long.valueOf(comment.commentId));
                    }
                    pageItems.add(comment);
                }

            }
            // Nothing is merged unless page metadata has been received at least once.
            if (page != null) {
                if (mode == MODE_REFRESH_END) {
                    listContent.onLoadComplete();
                    items.addAll(pageItems);
                    adapter.notifyDataSetChanged();
                } else if (mode == MODE_REFRESH_BEGIN) {
                    listView.resetIfNeeded();
                    items.addAll(0, pageItems);
                    adapter.notifyDataSetChanged();
                    final int size = pageItems.size();
                    if (pageIndex == 1) {
                        listContent.setSelection(size - 1);
                    } else {
                        listContent.setSelection(size - 1);
                    }
                } else if (mode == MODE_REFRESH_RELOAD) {
                    listView.resetIfNeeded();
                    // A network RELOAD replaces all rows and scrolls to the top, as in the cached
                    // branch.
                    items.clear();
                    items.addAll(pageItems);
                    adapter.notifyDataSetChanged();
                    listContent.setSelection(0);
                } else if (mode == MODE_REFRESH_REFRESH) {
                    pageCache.clear();
                    listView.resetIfNeeded();
                    items.clear();
                    items.addAll(pageItems);
                    adapter.notifyDataSetChanged();
                } else if (mode == MODE_REFRESH_ROLLBACK) {
                    // For page 1, items and pageItems hold the same rows after the swap, so both
                    // lookups hit the last row. The no-more toast shows when that row is the post,
                    // meaning there are no replies, or when it is a reply and page 1 is the last
                    // page.
                    if (pageIndex == 1) {
                        items.clear();
                        items.addAll(pageItems);
                        adapter.notifyDataSetChanged();
                        if (items.size() > 0 && pageItems.size() > 0) {
                            Object obj = pageItems.get(items.size() - 1);
                            Object obj2 = pageItems.get(pageItems.size() - 1);
                            if (obj != null && obj instanceof Post) {
                                if (obj2 != null && obj2 instanceof Post) {
                                    ToastUtil.showToast(this, "没有更多了");
                                }

                            } else if (obj != null && obj instanceof PostReply) {
                                if (((PostReply) obj).commentId == ((PostReply) obj2).commentId) {
                                    if (page.getPageCount() == pageIndex) {
                                        ToastUtil.showToast(this, "没有更多了");
                                    }
                                }
                            }
                        }
                    } else {
                        // For later pages, only the last 20 rows are searched for replies tagged
                        // with this page. Those are removed and the fresh page is appended, so
                        // with 45 rows loaded the scan covers rows 25 to 44. obj2 ends as the last
                        // row itself, so the toast check reduces to whether this page is the last
                        // one.
                        listContent.getFirstVisiblePosition();
                        int count = items.size();
                        Object obj2 = null;
                        ArrayList<Object> removeCache = new ArrayList<Object>();
                        if (count > 20) {
                            for (int i = count - 20; i < count; i++) {
                                Object obj = items.get(i);
                                obj2 = obj;
                                if (obj != null && obj instanceof PostReply
                                        && ((PostReply) obj).index == pageIndex) {
                                    removeCache.add(obj);
                                }
                            }
                        } else {
                            for (int i = 0; i < count; i++) {
                                Object obj = items.get(i);
                                obj2 = obj;
                                if (obj != null && obj instanceof PostReply
                                        && ((PostReply) obj).index == pageIndex) {
                                    removeCache.add(obj);
                                }
                            }
                        }
                        if (obj2 != null
                                && ((PostReply) obj2).commentId == ((PostReply) items.get(count - 1)).commentId) {
                            if (page.getPageCount() == pageIndex) {
                                ToastUtil.showToast(this, "没有更多了");
                            }

                        }

                        items.removeAll(removeCache);
                        items.addAll(pageItems);

                        adapter.notifyDataSetChanged();
                    }
                } else if (mode == MODE_REFRESH_POST_COMMENT_RELOAD) {
                    // Replaces the list with the fresh page 1 and selects the reply just posted
                    // when it is there.
                    items.clear();
                    items.addAll(pageItems);
                    adapter.notifyDataSetChanged();

                    if (replyedComment != null) {
                        final int replyIdx = items.indexOf(replyedComment);
                        if (replyIdx > -1 && replyIdx < items.size()) {
                            listContent.setSelection(replyIdx);
                        }
                    }
                }
                // The last page is not cached, so reaching it again always goes to the network and
                // picks up new replies.
                if (pageIndex != page.getPageCount()) {
                    pageCache.put(pageIndex, pageItems);
                }

                updatePageIndicator();

                // The jump to a target or last-read reply runs only while the list holds one page:
                // at most 20 rows, or 21 when the response had a post. On a hit the saved position
                // is removed with apply, so the next open does not jump again.
                long lastReadComment = targetCommentId;
                if (lastReadComment == -1) {
                    lastReadComment = lastReadCommentId;
                }
                if (lastReadComment > 0
                        && (items.size() <= 20 || (postDetail.tie != null && items.size() <= 21))) {
                    int count = items.size();
                    for (int i = 0; i < count; i++) {
                        Object obj = items.get(i);
                        if (obj instanceof PostReply) {
                            PostReply comment = (PostReply) obj;

                            if (comment.commentId == lastReadComment) {
                                listContent.setSelection(i);
                                SharedPreferences sp = ToolUtils.getPreferences(Context.MODE_PRIVATE);
                                if (sp != null) {
                                    Editor editor = sp.edit();
                                    editor.remove("lastReadPostId");
                                    editor.remove("lastReadCommentId");
                                    editor.apply();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } else {

            ToastUtil.showToast(getApplicationContext(), "数据请求失败");
        }
        // These one-shot values are cleared after the first response of any kind, so later loads
        // never jump.
        targetCommentId = -1;
        lastReadCommentId = -1;
        lastReadPostId = -1;

    }

    /**
     * Fills attendState and attendedState for the author. A logged-out user gets 0, so the follow
     * label shows and tapping it leads to login. User ids below 1 and failures leave the state
     * unchanged.
     */
    private void loadUserRelation(final UserInfo user) {
        if (!MyApplication.getInstance().isLoggedIn()) {
            attendState = 0;
            adapter.notifyDataSetChanged();
            return;
        }
        if (user == null) {
            return;
        }
        if (user.getUserId() >= 1) {

            ServiceRegistry.getAccountService().fetchUserRelative(user.getUserId(),
                    new ValueCallback2<ApiResponse<UserRelativeResult>>() {

                        @Override
                        public boolean isCancelled() {
                            return isFinishing();
                        }

                        @Override
                        public void onSuccess2(ApiResponse<UserRelativeResult> response) {
                            if (isFinishing()) {
                                return;
                            }
                            if (response != null && response.getResult() != null
                                    && response.getResult().userRelaWrap != null
                                    && response.getResult().userRelaWrap.userRela != null) {
                                attendState = response.getResult().userRelaWrap.userRela.attend;
                                attendedState = response.getResult().userRelaWrap.userRela.attended;
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                        }
                    });
        }
    }

    /**
     * Follows or unfollows the post author. attendState 0 sends fetchApiResult with type 1, and
     * anything else sends reportUserAction with type 1. Only a successful answer changes
     * attendState and rebinds the header. Logged-out users are sent to login first.
     */
    private void toggleFollow() {
        if (!MyApplication.getInstance().isLoggedIn()) {
            McLauncherUtil.gotoLogin(this, null, "M社-帖子详情");
            return;
        }
        if (post == null || post.user == null) {
            return;
        }

        if (post.user.getUserId() < 1) {
            return;
        } else {
            if (attendState == 0) {
                ServiceRegistry.getAccountService().fetchApiResult(1, post.user.getUserId(),
                        new ValueCallback2<ApiResponse>() {

                            @Override
                            public boolean isCancelled() {
                                return isFinishing();
                            }

                            @Override
                            public void onSuccess2(ApiResponse response) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (response.isSuccess()) {
                                    attendState = 1;
                                    Toast.makeText(TopicDetailActivity.this.getApplicationContext(),
                                            "关注成功", Toast.LENGTH_SHORT).show();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(),
                                            response.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                if (isFinishing()) {
                                    return;
                                }
                                ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(), message);
                            }

                        });

            } else {
                ServiceRegistry.getAccountService().reportUserAction(1, post.user.getUserId(),
                        new ValueCallback2<ApiResponse>() {

                            @Override
                            public boolean isCancelled() {
                                return isFinishing();
                            }

                            @Override
                            public void onSuccess2(ApiResponse response) {
                                if (isFinishing()) {
                                    return;
                                }
                                if (response.isSuccess()) {
                                    attendState = 0;
                                    Toast.makeText(TopicDetailActivity.this.getApplicationContext(),
                                            "取消关注成功", Toast.LENGTH_SHORT).show();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(TopicDetailActivity.this.getApplicationContext(),
                                            response.getMsg(), Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                if (isFinishing()) {
                                    return;
                                }
                                Toast.makeText(TopicDetailActivity.this.getApplicationContext(),
                                        message, Toast.LENGTH_SHORT).show();
                            }
                        });

            }
        }
    }

    /**
     * Shows the current page over the page count on the page button, for example 3/7 when the
     * first visible row is a reply from page 3 of 7. With the header visible it shows page 1 and
     * the post label as title, and an empty list shows 0/0. The list's labels are switched for
     * header or reply, and a first visible position outside items changes nothing.
     */
    private void updatePageIndicator() {
        if (items.size() > 0 && page != null) {
            int firstVisiblePosition = listContent.getFirstVisiblePosition();
            if (firstVisiblePosition >= items.size() || firstVisiblePosition < 0) {
                return;
            }

            final Object obj = items.get(firstVisiblePosition);

            int currentPage = 1;
            if (obj instanceof Post) {
                listView.updateLabels(true);
                titleText.setText("帖子");

            } else {
                listView.updateLabels(false);
                final PostReply reply = (PostReply) obj;
                currentPage = reply.index;
                if (post != null && !StringUtil.isEmpty(post.title)) {
                    titleText.setText(post.title);
                }
            }
            StringBuilder sb = new StringBuilder(String.valueOf(currentPage));
            sb.append("/").append(page.getPageCount());
            goActionButton.setText(sb.toString());
        } else {
            goActionButton.setText("0/0");
        }

    }

    /**
     * Keeps collected, the collect icon and its label in step; both collect requests and
     * handlePostResponse go through here.
     */
    private void updateCollectState(boolean collect) {
        if (collect) {
            collected = true;
            final Drawable cancelCollect = getResources().getDrawable(R.drawable.post_uncollect);
            cancelCollect.setBounds(0, 0, cancelCollect.getMinimumWidth(),
                    cancelCollect.getMinimumHeight());
            collectText.setCompoundDrawables(cancelCollect, null, null, null);
            collectText.setText("取消收藏");
        } else {
            collected = false;
            final Drawable collect2 = getResources().getDrawable(R.drawable.post_collect);
            collect2.setBounds(0, 0, collect2.getMinimumWidth(), collect2.getMinimumHeight());
            collectText.setCompoundDrawables(collect2, null, null, null);
            collectText.setText("收藏主题");
        }
    }

    /**
     * Brings the list back to the header. When the header is loaded and the list is already at the
     * top, it jumps directly. Otherwise it smooth-scrolls and checks every 50 ms, retrying while
     * not at the top, and jumps with setSelection as soon as the top is reached or after four
     * retries. When page 1 is not loaded, it reloads it with REFRESH.
     */
    public void scrollToTop() {

        if (items != null && items.size() > 0) {
            if (items.get(0) instanceof Post) {
                if (listContent.getFirstVisiblePosition() == 0) {
                    listContent.setSelection(0);
                } else {
                    listContent.smoothScrollToPosition(0);
                    final int[] counter = {0};
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (counter[0]++ < 4) {
                                if (listContent.getFirstVisiblePosition() > 0) {
                                    listContent.smoothScrollToPosition(0);
                                    handler.postDelayed(this, 50);
                                } else {
                                    listContent.setSelection(0);
                                }

                            } else {
                                listContent.setSelection(0);
                            }
                        }
                    }, 50);
                }
            } else {
                loadPage(1, MODE_REFRESH_REFRESH);
            }
        } else {
            loadPage(1, MODE_REFRESH_REFRESH);
        }

    }

    /**
     * Wires the title bar, menu panel, list and bottom bar. The page and reply buttons stay
     * disabled until the first unfiltered page answer enables them.
     */
    private void initViews() {
        findViewById(R.id.top_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (throttle == null) {
                    throttle = new RateLimiter();
                }
                if (throttle.isDoubleTap()) {
                    scrollToTop();
                }

            }
        });
        titleText = (TextView) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        louzhuButton = (ImageView) findViewById(R.id.view_louzhu);
        louzhuButton.setOnClickListener(this);
        menuButton = (ImageView) findViewById(R.id.top_menu);
        menuSharePanel = findViewById(R.id.top_menu_share);
        menuSharePanel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menuSharePanel.setVisibility(View.GONE);
            }
        });
        menuButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the panel refreshes the sort label from descending. It shows edit for
                // the author, collect and report for others, and delete for the author or a
                // moderator with delete_tie. A second tap closes the panel.
                if (menuSharePanel.getVisibility() == View.GONE) {
                    menuSharePanel.setVisibility(View.VISIBLE);
                    if (descending) {
                        Drawable desc = getResources().getDrawable(R.drawable.post_order_inverted);
                        desc.setBounds(0, 0, desc.getMinimumWidth(),
                                desc.getMinimumHeight());
                        sortText.setCompoundDrawables(desc, null, null, null);
                        sortText.setText("倒序查看");
                    } else {
                        Drawable desc = getResources().getDrawable(R.drawable.post_order_positive);
                        desc.setBounds(0, 0, desc.getMinimumWidth(),
                                desc.getMinimumHeight());
                        sortText.setCompoundDrawables(desc, null, null, null);
                        sortText.setText("正序查看");
                    }
                    collectLayout.setVisibility(isAuthor ? View.GONE : View.VISIBLE);
                    reportLayout.setVisibility(isAuthor ? View.GONE : View.VISIBLE);

                    editLayout.setVisibility(isAuthor ? View.VISIBLE : View.GONE);
                    deleteLayout.setVisibility((authorId == MyApplication.getInstance().getSsoUserId() || canDeletePost)?View.VISIBLE:View.GONE);
                } else {
                    menuSharePanel.setVisibility(View.GONE);
                }
            }
        });

        sortText = (TextView) findViewById(R.id.post_txt_view_sort);
        collectText = (TextView) findViewById(R.id.post_txt_collect);
        shareText = (TextView) findViewById(R.id.post_txt_share);
        reportText = (TextView)findViewById(R.id.post_txt_report);
        editText = (TextView) findViewById(R.id.post_txt_edit);
        deleteText = (TextView) findViewById(R.id.post_txt_del);
        gameText = (TextView) findViewById(R.id.post_start_game);
        collectLayout = findViewById(R.id.post_collect_layout);
        shareLayout = findViewById(R.id.post_share_layout);
        reportLayout = findViewById(R.id.post_report_layout);
        editLayout = findViewById(R.id.post_edit_layout);
        deleteLayout = findViewById(R.id.post_del_layout);
        sortText.setOnClickListener(this);
        gameText.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        errorTips = (TextView) findViewById(R.id.error_tips);
        // The pull-to-refresh wrapper handles the refresh header through resetIfNeeded, while the
        // inner list takes the adapter, the load-more and scroll listeners, and onLoadComplete.
        listView = (PullToRefreshListView) this.findViewById(R.id.map_list);
        listContent = listView.getrefreshableView();
        listView.setOnRefreshListener(this);
        listContent.setOnLoadMoreListener(this);
        listContent.setOnScrollListener(this);
        listContent.setAdapter(adapter);
        replyButton=(Button)findViewById(R.id.topic_interact_reply);
        replyButton.setOnClickListener(this);

        goActionButton = (Button) findViewById(R.id.btn_go_action);
        goActionButton.setOnClickListener(this);
        goActionButton.setEnabled(false);
        replyButton.setEnabled(false);
    }

    /**
     * REQUEST_REPLY remembers the new reply id, marks it for URL rewriting when it has images, and
     * calls loadMoreIfNeeded to show it. REQUEST_CHANGE_POST passes RESULT_OK on to the caller and
     * reloads page 1 with REFRESH. Any other result code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REPLY:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        pendingCommentId = data.getLongExtra("commentId", -1);
                        boolean hasImage = data.getBooleanExtra("hasImage", false);

                        if (pendingCommentId > 0 && hasImage) {
                            pendingImageCommentIds.add(pendingCommentId);
                        }

                    }

                    loadMoreIfNeeded();

                }
                break;
            case REQUEST_CHANGE_POST:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    loadPage(1, MODE_REFRESH_REFRESH);// 重新加载.
                }
                break;
        }
    }

    /**
     * The page indicator is updated only when scrolling stops.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            updatePageIndicator();
        }
    }

    /**
     * Watches the top of the list for an upward pull to prepend the previous page. getChildAt
     * takes a child index, so for first positions at or past the child count it returns null and
     * the saved values stay unchanged. At position 0, a load starts when the list has just moved
     * up to row 0 from a higher row, or when row 0 moved down on screen by more than 10 px since
     * the last call.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (listContent.getAdapter() == null || listContent.getChildCount() == 0) {
            return;
        }
        View c = listContent.getChildAt(firstVisibleItem);
        if (c == null) {
            return;
        }
        int[] l = new int[2];
        c.getLocationOnScreen(l);
        if (firstVisibleItem == 0) {
            if (firstVisibleItem != lastFirstItem) { // 第一次到第一项，因为Item大小不同，页面位置会跳动，第一次跳到第一项时，不刷新
                if (firstVisibleItem < lastFirstItem) {
                    autoLoadOnScroll(firstVisibleItem);
                }
            } else if (lastScrollY < l[1]) {
                if (l[1] - lastScrollY > 10) {
                    autoLoadOnScroll(firstVisibleItem);
                }
            }
        }
        lastFirstItem = firstVisibleItem;
        lastScrollY = l[1];
    }

    /**
     * Prepends the page before the first visible reply, showing the header refresh first. Nothing
     * happens while a prepend is running or when row 0 is the post, and on page 1 the request for
     * page 0 is dropped by loadPage.
     */
    private void autoLoadOnScroll(int firstVisibleItem) {
        if (loadingMore) {
            return;
        }
        if (firstVisibleItem >= items.size()) {
            return;
        }

        int index;
        Object obj = items.get(firstVisibleItem);
        if (obj instanceof PostReply) {
            PostReply firstVisibleComment = (PostReply) obj;
            index = firstVisibleComment.index;
            listView.setRefreshingInternal(true);
            loadPage(index - 1, MODE_REFRESH_BEGIN);
        }
    }

    /**
     * Pull at the top. With nothing loaded, or with the post at the top, page 1 is refreshed;
     * otherwise the page before the first row is prepended. Page-1 replies with no header above
     * them do nothing.
     */
    @Override
    public void checkTouchInside() {
        if (items.size() == 0) {
            loadPage(1, MODE_REFRESH_REFRESH);
            return;
        }
        Object obj = items.get(0);
        if (obj instanceof Post) {
            loadPage(1, MODE_REFRESH_REFRESH);
        } else {
            int index = ((PostReply) obj).index;
            if (index > 1) {
                loadPage(index - 1, MODE_REFRESH_BEGIN);
            }
        }
    }

    /**
     * Load at the bottom. A last reply from an earlier page appends the next page. On the last
     * page, descending order refetches it with ROLLBACK, and an index past the count closes the
     * footer with the no-more toast. When the last row is the post, descending order refetches
     * page 1.
     */
    @Override
    public void releaseVelocityTracker() {
        if (items == null || items.size() < 1) {
            return;
        }
        Object obj = items.get(items.size() - 1);
        if (obj instanceof PostReply) {
            int index = ((PostReply) obj).index;
            if (index < page.getPageCount()) {
                loadPage(index + 1, MODE_REFRESH_END);
            }else if (index == page.getPageCount()) {
                if(descending) {
                    loadPage(index, MODE_REFRESH_ROLLBACK);
                }
            } else {
                listContent.onLoadComplete();
                ToastUtil.showToast(this, "没有更多了");
            }
        } else {
            if (descending) {
                loadPage(1, MODE_REFRESH_ROLLBACK);
            }
        }
    }

    /**
     * Logs a statistics event by resource type and opens the resource detail. Map and skin ids at
     * or above 10000000000 log the personal event name, and lower ids the other one. Types outside
     * the four known ones log only the generic click. A missing type or id returns without opening
     * anything.
     */
    private void openResource(PostRefResource ref) {
        if (ref == null || ref.innerTypeId == null || ref.resourceId == null) {
            return;
        }
        if (ref.innerTypeId == McResourceBaseTypeEnums.Map.getCode()) {
            if (ref.resourceId >= 10000000000L) {
                StatisticsUtil.onEvent(TopicDetailActivity.this, "M_ref_personal_map_detail", (String) null);
            } else {

                StatisticsUtil.onEvent(TopicDetailActivity.this, "M_ref_offical_map_detail", (String) null);
            }
        } else if (ref.innerTypeId == McResourceBaseTypeEnums.Script.getCode()) {
            StatisticsUtil.onEvent(TopicDetailActivity.this, "M_ref_offical_mod_detail", (String) null);
        } else if (ref.innerTypeId == McResourceBaseTypeEnums.Texture.getCode()) {
            StatisticsUtil.onEvent(TopicDetailActivity.this, "M_ref_offical_texture_detail", (String) null);
        } else if (ref.innerTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
            if (ref.resourceId >= 10000000000L) {
                StatisticsUtil.onEvent(TopicDetailActivity.this, "M_ref_personal_skin_detail", (String) null);
            } else {
                StatisticsUtil.onEvent(TopicDetailActivity.this, "M_ref_offical_skin_detail", (String) null);
            }
        }
        ResourceDetailActivity.openDetail(this, ref.innerTypeId, ref.resourceId);
        StatisticsUtil.onEvent(TopicDetailActivity.this, "m_post_detail_resource_click", (Map) null);
    }

    /**
     * Opens the big image viewer at the given position, which comes from the one-based image tags,
     * with the whole list passed as a serializable extra.
     */
    public void openImageViewer(int index, List<JsToJavaResponse.ImageItem> imageList) {
        Intent intent = new Intent(this, WebBigImageActivity.class);
        intent.putExtra("position", index);

        Bundle bundle = new Bundle();
        bundle.putSerializable("images", (Serializable) imageList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shows the go-to-page picker as an overlay window. The view and its buttons are built once.
     * Each call resets the picker maximum to the current page count and its value to the page of
     * the first visible reply, or 1 on the header. The view is added only when not yet attached
     * and slides up over 300 ms; confirm reloads the chosen page.
     */
    public void showGotoPageDialog() {
        if (page == null) {
            return;
        }
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        if (gotoPageView == null) {

            gotoPageView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.goto_page, null);
            final NumberPicker picker = (NumberPicker) gotoPageView.findViewById(R.id.page);

            picker.setVisibaleItems(5);
            picker.setMaxValue(page.getPageCount());
            picker.setMinValue(1);
            picker.setValue(1);
            picker.setFocusable(true);
            picker.setFocusableInTouchMode(true);
            gotoPageView.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    reloadPage(picker.getValue());
                    hideGotoPage();
                }
            });
            gotoPageView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideGotoPage();
                }
            });
            gotoPageView.findViewById(R.id.shade).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideGotoPage();
                }
            });
        }
        final NumberPicker picker = (NumberPicker) gotoPageView.findViewById(R.id.page);
        picker.setMaxValue(page.getPageCount());
        int firstPos = listContent.getFirstVisiblePosition();
        if (firstPos < items.size()) {
            Object obj = items.get(firstPos);
            if (obj instanceof PostReply) {
                PostReply comment = (PostReply) obj;
                picker.setValue(comment.index);
            } else {
                picker.setValue(1);
            }

        } else {
            picker.setValue(1);
        }

        if (gotoPageView.getParent() == null) {

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            lp.format = PixelFormat.TRANSPARENT;
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;

            windowManager.addView(gotoPageView, lp);
        }

        gotoPageView.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);

        gotoPageView.startAnimation(animation);
    }

    /**
     * Hides the picker and plays the slide-down; the view stays attached to the window manager for
     * the next show.
     */
    private void hideGotoPage() {
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        animation.setDuration(300);
        gotoPageView.setVisibility(View.GONE);
        gotoPageView.startAnimation(animation);
    }

    /**
     * Clears the rows but keeps pageCache, so RELOAD can show a cached page without a request.
     */
    private void reloadPage(int page) {
        items.clear();
        adapter.notifyDataSetChanged();
        loadPage(page, MODE_REFRESH_RELOAD);
    }

    /**
     * Confirmation dialog for deleting the post (type 0) or a reply (type 1). The dialog object is
     * reused, but its content view is rebuilt each time, so the OK listener always captures the
     * current type and reply. Its width is 83 percent of the display, 896 px on a 1080 px screen.
     */
    private void showDeleteDialog(final int type, final PostReply postReply) {
        if (deleteDialog == null) {
            deleteDialog = new Dialog(this, R.style.loading_dialog);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_del_post, null);
        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        if(type==0) {
            content.setText(getResources().getString(R.string.community_del_post_dialog_content_1));
        }else {
            content.setText(getResources().getString(R.string.community_del_post_dialog_content_2));
        }
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Own post or reply uses the author delete; otherwise the moderator delete is used
                // when that permission is held. With neither, the dialog just closes.
                if(type==0) {
                    if (authorId == MyApplication.getInstance().getSsoUserId()) {
                        deletePost();
                    } else if (canDeletePost) {
                        deletePostAsModerator();
                    }
                }else {
                    if (postReply.user != null && postReply.user.getUserId() == MyApplication.getInstance().getSsoUserId()) {
                        deleteComment(postReply);

                    } else {
                        if (canDeleteComment) {
                            deleteCommentAsModerator(postReply);
                        }
                    }
                }
                deleteDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 定义宽度
        lp.width = (int) (display.getWidth() * 0.83);

        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setCancelable(true);
        deleteDialog.setContentView(view, lp);

        deleteDialog.show();
    }

    /**
     * Author delete of the post, sent through getFollowers with the post id. Success finishes the
     * screen, and a rejected response shows its message.
     */
    private void deletePost() {
        ServiceRegistry.getCacheStore().getFollowers(postId, new ValueCallback2<ApiResponse>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(), "删除帖子成功");
                    finish();
                } else
                {
                    ToastUtil.showToast(TopicDetailActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.showToast(TopicDetailActivity.this, message);
            }
        });

    }

    /**
     * Author delete of a reply, sent through getFollowing with the reply id. On success the reply
     * is removed from items and from its cached page, then the list is rebound.
     */
    private void deleteComment(final PostReply comment) {
        if (comment == null) {
            return;
        }
        ServiceRegistry.getCacheStore().getFollowing(comment.commentId, new ValueCallback2<ApiResponse>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(), "删除回帖成功");
					items.remove(comment);
					ArrayList<Object> ll=	pageCache.get(comment.index);
					   if(ll!=null)
					   {
						   if(ll.contains(comment))
						   {
							   ll.remove(comment);   
						   }
					   }
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
                } else
                {
                    ToastUtil.showToast(TopicDetailActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.showToast(TopicDetailActivity.this, message);
            }
        });

    }

    /**
     * Moderator delete of the post through getLikes; otherwise handled the same way as deletePost.
     */
    private void deletePostAsModerator() {
        ServiceRegistry.getCacheStore().getLikes(postId, new ValueCallback2<ApiResponse>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(), "删除帖子成功");
                    finish();
                } else
                {
                    ToastUtil.showToast(TopicDetailActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.showToast(TopicDetailActivity.this, message);
            }
        });

    }

    /**
     * Moderator delete of a reply through getBlocked; otherwise handled the same way as
     * deleteComment.
     */
    private void deleteCommentAsModerator(final PostReply comment) {
        if (comment == null) {
            return;
        }
        ServiceRegistry.getCacheStore().getBlocked(comment.commentId, new ValueCallback2<ApiResponse>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse response) {
                if (isFinishing()) {
                    return;
                }
                if (response.isSuccess()) {
                    ToastUtil.showToast(TopicDetailActivity.this.getApplicationContext(), "删除回复成功");
                    items.remove(comment);
                    ArrayList<Object> ll=	pageCache.get(comment.index);
                    if(ll!=null)
                    {
                        if(ll.contains(comment))
                        {
                            ll.remove(comment);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else
                {
                    ToastUtil.showToast(TopicDetailActivity.this, response.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.showToast(TopicDetailActivity.this, message);
            }
        });

    }

    /**
     * Shares the loaded post, or fetches it first with the SHARE follow-up.
     */
    private void sharePost() {
        if (post != null) {
            sharePostEntity(post);
        } else {
            loadPostDetail(Operation.SHARE);
        }
    }

    /**
     * Builds the share entry. The title is the prefix plus the post title, the link comes from the
     * share URL template with {id} replaced by the post id, and the content is blankContent. The
     * image is the first post image's thumbnail, or its full image when there is no thumbnail.
     * Relative paths get the fixed image prefix, and posts without images use a fixed default
     * picture.
     */
    private void sharePostEntity(Post post) {
        if (post != null) {
            ShareEntity se = new ShareEntity();
            se.setTitle("M社-" + post.title);
            se.setTagUrl(Constant.POST_SHARE_URL.replace("{id}", "" + post.id));
            String shareImg = null;
            if (post.imageList != null && post.imageList.size() > 0) {
                ImageUrl postImageUrl = post.imageList.get(0);
                if (!StringUtil.isEmpty(postImageUrl.smallImageUrl)) {
                    shareImg = postImageUrl.smallImageUrl;
                } else {
                    shareImg = postImageUrl.imageUrl;
                }
            }
            if (shareImg != null && !shareImg.startsWith("http")) {
                shareImg = "http://img.community.example" + shareImg;
            }

            if (shareImg != null) {
                se.setImgUrl(shareImg);
            } else {
                se.setImgUrl("http://www.community.example/resources/images/img5.jpg");
            }

            se.setContent(post.blankContent);

            Intent appStoreIntent = new Intent(this, SharePlaformActivity.class);
            appStoreIntent.putExtra("ShareEntity", se);
            startActivity(appStoreIntent);

        }
    }

    /**
     * Edits the loaded post, or fetches it first with the EDIT follow-up.
     */
    private void editPost() {
        if (post != null) {
            openEditPost(post);
        } else {
            loadPostDetail(Operation.EDIT);
        }
    }

    /**
     * Asks canSubmitPost whether the post may be changed, then opens the editor with the forum's
     * post types. When the post's forum already carries them they are used directly; otherwise
     * they are fetched with getForum, and a failure there still opens the editor without types. A
     * refusal shows canSubmitMsg when there is one.
     */
    private void openEditPost(final Post post) {
        if (post != null) {

            if (!NetToolUtil.isNetworkAvailable(this)) {
                ToastUtil.showToast(this, getString(R.string.connect_net));
                return;
            }

            ServiceRegistry.getCacheStore().canSubmitPost(forumId, post.id,
                    new ValueCallback2<PostCanComment>() {
                        @Override
                        public boolean isCancelled() {
                            return isFinishing();
                        }

                        @Override
                        public void onSuccess2(final PostCanComment canChange) {
                            if (isFinishing()) {
                                return;
                            }
                            if (canChange != null) {
                                if (canChange.canSubmitCode == 1) {
                                    if (post.tieba != null &&
                                            post.tieba.tieTypes != null) {
                                        openWritePost(post, post.tieba.tieTypes, canChange);
                                    } else if (post.tieba != null) {
                                        ServiceRegistry.getCacheStore().getForum(1, post.tieba.id,
                                                new ValueCallback2<Forum>() {
                                                    @Override
                                                    public boolean isCancelled() {
                                                        return isFinishing();
                                                    }

                                                    @Override
                                                    public void onSuccess2(Forum r) {
                                                        if (isFinishing()) {
                                                            return;
                                                        }
                                                        openWritePost(post, r != null ? r.tieTypes
                                                                : null, canChange);
                                                    }

                                                    @Override
                                                    public void onFailure(int errorCode,
                                                                          String message) {
                                                        if (isFinishing()) {
                                                            return;
                                                        }
                                                        openWritePost(post, null, canChange);
                                                    }

                                                });

                                    } else {
                                        openWritePost(post, null, canChange);
                                    }
                                } else if (canChange.canSubmitMsg != null) {
                                    ToastUtil.showToast(TopicDetailActivity.this, canChange.canSubmitMsg);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                            if (isFinishing()) {
                                return;
                            }
                            ToastUtil.showToast(TopicDetailActivity.this, message);
                        }
                    });
        }
    }

    /**
     * Starts the post editor with the post and the current referenced resources. The changeForum
     * extra is added only when canChangeTieba is not 1, and the result comes back as
     * REQUEST_CHANGE_POST.
     */
    private void openWritePost(final Post post, List<PostType> postTypes,
            final PostCanComment canChange) {
        Intent intent = new Intent(this, WritePostActivity.class);
        intent.putExtra("post", post);
        intent.putExtra("refResources", (Serializable) refResources);
        intent.putExtra("canChangeForum", true);
        if (canChange != null && canChange.canChangeTieba!= 1) {
            intent.putExtra("changeForum", canChange);
        }
        if (postTypes !=null) {
        	intent.putExtra("postTypes", (Serializable) postTypes);
        }
        startActivityForResult(intent, REQUEST_CHANGE_POST);
    }
    
    /**
     * Shows a one-button popup that copies the given text, with &lt; and &gt; turned back into
     * angle brackets. The popup is centered horizontally on the anchor and placed 45 dp above its
     * vertical center. A 200 px tall anchor at y 300 on a density 3 screen gives 400 minus 135, so
     * y is 265. A negative y is replaced by 50 dp, and one past the screen height by the height
     * minus 50 dp.
     */
    public static void showCopyPopup( final Context context, View parent, final String content ){
		if( context == null || content == null ){
			return;
		}
		
		View contentView = LayoutInflater.from( context ).inflate( R.layout.pop_up_message_center_del, null );
		final PopupWindow popView = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true );
		popView.setOutsideTouchable(true);
		// Gives the popup a background, which PopupWindow uses for its outside-touch dismissal.
		popView.setBackgroundDrawable(new BitmapDrawable());
    	
		TextView copyText = (TextView) contentView.findViewById( R.id.copy );
		copyText.setText( "复制全文" );
		copyText.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ClipboardManager clip = (ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE );
				clip.setPrimaryClip( ClipData.newPlainText( "mctools", content.replaceAll( "&lt;", "<" ).replaceAll( "&gt;", ">" ) ) );
				ToastUtil.showToast(context, context.getResources().getString( R.string.comment_copy_success ));
				popView.dismiss();
			}
		} );
		int[] position = new int[2];
		parent.getLocationInWindow(position);
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ parent.getWidth(), location[1] + parent.getHeight());
		contentView.measure(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		int contentViewWidth = contentView.getMeasuredWidth();
		contentView.getMeasuredHeight();
		final int popupWidth = contentViewWidth;
		final int offsetX = anchorRect.centerX() - (popupWidth / 2);
		int offsetY = 0;
		offsetY = anchorRect.centerY() - DisplayUtil
				.dip2px(context, 45);
		if (offsetY < 0) {
			offsetY = DisplayUtil.dip2px(context, 50);
		} else if (offsetY > DisplayUtil.getScreenHeight(context)) {
			offsetY = DisplayUtil.getScreenHeight(context) - DisplayUtil
					.dip2px(context, 50);
		}
		popView.showAtLocation( parent, Gravity.NO_GRAVITY, offsetX, offsetY  );
    }
    
    /**
     * State for the reward overlay: the gif view, the root, packed and spread panels, and the
     * author shown in the reward dialog and rank screen. The flag makes the reward check run once
     * per screen.
     */
    private GifImageView rewardGif;
	private View rewardRootView, rewardPackedView, rewardSpreadView;
	private UserInfo rewardUser;
	private boolean rewardChecked;
	
	/**
	 * Checks whether the author can receive rewards, skipping the current user's own posts and any
	 * call after the first. A result with a tip user shows the reward overlay; errors are ignored.
	 */
	private void loadRewardInfo( long userId ){
		if ((MyApplication.getInstance().getSsoUserId() == userId) || rewardChecked) {
			return;
		}
		if (!rewardChecked) {
			rewardChecked = true;
		}
		ApiClient.getInstance().getCanBeReward(MyApplication.getInstance().getRequestHeaders(), userId, new ResultCallback<CanBeRewardResult>() {
			
			@Override
			public boolean isDone() {
				return isFinishing();
			}

			@Override
			public void onSuccess(CanBeRewardResult result) {
				if (isFinishing()) {
					return;
				}
				if (result != null && result.item != null && result.item.tipUser != null) {
				    showRewardDialog(result);
					
				}
			}

			@Override
			public void onError(int code, String msg) {
			  
			}
		});
	}	
	/**
	 * Adds the reward overlay on top of the content, anchored bottom-right. The entry gif is read
	 * from raw resources on a background thread and handed to the gif view on the UI thread.
	 * Tapping the packed panel opens the spread panel and makes the root clickable, so a tap on
	 * the root folds it back. The root starts unclickable, so touches reach the page while the
	 * overlay is packed.
	 */
	private void showRewardDialog( final CanBeRewardResult rewardResult ){
		
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		fl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		View contentView = LayoutInflater.from( TopicDetailActivity.this ).inflate( R.layout.reward_resdetail_layout, null );
		rewardPackedView = contentView.findViewById(R.id.reward_resdetail_packed_view);
		rewardGif=(GifImageView)contentView.findViewById(R.id.reward_enter_gif);
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
			public void run() {
				new Thread() {
					
					public void run() {
						InputStream input = getResources().openRawResource(R.raw.reward_enter_gif);
						byte[] data = null;
						try {
							data = McLauncherUtil.readBytes(input);
							input.close();
						} catch (IOException e) {
							e.printStackTrace();

						}
						final byte[] bs = data;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isFinishing()) {
									return;
								}
								rewardGif.setBytes(bs);
								rewardGif.a();
							}
						});
					}
				}.start();
			}
		});
		
		rewardRootView = contentView.findViewById(R.id.dialog_root_view);
		rewardRootView.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rewardRootView.setClickable(false);
				ViewAnimationHelper.slideOut(rewardSpreadView, 1);
				ViewAnimationHelper.slideIn(rewardPackedView, 2);
			}
		} );
		rewardRootView.setClickable(false);
		rewardSpreadView = contentView.findViewById(R.id.reward_resdetail_spread_view);
		rewardPackedView.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rewardRootView.setClickable(true);
				ViewAnimationHelper.slideOut(rewardPackedView, 1);
				ViewAnimationHelper.slideIn(rewardSpreadView, 2);
			}
		} );
		
		contentView.findViewById( R.id.res_reward_btn ).setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The reward dialog needs both the author and the post. Its comment callback opens
				// the reply editor with the current replyCommentId as a REQUEST_REPLY.
				if (rewardUser != null && post != null) {
					RewardDialog rewardDialog = new RewardDialog(
							TopicDetailActivity.this,
							R.style.reward_dialog, rewardUser, 9, post.id,
							rewardResult.item.tipUser, new RewardDialog.RewardCallback() {
								@Override
								public void onGotoComment() {
									Intent intent = new Intent(TopicDetailActivity.this, WritePostActivity.class);
									intent.putExtra("postId", postId);
									intent.putExtra("commentId", replyCommentId);
									startActivityForResult(intent, REQUEST_REPLY);
								}
							});
					rewardDialog.show();

				}
			}
		} );
		
		
		
		
		View rankView = contentView.findViewById(R.id.goto_rank_layout);
		View userLayout = contentView.findViewById(R.id.reward_resdetail_user_layout);
		TextView noRewardTips = (TextView) contentView.findViewById(R.id.no_reward_txt);
		rankView.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (rewardUser != null) {

					StatisticsUtil.onEvent(TopicDetailActivity.this, "reward_goto_rank_enter", "param", "帖子详情");

					Intent intent = new Intent(TopicDetailActivity.this, RewardRankActivity.class);
					intent.putExtra("user", rewardUser);
					startActivity(intent);
				}
			}
		} );
		// Without rewarders, only the empty notice shows. Otherwise up to four avatars are filled
		// in order, so six rewarders fill all four slots and two fill the first two, and the count
		// text shows orderCount.
		if ( rewardResult == null || rewardResult.item == null || rewardResult.item.orderUsers == null || rewardResult.item.orderUsers.size() <= 0 ) {
			noRewardTips.setVisibility(View.VISIBLE);
			rankView.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
		} else {
			List<ImageView> imgList = new ArrayList<ImageView>();
			imgList.add((ImageView) contentView.findViewById(R.id.reward_resdetail_user1));
			imgList.add((ImageView) contentView.findViewById(R.id.reward_resdetail_user2));
			imgList.add((ImageView) contentView.findViewById(R.id.reward_resdetail_user3));
			imgList.add((ImageView) contentView.findViewById(R.id.reward_resdetail_user4));
			int size = rewardResult.item.orderUsers.size();
			for (int i=0; i<4 && i<size; i++) {
				CanBeRewardResult.OrderUsers user = rewardResult.item.orderUsers.get(i);
				if (user != null && !TextUtils.isEmpty(user.avatarUrl)) {
					ImageLoader.displayAvatar(this, user.avatarUrl, imgList.get(i));
				}
			}
			TextView rewardNum = (TextView) contentView.findViewById(R.id.reward_num);
			rewardNum.setText(String.format("%d人为TA投币", rewardResult.item.orderCount));
			noRewardTips.setVisibility(View.GONE);
			rankView.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.VISIBLE);
		}
		
		
		
		addContentView( contentView, fl );
	}


}
