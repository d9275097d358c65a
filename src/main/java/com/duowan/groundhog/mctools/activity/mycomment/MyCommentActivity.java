/*
 * Shows the current user's comments in an expandable list, one group per comment, with up to
 * replyPreviewCount replies under each as children, and lets the user like, copy, report or answer
 * a reply. onCreate checks the network, shows the spinner and calls loadComments, which appends
 * each fetched page to comments and advances page. The list's load-more hook calls onLoadMore,
 * which uses the last response's page info to decide whether to fetch again. The inner adapter
 * reads comments and repliesByCommentId directly, so any change to either must be followed by
 * notifyDataSetChanged. A separate status request sets canReport, which the report action checks
 * when tapped.
 */
package com.duowan.groundhog.mctools.activity.mycomment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.common.UserReportActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.message.CommentAllReplyActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.LoadMoreExpandableListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.CommentFunctionStatus;
import com.selbezo.model.entity.CommentReplyItem;
import com.selbezo.model.entity.MyComment;
import com.selbezo.model.entity.MyCommentResponse;
import com.selbezo.model.result.CommentReplyLikeResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的评论
 */
public class MyCommentActivity extends BaseActionBarActivity implements LoadMoreExpandableListview.OnLoadMoreListener {
    /**
     * Expandable list that also tells this activity, through onLoadMore, when the user reaches its
     * end.
     */
    LoadMoreExpandableListview commentList;
    MyCommentAdapter adapter;
    /**
     * Retry panel shown when there is no network at start; its button hides it again and reloads.
     */
    LinearLayout connectLayout;
    TextView connectDesc;
    /**
     * Shown in place of the list for an empty result or an error, with the message from the
     * response when there is one.
     */
    TextView noCommentView;
    /**
     * Result of the latest loadComments call, replaced on every success callback whatever its
     * code; onLoadMore reads its page info.
     */
    MyCommentResponse response = null;
    /**
     * All comments loaded so far; each successful page is appended, never replaced, and the
     * adapter uses it as its group list.
     */
    List<MyComment> comments = new ArrayList<MyComment>();
    /**
     * Notified on every touch on the list when set; the touch listener checks for null first.
     */
    private TouchCallback touchCallback = null;
    /**
     * Static, so one Toast is shared by all instances of this activity and reused by showToast.
     */
    private static Toast toast;
    /**
     * Next page to request, starting at 1; it advances only after a response whose comment list is
     * non-null, so a failed load asks for the same page again.
     */
    int page = 1;
    /**
     * Kept so inner listeners and callbacks can use the activity as a Context.
     */
    private Activity activity = null;
    /**
     * Replies per comment id; the adapter looks up children here, and likeReply updates like
     * counts in these same objects.
     */
    private Map<Long, List<CommentReplyItem>> repliesByCommentId = new HashMap<Long, List<CommentReplyItem>>();
    /**
     * Cap on child rows per comment: a comment with 8 replies shows 5, one with 3 shows 3.
     */
    private int replyPreviewCount = 5;
    /**
     * Starts true and is set from the function-status request; if that request fails or is not
     * successful it keeps its current value.
     */
    private boolean canReport = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.my_comment);
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(getResources().getString(R.string.my_comment));


        commentList = (LoadMoreExpandableListview) findViewById(R.id.map_list);
        connectLayout = (LinearLayout) findViewById(R.id.connect);

        // The adapter reads the activity's collections directly, so it can be attached before any
        // data arrives and is refreshed with notifyDataSetChanged.
        adapter = new MyCommentAdapter();
        commentList.setAdapter(adapter);
        commentList.setOnLoadMoreListener(this);
        // Forwards each touch to touchCallback and returns false, so the list still scrolls and
        // handles the touch itself.
        commentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchCallback != null) {
                    touchCallback.onTouched();
                }
                return false;

            }
        });
        connectDesc = (TextView) findViewById(R.id.connnet_desc);
        noCommentView = (TextView) findViewById(R.id.no_comment);
        // Retry button: without a network it only shows a toast; otherwise it hides the retry
        // panel, shows the spinner and loads the current page.
        findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetToolUtil.isNetworkAvailable(MyCommentActivity.this)) {
                    showToast(getResources().getString(R.string.connect_net));
                } else {
                    Log.i("-", "connect");
                    connectLayout.setVisibility(View.GONE);
                    showLoading();
                    loadComments();
                }
            }
        });
        // Loads the first page only when online; offline, the list is hidden and the retry panel
        // with its button is shown instead.
        if (NetToolUtil.isNetworkAvailable(this)) {
            showLoading();
            loadComments();

        } else {
            commentList.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDesc != null) {
                connectDesc.setText(getResources().getString(R.string.no_wifi_map));
            }
        }


        MyApplication application = MyApplication.getInstance();
        // Asks the server which comment functions are enabled; on a successful response, only
        // canInform equal to the string "1" leaves reporting on, and any other value turns it off.
        ServiceRegistry.getListApi().getFunctionStatus(application.getRequestHeaders(), application.getToken(), application.getSsoUserId(), new ValueCallback2<ApiResponse>() {
            @Override
            public boolean isCancelled() {
                // Reports the request as cancelled once the activity is finishing; the success
                // callback also checks isFinishing itself before touching state.
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse apiResponse) {
                if (isFinishing()) {
                    return;
                }
                if (apiResponse.isSuccess()) {
                    CommentFunctionStatus commentFunctionStatus = (CommentFunctionStatus) apiResponse.getResult();
                    canReport = "1".equals(commentFunctionStatus.canInform);

                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });

    }

    /**
     * Fetches the comments for the current page; used for the first load, for the retry button and
     * for each load-more. On success it picks one of three outcomes: comments appended and the
     * list shown, a response with no comment list (no-comment text shown), or an error code or
     * null response (server message or unknown-error text shown). A failure shows the error
     * message.
     */
    private void loadComments() {
        ServiceRegistry.getAccountService().fetchMyComments(new ValueCallback2<MyCommentResponse>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(MyCommentResponse data) {
                if (isFinishing()) {
                    return;
                }
                // The load-more footer is stopped first, whatever the outcome.
                commentList.finishLoading();
                connectLayout.setVisibility(View.GONE);
                // Stored before the code is checked, so onLoadMore always works from the latest
                // response, good or bad.
                response = data;
                if (response != null && response.getCode() == 200 && response.getResult() != null) {
                    if (response.getResult().getComments() != null) {
                        // The page advances whenever a list arrives, even an empty one: after page
                        // 1 loads, the next request asks for page 2.
                        page++;
                        comments.addAll(response.getResult().getComments());
                        // Tests the accumulated total, not this page, so an empty later page keeps
                        // the earlier comments visible.
                        if (comments.size() > 0) {
                            commentList.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                            noCommentView.setVisibility(View.GONE);
                        } else {
                            noCommentView.setVisibility(View.VISIBLE);
                            commentList.setVisibility(View.GONE);
                        }
                    } else {
                        noCommentView.setVisibility(View.VISIBLE);
                        // A response without a comment list gets the fixed no-comment text; an
                        // empty list in the branch above keeps whatever text the view already had.
                        noCommentView.setText(getResources().getString(R.string.my_comment_no_comment));
                        commentList.setVisibility(View.GONE);
                    }
                } else {
                    noCommentView.setVisibility(View.VISIBLE);
                    // For an error code the server's message is shown, or the unknown-error text
                    // when there is no response at all.
                    if (response != null) {
                        noCommentView.setText(response.getMsg());
                    } else {
                        noCommentView.setText(getResources().getString(R.string.unknown_error));
                    }
                }
                // The spinner is hidden on every success path after the views are updated.
                hideLoading();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                // Page stays as it was, so the next load-more or retry requests the same page.
                hideLoading();
                commentList.finishLoading();
                noCommentView.setVisibility(View.VISIBLE);
                noCommentView.setText(msg);
            }
        }, page);

    }


    /**
     * 显示等待层
     */
    private View loadingView;
    private ImageView loadingImage;

    /**
     * Finds the loading overlay lazily on first call and starts the spinning image; a linear
     * interpolator keeps the rotation at constant speed. If the overlay is not in the layout,
     * loadingView stays null and the lookup is tried again on the next call. Later calls reuse the
     * cached views and restart the animation.
     */
    @Override
    public void showLoading() {
        if (null == loadingView) {
            loadingView = findViewById(R.id.loading);
            loadingImage = (ImageView) findViewById(R.id.img);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.round_loading);
                LinearInterpolator lin = new LinearInterpolator();

                rotateAnimation.setInterpolator(lin);
                loadingImage.startAnimation(rotateAnimation);
            }
        } else {
            loadingView.setVisibility(View.VISIBLE);
            //持续旋转
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
            loadingImage.startAnimation(rotateAnimation);
        }
    }


    /**
     * Only acts once showLoading has found the overlay; clearing the animation stops the image
     * spinning while it is hidden.
     */
    @Override
    public void hideLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
            //停止旋转
            loadingImage.clearAnimation();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 点赞（回复）
     */
    private void likeReply(String commentId, String replyId) {
        // Session headers, token and SSO user id are read from the application object and sent
        // with the like request.
        final Map<String, String> headers = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
        String session = ((MyApplication) activity.getApplicationContext()).getToken();
        long userId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getListApi().likeCommentReply(headers, session, userId, commentId, replyId, new ValueCallback2<CommentReplyLikeResult>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failure only shows the server message; no local count changes.
                ToastUtil.showToast(activity, errorMessage);
            }

            @Override
            public void onSuccess2(CommentReplyLikeResult response) {
                if (isFinishing()) {
                    return;
                }
                // The count is bumped locally instead of reloading: the reply list for the
                // returned comment id is found, every reply with the returned reply id gains one
                // like, and the adapter redraws. A reply at 4 likes then shows 5.
                if (response != null && response.getReplyLight() != null) {

                    List<CommentReplyItem> currentReplies = repliesByCommentId.get(response.getReplyLight().getCommentId());
                    if (currentReplies != null) {
                        for (CommentReplyItem comment : currentReplies) {
                            if (comment.getReplyId() == response.getReplyLight().getReplyId()) {
                                comment.setLightCounts(comment.getLightCounts() + 1);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // This toast is shown for every success callback that gets this far, including one
                // whose body has no like details.
                ToastUtil.showToast(activity, getResources().getString(R.string.comment_has_like));

            }
        });
    }

    /**
     * Called by the list when the user reaches its end. Without a network it stops the footer and
     * shows a toast. With one, it compares the last response's page count with its page index:
     * count 3 and index 2 loads again, count 3 and index 3 stops the footer and says there is
     * nothing more.
     */
    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(this)) {
            // response holds the result of the last load. After a failed load it has no page info,
            // so the same page is requested again.
            if (response == null || response.getResult() == null) {
                loadComments();
                return;
            }
            Log.i("onLoadMore", "count:" + response.getResult().getPage().getPageCount() + ", index:" + response.getResult().getPage().getPageIndex());
            if (response.getResult().getPage().getPageCount() > response.getResult().getPage().getPageIndex()) {
                loadComments();
            } else {
                commentList.finishLoading();
                showToast(getResources().getString(R.string.comment_no_more_comment_toast));
            }
        } else {
            commentList.finishLoading();
            showToast(getResources().getString(R.string.connect_net));
        }

    }


    /**
     * Reuses the shared toast, so rapid calls replace the text of one toast instead of queuing
     * several; it is built from the application context rather than this activity.
     */
    public void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();


    }


    /**
     * Adapter over comments and repliesByCommentId: groups are comment positions and children are
     * the first replies of each comment, up to replyPreviewCount.
     */
    class MyCommentAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return getReply(groupPosition, childPosition);
        }

        /**
         * Ids are plain positions, which shift when pages are appended, so hasStableIds returns
         * false.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getComment(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return comments.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Indexes comments directly, so the position must be below getGroupCount.
         */
        public MyComment getComment(int groupPosition) {
            return comments.get(groupPosition);
        }

        /**
         * Returns 0 for a comment with id 0 or with no reply list in repliesByCommentId, otherwise
         * the reply count capped at replyPreviewCount.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            MyComment currentAdvice = getComment(groupPosition);
            if (currentAdvice != null) {
                if (currentAdvice.getCommentId() != 0) {
                    if (repliesByCommentId.get(currentAdvice.getCommentId()) != null) {
                        return repliesByCommentId.get(currentAdvice.getCommentId()).size() > replyPreviewCount ? replyPreviewCount : repliesByCommentId.get(currentAdvice.getCommentId()).size();
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }

        /**
         * Returns null when the comment has no entry in repliesByCommentId; getChildView checks
         * for null before filling its row.
         */
        public CommentReplyItem getReply(int groupPosition, int childPosition) {
            MyComment currentAdvice = getComment(groupPosition);
            if (currentAdvice != null) {
                List<CommentReplyItem> thisAdviceReplies = repliesByCommentId.get(currentAdvice.getCommentId());
                if (thisAdviceReplies != null) {
                    return thisAdviceReplies.get(childPosition);
                }
            }
            return null;
        }

        /**
         * Children are not selectable as rows; their like, avatar, all-replies and wrapper views
         * carry their own click listeners.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Builds a comment row with view-holder reuse: a new view is inflated and its sub-views
         * cached in its tag, a recycled one gets its holder back from the tag.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            CommentViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(MyCommentActivity.this).inflate(R.layout.my_comment_list_item, null);
                holder = new CommentViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.head);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.like = (TextView) convertView.findViewById(R.id.like);
                holder.commentFrom = (TextView) convertView.findViewById(R.id.comment_from);
                holder.spreadAction = convertView.findViewById(R.id.sprend_action);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                holder.authTypeImage = (ImageView)convertView.findViewById(R.id.auth_type_image);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            final MyComment comment = getComment(groupPosition);
            if (comment != null) {

                holder.time.setText(DateFormatUtils.formatRelativeDate(comment.getCreateTime()));
                holder.content.setText(comment.getContent());
                holder.like.setText(comment.getLightCounts() + getResources().getString(R.string.comment_like));
                // The source line depends on the subject type: 1 puts the article label before the
                // title, 2 puts the type name for oSubType before it, any other type shows the
                // title alone.
                if (comment.getCommentSubjectType() == 1) {
                    holder.commentFrom.setText(getResources().getString(R.string.my_comment_artical) + comment.getoTitle());
                } else if (comment.getCommentSubjectType() == 2) {
                    holder.commentFrom.setText(AppUtil.getHistoryTypeName(comment.getoSubType()) + comment.getoTitle());
                } else {
                    holder.commentFrom.setText(comment.getoTitle());
                }
                // Tapping the source opens its detail page: type 1 with sub-type 0, type 2 with
                // oSubType; other types do nothing.
                holder.commentFrom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (comment.getCommentSubjectType() == 1) {
                            AppUtil.startDetailActivity(MyCommentActivity.this, 0, -1, comment.getoTitle(), comment.getObjectId());
                        } else if (comment.getCommentSubjectType() == 2) {
                            AppUtil.startDetailActivity(MyCommentActivity.this, comment.getoSubType(), -1, comment.getoTitle(), comment.getObjectId());
                        }
                    }
                });
                // Avatar and nickname come from the application's current user, not from the
                // comment object.
                String avatar = ((MyApplication) getApplication()).getAvatarUrl();
                String userName = ((MyApplication) getApplication()).getNickName();

                if (avatar != null) {
                    ImageLoader.displayAvatar(MyCommentActivity.this, avatar, holder.avatar);
                } else {
                    holder.avatar.setImageResource(R.drawable.user_profile_default);
                }
                if (userName != null) {
                    holder.nickname.setText(userName);
                }
                // The verification badge appears only when the user is authed and has a non-empty
                // badge URL; otherwise it is hidden.
                if( MyApplication.getInstance().isAuthed() && !StringUtil.isEmpty(MyApplication.getInstance().authTypeImgUrl) ){
                    ImageLoader.displayImage(activity, MyApplication.getInstance().authTypeImgUrl, holder.authTypeImage);
                    holder.authTypeImage.setVisibility(View.VISIBLE);
                }else{
                    holder.authTypeImage.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Builds a reply row with the same view-holder reuse, fills it from getReply, then sets
         * its separators and the click actions for its parts.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
            ReplyViewHolder holder = null;
            if (convertView == null) {
                holder = new ReplyViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.comment_reply_item, null);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.avatar = (ImageView) convertView.findViewById(R.id.head);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.like = (TextView) convertView.findViewById(R.id.like);
                holder.replyLine = (TextView) convertView.findViewById(R.id.replay_line);
                holder.replyBottomLine = (TextView) convertView.findViewById(R.id.replay_bottom_line);
                holder.allReply = (TextView) convertView.findViewById(R.id.all_reply);
                holder.wrapper = convertView.findViewById(R.id.warper);
                holder.authTypeImage = (ImageView) convertView.findViewById(R.id.auth_type_image);
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }
            final CommentReplyItem reply = getReply(groupPosition, childPosition);
            if (reply != null) {


                if (reply.getUserSimple() != null) {
                    holder.name.setText(reply.getUserSimple().getNickName());
                    String imgURl = reply.getUserSimple().getAvatarUrl();
                    // Loads the avatar only for a URL that is non-null, not the literal text
                    // "null" and not blank.
                    if (imgURl != null && !imgURl.equals("null") && !imgURl.trim().equals("")) {
                        ImageLoader.displayAvatar(activity, imgURl, holder.avatar);
                    }
                    // An authed author keeps the badge visible even when no badge URL is given;
                    // then no image is loaded into it.
                    if( reply.getUserSimple().isAuthed() ){
                        if( !StringUtil.isEmpty( reply.getUserSimple().authTypeImgUrl )){
                            ImageLoader.displayImage(activity, reply.getUserSimple().authTypeImgUrl, holder.authTypeImage);
                        }
                        holder.authTypeImage.setVisibility(View.VISIBLE);
                    }else{
                        holder.authTypeImage.setVisibility(View.GONE);
                    }


                    // Opens the author's home page, passing their user id under the key "userId".
                    holder.avatar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, UserHomePageActivity.class);
                            intent.putExtra("userId", reply.getUserSimple().getUserId());
                            startActivity(intent);
                        }
                    });
                }

                holder.content.setText(reply.getReplyContent());
                // The reply time is turned into a string before relative formatting.
                holder.time.setText(StringUtil.formatRelativeTime(String.valueOf(reply.getCreateTime())));
                holder.like.setText(reply.getLightCounts() + getResources().getString(R.string.comment_like));
            }
            // With the cap of 5 this is child 4: a comment with 7 replies shows the link under its
            // fifth row, and one with exactly 5 replies shows it too.
            if (childPosition == replyPreviewCount - 1) {//只预览固定条数的回复，最后一条下显示“全部回复”
                holder.allReply.setVisibility(View.VISIBLE);
                holder.replyLine.setVisibility(View.GONE);
                holder.replyBottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.allReply.setVisibility(View.GONE);
                // Below the preview limit, the last child gets the bottom line and earlier ones
                // the inner separator; with 3 replies, child 2 ends the group.
                if (childPosition == getChildrenCount(groupPosition) - 1) {
                    holder.replyBottomLine.setVisibility(View.VISIBLE);
                    holder.replyLine.setVisibility(View.GONE);
                } else {
                    holder.replyLine.setVisibility(View.VISIBLE);
                    holder.replyBottomLine.setVisibility(View.GONE);
                }
            }

            // Opens the full reply list for this comment, passing -2 as the replied-to id rather
            // than the id of a specific reply.
            holder.allReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MyComment comment = getComment(groupPosition);
                    Intent intent = new Intent(activity, CommentAllReplyActivity.class);
                    intent.putExtra("commmendId", comment.getCommentId());
                    intent.putExtra("beReplyId", -2L);
                    startActivity(intent);
                }
            });
            // Tapping the reply body opens a small popup with reply, copy and report actions; each
            // action dismisses it after acting.
            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View contentView = LayoutInflater.from(activity).inflate(R.layout.comment_pop, null);
                    // -2 is WRAP_CONTENT for both sizes, so the popup fits its content; true makes
                    // it focusable.
                    final PopupWindow window = new PopupWindow(contentView, -2, -2, true);
                    window.setOutsideTouchable(true);
                    // A background drawable is set along with outside-touchable so that a tap
                    // outside the popup closes it.
                    window.setBackgroundDrawable(new BitmapDrawable());

                    TextView replyText = (TextView) contentView.findViewById(R.id.reply);
                    replyText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reply and comment are looked up again at tap time, and the chosen
                            // reply's id is passed so the next screen targets that reply.
                            CommentReplyItem repy = getReply(groupPosition, childPosition);
                            MyComment comment = getComment(groupPosition);
                            Intent intent = new Intent(activity, CommentAllReplyActivity.class);
                            intent.putExtra("commmendId", comment.getCommentId());
                            intent.putExtra("beReplyId", repy.getReplyId());
                            startActivity(intent);
                            window.dismiss();
                        }
                    });
                    TextView copyText = (TextView) contentView.findViewById(R.id.copy);
                    copyText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the reply text as plain text labelled "mctools", then
                            // confirms with a toast.
                            cmb.setPrimaryClip(ClipData.newPlainText("mctools", reply.getReplyContent()));
                            Toast.makeText(activity, getResources().getString(R.string.comment_copy_success), Toast.LENGTH_SHORT).show();
                            window.dismiss();
                        }
                    });
                    TextView reportText = (TextView) contentView.findViewById(R.id.report);
                    reportText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Checked at tap time, so a status result that arrives after the list
                            // is drawn still applies.
                            if( canReport ){
                                CommentReplyItem repy = getReply(groupPosition, childPosition);
                                Intent intent = new Intent(activity, UserReportActivity.class);
                                intent.putExtra("commmendId", repy.getCommentId());
                                intent.putExtra("beReplyId", repy.getReplyId());
                                startActivity(intent);
                            }else{

                                ToastUtil.showToast(activity.getApplicationContext(), "非常抱歉，举报功能已关闭");
                            }
                            window.dismiss();
                        }
                    });

                    // Shows the popup at the row's window position, raised by 40 pixels when that
                    // keeps y at 0 or more: a row at y 100 opens at 60, a row at y 30 opens at 30.
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    window.showAtLocation(v, Gravity.TOP, location[0], location[1] - 40 >= 0 ? location[1] - 40 : location[1]);
                    window.setOutsideTouchable(true);


                }
            });
            // A like is sent only when online and logged in; offline shows a toast, logged out
            // does nothing, and the scale animation plays in every case.
            holder.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetToolUtil.isNetworkAvailable(activity)) {
                        if (((MyApplication) activity.getApplicationContext()).isLoggedIn()) {
                            likeReply(String.valueOf(reply.getCommentId()), String.valueOf(reply.getReplyId()));
                        }

                    } else {
                        ToastUtil.showToast(activity, getResources().getString(R.string.comment_check_network));
                    }
                    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale_out);
                    v.startAnimation(animation);
                }
            });
            return convertView;
        }

        /**
         * Cached sub-views of a reply row, stored in the row's tag.
         */
        class ReplyViewHolder {
            ImageView avatar;
            TextView name;
            TextView content;
            TextView time;
            TextView replyLine;
            TextView allReply;
            TextView replyBottomLine;
            TextView like;
            View wrapper;
            ImageView authTypeImage;

        }

        /**
         * Cached sub-views of a comment row, stored in the row's tag.
         */
        class CommentViewHolder {
            ImageView avatar;
            TextView nickname;
            TextView content;
            TextView time;
            TextView like;
            TextView commentFrom;
            View spreadAction;
            ImageView arrow;
            ImageView authTypeImage;
        }
    }
}
