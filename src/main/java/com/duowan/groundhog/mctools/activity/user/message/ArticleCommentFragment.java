/*
 * Shows the comment thread for one resource in a pull-to-refresh expandable list, with an input
 * box and an emoticon pager for posting new comments and replies. onActivityCreated wires the
 * views and asks for page 1 of comments, and it also fetches the flag that enables reporting. The
 * fragment is the callback for both the list and the submit requests: onSuccess merges each page
 * into the comments list, and onSuccess2 puts a newly posted comment at the top. onRefresh and
 * onLoadMore drive paging through the shared nextPage and hasMore fields. Each reply action stores
 * its target in replyToCommentId, and the send listener passes that id on and then resets it.
 */
package com.duowan.groundhog.mctools.activity.user.message;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.common.UserReportActivity;
import com.duowan.groundhog.mctools.activity.emoticon.Emoticon;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonGroup;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonLayout;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonPagerAdapter;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.CommentReplyTextView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshExpandableListView;
import com.selbezo.core.callback.ResponseCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.CommentFunctionStatus;
import com.selbezo.model.entity.CommentReplyItem;
import com.selbezo.model.entity.CommentResource;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.result.CommentListResult;
import com.selbezo.model.result.CommentReplyLikeResult;
import com.selbezo.model.result.CommentSubmitResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Comments are the groups of the expandable list, and their replies are its children. Because this
 * fragment is the callback for both the list request and the submit request, the one isCancelled
 * method near the end of the class serves both.
 */
public class ArticleCommentFragment extends BaseLoadingFragment implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnRefreshListener2, ValueCallback2<CommentSubmitResult>,
        ResponseCallback<CommentListResult> {

    /**
     * Sent with every list and submit request. The two-argument constructor sets it to 3, and the
     * no-argument constructor leaves it at 0.
     */
    private int resourceType;
    /**
     * The resource whose comments are listed. It is also compared against the logged-in user id
     * when deciding whether the delete action is offered.
     */
    private long resourceId;
    private String resourceKey;
    private LayoutInflater inflater;
    private CommentListAdapter adapter;
    private EditText commentEdit;
    private Activity activity;
    /**
     * When true, onActivityCreated gives the input box focus right after the views are wired.
     */
    private boolean focusInput;
    private PullToRefreshExpandableListView pullToRefreshList;
    private PullToRefreshExpandableListView.MyExpandableListView listView;
    private LinearLayout emptyTips;
    /**
     * A 1-based page index for the next list request. onRefresh resets it to 1, and onSuccess sets
     * it to the server's page index plus one. A value of 1 when a response arrives tells onSuccess
     * to replace the list instead of appending to it.
     */
    private int nextPage = 1;
    /**
     * The total comment count reported by the server for the latest page response.
     */
    private int totalCount;
    /**
     * True while the server reports more pages than the index of the last page received.
     * onLoadMore only sends a request when this is true.
     */
    private boolean hasMore = false;
    /**
     * Caps how many replies are shown under each comment. The child at index maxReplyCount - 1
     * also shows the link to all replies.
     */
    private int maxReplyCount = 5;
    private InputMethodManager inputMethodManager;
    private int pendingCount = 0;
    private boolean replying;
    /**
     * When non-empty, the send listener rebuilds the box text as the reply label plus this prefix.
     * It also raises the minimum content length to the prefix length plus 2.
     */
    private String replyPrefix;
    /**
     * Holds the comment being replied to, and -1 means a top-level comment. The reply actions set
     * it, and the send listener passes it to submitComment and then resets it to -1. A redirect to
     * login also resets it.
     */
    private long replyToCommentId = -1;
    /**
     * Group data for the adapter, in server page order. Comments submitted from this screen are
     * put at index 0, and deleted ones are removed in place.
     */
    private List<CommentResource> comments = new ArrayList<CommentResource>();
    /**
     * Replies keyed by comment id, read by the adapter for the child rows. likeReply changes the
     * like counts inside these lists in place.
     */
    private Map<Long, List<CommentReplyItem>> repliesByComment = new HashMap<Long, List<CommentReplyItem>>();
    /**
     * Starts true and is replaced once the function status response arrives. A failed status
     * request leaves it at true.
     */
    private boolean canReport = true;

    /**
     * A no-argument constructor for when the framework recreates the fragment. The resource fields
     * stay at their default values of 0 and null.
     */
    public ArticleCommentFragment() {

    }

    /**
     * Lists comments of resource type 3 for the given id.
     */
    public ArticleCommentFragment(long id, String resourceKey) {
        this.resourceId = id;
        this.resourceKey = resourceKey;
        this.resourceType = 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the container that adds
        // it. The inflater is kept because the adapter uses it to build comment rows.
        View mainView = inflater.inflate(R.layout.detail_fragment_comment_artical, null);
        this.inflater = inflater;
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is cached so that listeners and network callbacks can use it after they
        // have checked isAdded.
        activity = getActivity();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        ((TextView) getView().findViewById(R.id.msg_send)).setOnClickListener(sendClickListener);
        ((TextView) getView().findViewById(R.id.connect_desc)).setText(getText(R.string.usermessage_empty));
        emptyTips = (LinearLayout) getView().findViewById(R.id.tips);
        commentEdit = (EditText) getView().findViewById(R.id.comment_edittext);
        commentEdit.setHint(getResources().getString(R.string.comment_message_to_ta));
        commentEdit.addTextChangedListener(textWatcher);
        commentEdit.setOnFocusChangeListener(focusListener);

        // Focus is requested before the listeners run, so focusListener has already been attached
        // and swaps the hint out.
        if (focusInput)
            commentEdit.requestFocus();
        pullToRefreshList = (PullToRefreshExpandableListView) getView().findViewById(com.duowan.groundhog.mctools.R.id.listview);
        // The adapter and the load-more listener go on the inner list, while refresh and touch
        // handling stay on the pull-to-refresh wrapper.
        listView = pullToRefreshList.getrefreshableView();
        adapter = new CommentListAdapter();
        listView.setAdapter(adapter);
        // Both the default expand indicator and the dividers are removed. The row layouts draw
        // their own separator lines, which getChildView toggles.
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        pullToRefreshList.setVisibility(View.VISIBLE);
        // Touching the list closes both the keyboard and the emoticon pager, and it restores the
        // emoticon button icon. It returns false so the list still scrolls and handles the touch
        // itself.
        pullToRefreshList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Needs both a focused view and its window token, because hideSoftInputFromWindow
                // works from that token. If there is no focus, the pager is also left alone.
                if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // emoticonPager and emoticonButton are assigned further down in this method,
                    // which runs before any touch can be delivered.
                    emoticonPager.setVisibility(View.GONE);
                    emoticonButton.setSelected(false);
                    ((ImageView) emoticonButton).setImageResource(R.drawable.emoticon_btn_icon);
                }
                return false;
            }
        });
        pullToRefreshList.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        // Requests the first page, since nextPage starts at 1. The result comes back through this
        // fragment's onSuccess or onFailure.
        ServiceRegistry.getListApi().getCommentList(resourceId, resourceType, nextPage, this);
        final MyApplication application = MyApplication.getInstance();
        // Asks the server whether reporting is enabled for this user. The only effect of this
        // request is on canReport, and failures are ignored.
        ServiceRegistry.getListApi().getFunctionStatus(application.getRequestHeaders(), application.getToken(), application.getSsoUserId(), new ValueCallback2<ApiResponse>() {

            @Override
            public boolean isCancelled() {
                // Reports the request as cancelled once the fragment is no longer attached.
                return !isAdded();
            }

            @Override
            public void onSuccess2(ApiResponse data) {
                if (!isAdded()) return;
                if (data.isSuccess()) {
                    CommentFunctionStatus commentFunctionStatus = (CommentFunctionStatus) data.getResult();
                    // Reporting is enabled only when canInform is exactly the string "1". A null
                    // value or any other string turns it off.
                    canReport = "1".equals(commentFunctionStatus.canInform);
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }

        });
        // A drop in list height between layouts is taken as the keyboard opening, so the emoticon
        // pager is hidden and the two do not stack. For example, a change from 1200 to 800 hides
        // the pager. lastListHeight starts at 0, so the first layout never hides it.
        commentEdit.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = pullToRefreshList.getHeight();
                if (height < lastListHeight) {
                    emoticonPager.setVisibility(View.GONE);
                    emoticonButton.setSelected(false);
                }
                lastListHeight = height;
            }
        });
        emoticonButton = getView().findViewById(R.id.btn_emoticon);
        // The button toggles between the keyboard and the emoticon pager, and its selected state
        // means the pager is showing. Each branch requests focus for the input box first.
        emoticonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                StatisticsUtil.onEvent(activity, "emoticon_btn_click", null);
                commentEdit.requestFocus();
                if (v.isSelected()) {
                    emoticonPager.setVisibility(View.GONE);

                    v.setSelected(false);
                    ((ImageView) v).setImageResource(R.drawable.emoticon_btn_icon);
                    // The pager is hidden at once, and the keyboard is shown 100 ms later through
                    // a Handler on the current thread.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showKeyboard(commentEdit);
                        }
                    }, 100);
                } else {
                    // The reverse order: the keyboard is hidden at once, and the pager, the
                    // selected state and the keyboard icon follow 100 ms later.
                    hideKeyboard();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ((ImageView) v).setImageResource(R.drawable.input_icon);
                            emoticonPager.setVisibility(View.VISIBLE);
                            v.setSelected(true);
                        }
                    }, 100);

                }

            }
        });
        emoticonPager = (ViewPager) getView().findViewById(R.id.emoticon_pager);

        emoticonAdapter = new EmoticonPagerAdapter(getChildFragmentManager(), new EmoticonLayout.EmoticonListener() {

            // Only a long click edits the text, and a short click returns without any change.
            // Every path returns false.
            @Override
            public boolean onBackspace(boolean isLongClick) {
                if (!isAdded())
                    return false;
                if (isLongClick) {
                    try{
                    EditText editText = commentEdit;
                    boolean isVipItem = false;
                    // The start of the selection is used as the cursor position, and all deletion
                    // happens just before it.
                    int selectionEnd = editText.getSelectionStart();
                    String content = editText.getText().toString();
                    String contentAtEnd = content;
                    String thisChar = "";
                    // contentAtEnd keeps only the text before the cursor, so the search for "["
                    // cannot find a bracket after the cursor.
                    if (selectionEnd < content.length())
                        contentAtEnd = content.substring(0, selectionEnd);
                    if (selectionEnd > 0) {
                        thisChar = content.substring(selectionEnd - 1, selectionEnd);
                        // If the character before the cursor closes a tag, the whole tag is
                        // deleted. For example, in "hi[g_e]" with the cursor at 7, "[" is found at
                        // index 2 and characters 2 to 7 are deleted, which leaves "hi". When no
                        // "[" exists, one character is deleted instead.
                        if ("]".equals(thisChar)) {
                            // remove a whole "[...]" emoticon tag at once
                            int lastIndex = contentAtEnd.lastIndexOf("[");
                            if (lastIndex >= 0 && lastIndex < selectionEnd) {
                                editText.getText().delete(lastIndex, selectionEnd);
                                isVipItem = true;
                            }
                        }
                        if (!isVipItem)
                            editText.getText().delete(selectionEnd - 1, selectionEnd);
                    }
                }catch(Exception e){
                    // Any exception while editing is printed and treated as not handled.
                    e.printStackTrace();
                    return false;
                }
                }
                return false;
            }

            @Override
            public void onEmoticonSelected(EmoticonGroup emoticonGroup, Emoticon emoticon) {
                if (!isAdded())
                    return;
                try {
                    // A null emoticon or an emoticon with no name inserts nothing.
                    if (emoticon == null || emoticon.name == null)
                        return;
                    EditText editText = commentEdit;
                    // Only one emoticon from the group named "VIP表情" is allowed in the box. A
                    // count of 1 or more that is already present blocks the next insert.
                    if (emoticonGroup.name.equals("VIP表情") && (EmoticonManager.getInstance().countVipEmoticons(editText.getText()) >= 1)) {
                        ToastUtil.showToast(activity.getApplicationContext(), String.format("最多支持%d个会员表情", 1));
                        return;
                    }
                    int selectionStart = editText.getSelectionStart();
                    // The tag text is "[group_emoticon]", built with String.format and converted
                    // to a span together with the user's VIP status. Backspace and the span parser
                    // depend on this bracket format.
                    SpannableString span = EmoticonManager.getInstance().toSpannableAll(activity, String.format("[%s_%s]", emoticonGroup.name, emoticon.name), MyApplication.getInstance().isVip());
                    if (span != null && span.length() > 0) {
                        // Replacing an empty range at the cursor inserts the span there without
                        // removing any existing text. An empty or null span inserts nothing.
                        editText.getText().replace(selectionStart, selectionStart, span, 0, span.length());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        emoticonPager.setAdapter(emoticonAdapter);
    }

    /**
     * Returns quietly for a null view. The manager is looked up from the view's own context, and
     * flag 0 requests no special show mode.
     */
    public void showKeyboard(final EditText edittext) {
        if (edittext == null)
            return;
        InputMethodManager mgr = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(edittext, 0);
    }

    /**
     * Uses the same focus and window-token guard as the list touch listener, so it does nothing
     * when no view has focus.
     */
    private void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
            InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks the input, login and the VIP emoticon limit in that order before submitting. Input
     * and reply state are cleared right after the request is issued, before any response arrives.
     */
    View.OnClickListener sendClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // For a plain comment, the trimmed text must be at least 1 character long. With a
            // prefix, the minimum is the prefix length plus 2; for example, a 3-character prefix
            // needs 5 characters. The box text is also rebuilt from the reply label and the
            // prefix.
            int replyPreLength = 1;
            if (!StringUtil.isEmpty(replyPrefix)) {
                commentEdit.setText(getResources().getString(R.string.comment_reply) + replyPrefix);
                replyPreLength = replyPrefix.length() + 2;
            }
            String content = commentEdit.getText().toString();
            if (content.trim().length() < replyPreLength) {
                Toast.makeText(activity, getResources().getString(R.string.comment_input_content_toast), Toast.LENGTH_SHORT).show();
            } else {
                // A user who is not logged in is sent to login, and the reply target is dropped.
                // The typed text stays in the box.
                if (!((MyApplication) activity.getApplicationContext()).isLoggedIn()) {
                    showLoginTip();
                    replyToCommentId = -1;
                    return;
                }
                // On insert, a second VIP emoticon is refused when one is already present. Here,
                // any text holding more than one is refused, which also covers text that got into
                // the box some other way.
                if ((EmoticonManager.getInstance().countVipEmoticons(commentEdit.getText()) > 1)) {
                    ToastUtil.showToast(activity.getApplicationContext(), String.format("最多支持%d个会员表情", 1));
                    return;
                }
                // 获取登录的 userSessionId
                Map<String, String> userSsoInfo = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
                String userSessionId = ((MyApplication) activity.getApplicationContext()).getToken();
                long ssoUserId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
                // replyToCommentId is -1 for a top-level comment and otherwise the comment being
                // answered. The response is delivered to this fragment's onSuccess2 or onFailure.
                ServiceRegistry.getListApi().submitComment(userSsoInfo, userSessionId, ssoUserId, replyToCommentId, String.valueOf(resourceId), resourceType, content,
                        ArticleCommentFragment.this);
                replying = false;
                replyPrefix = null;
                commentEdit.setText("");
                commentEdit.clearFocus();
                // The keyboard is closed through the input box's own token, which still exists
                // after clearFocus.
                inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                replyToCommentId = -1;
            }
        }
    };

    private void showLoginTip() {
        // Opens the login flow with the need-login tip and a fixed label.
        McLauncherUtil.gotoLogin(activity, getResources().getString(R.string.comment_need_login_tips), "评论");
    }

    /**
     * Moves the hint into the view tag while the box has focus and puts it back on blur. The reply
     * actions call requestFocus before setHint, so the reply hint stays visible while focused, and
     * the hint saved earlier returns on blur.
     */
    OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText edit = (EditText) v;
            if (hasFocus) {
                // getHint is read without a null check, so the box must always have a hint;
                // onActivityCreated sets one before attaching this listener.
                edit.setTag(edit.getHint().toString());
                edit.setHint("");
            } else {
                edit.setHint(edit.getTag().toString());
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {

        // Holds the latest text reported by onTextChanged, read in afterTextChanged.
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Warns only when the length is exactly 300 after an edit, so a change that jumps past
            // 300 produces no toast.
            if (lastText.toString().length() == 300) {
                ToastUtil.showToast(activity, activity.getResources().getString(R.string.contribute_edittext_warning));
            }
        }
    };

    /**
     * When the network is unavailable or there are no more pages, the load-more indicator is
     * stopped right away, because no response will arrive to stop it.
     */
    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            if (hasMore)
                ServiceRegistry.getListApi().getCommentList(resourceId, resourceType, nextPage, this);
            else
                listView.onLoadMoreComplete();
        } else {
            listView.onLoadMoreComplete();
            ToastUtil.showToast(activity, getResources().getString(R.string.connect_net));
        }
    }

    /**
     * Stops the loading view, the pull-refresh indicator and the load-more indicator, then shows
     * the server message. The comments already on screen are kept.
     */
    @Override
    public void onFailure(int errorCode, String errorMsg) {
        if (!isAdded())
            return;
        hideLoading();
        pullToRefreshList.onRefreshComplete();
        listView.onLoadMoreComplete();
        ToastUtil.showToast(activity.getApplicationContext(), errorMsg);
    }

    /**
     * Stops both indicators before any parsing, so they clear even when the response is null or
     * parsing throws.
     */
    @Override
    public void onSuccess(ApiResponse<CommentListResult> response) {
        if (!isAdded())
            return;
        try {
            pullToRefreshList.onRefreshComplete();
            listView.onLoadMoreComplete();
            if (response == null)
                return;
            // nextPage is still the page that was requested, so a value of 1 means an initial load
            // or a refresh and the old list is dropped.
            if (nextPage == 1) {
                comments.clear();
            }
            CommentListResult result = response.getResult();
            totalCount = response.getPage().getCount();
            // For example, a response with page index 2 and page count 5 sets nextPage to 3 and
            // hasMore to true. Index 3 of 3 sets hasMore to false.
            nextPage = response.getPage().getPageIndex() + 1;
            if (result.getCommonCommentList() != null)
                comments.addAll(result.getCommonCommentList());

            if (response.getPage().getPageCount() > response.getPage().getPageIndex()) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            // The overridden notifyDataSetChanged also switches the empty tips view.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Parsing errors are only printed, and the list keeps whatever was added before the
            // failure.
            e.printStackTrace();
        }
    }

    /**
     * Sends a like for a comment. On success, the like count in the local item goes up by one and
     * the item is marked liked, without reloading the list.
     */
    private void likeComment(final CommentResource commentResource, final String resourceId, String commentId) {
        Map<String, String> userSsoInfo = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
        String userSessionId = ((MyApplication) activity.getApplicationContext()).getToken();
        long ssoUserId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getListApi().getCommentExtra(userSsoInfo, userSessionId, ssoUserId, resourceId, commentId, new ValueCallback2<JSONObject>() {

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (!isAdded())
                    return;
                ToastUtil.showToast(activity, errorMsg);
            }

            @Override
            public void onSuccess2(JSONObject data) {
                if (!isAdded())
                    return;
                // The count changes only after the server confirms. The "liked" toast is shown
                // even when commentResource is null.
                if (commentResource != null) {
                    commentResource.setLightCounts(commentResource.getLightCounts() + 1);
                    commentResource.setCurrentLike(true);
                    adapter.notifyDataSetChanged();
                }
                ToastUtil.showToast(activity, getResources().getString(R.string.comment_has_like));
            }
        });
    }

    /**
     * Sends a like for one reply. On success, the reply is found in repliesByComment using the ids
     * returned by the server, and its count is raised by one.
     */
    private void likeReply(String commentId, String replyId) {
        Map<String, String> userSsoInfo = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
        String userSessionId = ((MyApplication) activity.getApplicationContext()).getToken();
        long ssoUserId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getListApi().likeCommentReply(userSsoInfo, userSessionId, ssoUserId, commentId, replyId, new ValueCallback2<CommentReplyLikeResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (!isAdded())
                    return;
                ToastUtil.showToast(activity, errorMsg);
            }

            @Override
            public void onSuccess2(CommentReplyLikeResult data) {
                if (!isAdded())
                    return;
                if (data != null && data.getReplyLight() != null) {
                    // Uses the comment id from the response rather than the argument. If that
                    // comment has no cached replies, no count changes but the adapter is still
                    // refreshed.
                    List<CommentReplyItem> replies = repliesByComment.get(data.getReplyLight().getCommentId());
                    if (replies != null) {
                        for (CommentReplyItem reply : replies) {
                            // Every reply in the list with a matching id is updated, so duplicate
                            // entries would each gain one.
                            if (reply.getReplyId() == data.getReplyLight().getReplyId())
                                reply.setLightCounts(reply.getLightCounts() + 1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                ToastUtil.showToast(activity, getResources().getString(R.string.comment_has_like));
            }
        });
    }

    /**
     * Deletes a comment on the server and removes it from the local list only when the response
     * code is 200. Other codes show the server message, and only when it is non-empty.
     */
    private void deleteComment(final CommentResource commentResource) {
        Map<String, String> userSsoInfo = ((MyApplication) activity.getApplicationContext()).getRequestHeaders();
        String userSessionId = ((MyApplication) activity.getApplicationContext()).getToken();
        long ssoUserId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getListApi().deleteComment(userSsoInfo, userSessionId, ssoUserId, commentResource.getCommentId(), new ValueCallback2<BaseRespone>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(BaseRespone data) {
                if (!isAdded())
                    return;
                if (data.getCode() == 200) {
                    // Removal uses List.remove(Object), which goes by the item's equals.
                    comments.remove(commentResource);
                    adapter.notifyDataSetChanged();
                } else {
                    String msg = data.getMsg();
                    if (!StringUtil.isEmpty(msg)) {
                        ToastUtil.showToast(activity, msg);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (!isAdded())
                    return;
                ToastUtil.showToast(activity, errorMsg);

            }
        });
    }

    /**
     * Reads the fragment's comments list and reply map directly, so any change to them must be
     * followed by notifyDataSetChanged.
     */
    class CommentListAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getReplyAt(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions and hasStableIds is false, so the list does not track rows
            // by id across data changes.
            return childPosition;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getCommentAt(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are not selectable; their own views handle taps through the listeners set
            // in getChildView.
            return false;
        }

        @Override
        public int getGroupCount() {
            return comments.size();
        }

        /**
         * Returns the reply count capped at maxReplyCount; for example, 8 cached replies give 5
         * children. A comment with a null id or no cached list has no children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            CommentResource resource = getCommentAt(groupPosition);
            if (resource != null) {
                if (resource.getCommentId() == null) {
                    return 0;
                } else {
                    if (repliesByComment.get(resource.getCommentId()) != null) {
                        return repliesByComment.get(resource.getCommentId()).size() > maxReplyCount ? maxReplyCount : repliesByComment.get(resource.getCommentId()).size();
                    }
                }
            }
            return 0;
        }

        /**
         * Returns null when the index is past the end of the list, and callers check for that.
         */
        public CommentResource getCommentAt(int groupPos) {
            if (groupPos < comments.size())
                return comments.get(groupPos);
            else
                return null;
        }

        /**
         * The comment's id is the key into repliesByComment. childPos is not range-checked, so
         * callers must stay below getChildrenCount.
         */
        public CommentReplyItem getReplyAt(int groupPos, int childPos) {
            CommentResource resource = getCommentAt(groupPos);
            if (resource != null) {
                List<CommentReplyItem> repliesById = repliesByComment.get(resource.getCommentId());
                return repliesById != null ? repliesById.get(childPos) : null;
            }
            return null;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        /**
         * Reuses row views through a CommentViewHolder stored in the view tag. Every field of a
         * reused row is reset or overwritten below, so data from the old row does not show.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final CommentViewHolder holder;
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = inflater.inflate(R.layout.user_message_list_item, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.head);
                holder.nickname = (TextView) convertView.findViewById(R.id.name);
                holder.content = (CommentReplyTextView) convertView.findViewById(R.id.content);
                holder.rewardStamp = convertView.findViewById(R.id.reward_stamp);
                holder.likeCount = (TextView) convertView.findViewById(R.id.like);
                holder.replyCount = (TextView) convertView.findViewById(R.id.reply);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.spreadAction = convertView.findViewById(R.id.sprend_action);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                holder.authImage = (ImageView) convertView.findViewById(R.id.auth_type_image);
                holder.beLayout = convertView.findViewById(R.id.be_layout);
                holder.beUser = (TextView) convertView.findViewById(R.id.be_user);
                holder.beContent = (TextView) convertView.findViewById(R.id.be_content);
                holder.floorNum = (TextView) convertView.findViewById(R.id.floor_num);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            final CommentResource resource = getCommentAt(groupPosition);
            if (resource != null) {
                UserInfo userInfo = resource.getUserSimple();
                if (userInfo != null) {
                    final String imageUrl = resource.getUserSimple().getAvatarUrl();
                    // An avatar URL that is null, the literal "null", or blank shows the default
                    // image, so a recycled row does not keep an old avatar.
                    if (imageUrl != null && !imageUrl.equals("null") && !imageUrl.trim().equals("")) {
                        ImageLoader.displayAvatar(activity, imageUrl, holder.avatar);
                    } else {
                        holder.avatar.setImageResource(R.drawable.user_profile_default);
                    }
                    // 设置昵称颜色
                    UserIconHelper.applyUserStyle(activity, holder.nickname, resource.getUserSimple(), resource.getUserSimple() != null
                            && !TextUtils.isEmpty(resource.getUserSimple().permItemCodeStr), false, true, true, null);
                    if (resource.getUserSimple().isAuthed()) {
                        if (!StringUtil.isEmpty(resource.getUserSimple().authTypeImgUrl))
                            ImageLoader.displayImage(activity, resource.getUserSimple().authTypeImgUrl, holder.authImage);
                        holder.authImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.authImage.setVisibility(View.GONE);
                    }
                }

                // A quoted comment is shown only when both the quoted comment id and its author id
                // are non-zero. The header is the author's nickname, then "发表于", then the
                // formatted time.
                if (resource.beCmtId != 0 && resource.beUserId != 0) {
                    holder.beLayout.setVisibility(View.VISIBLE);
                    holder.beUser.setText(resource.beUser.nickName + "发表于" + DateFormatUtils.formatDateTime(resource.beComment.createTime));
                    holder.beContent.setText("");
                    SpannableString span = EmoticonManager.getInstance().toSpannableAll(activity, resource.beComment.content,
                            resource.beUser != null && !TextUtils.isEmpty(resource.beUser.permItemCodeStr));
                    if (span != null && span.length() > 0) {
                        holder.beContent.append(span);
                    }
                } else {
                    holder.beLayout.setVisibility(View.GONE);
                }
                // A null floor count clears the label, so a recycled row does not keep an old
                // number.
                if (resource.getFloorCount() != null)
                    holder.floorNum.setText(resource.getFloorCount() + "楼");
                else
                    holder.floorNum.setText("");
                String contentText = resource.getContent();
                // Clearing and then appending resets the spans on a recycled view. The &lt;/&gt;
                // entities are turned back into angle brackets before emoticon parsing.
                holder.content.setText("");
                holder.content.append(contentText.replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
                // Parses emoticon tags in the text just appended. The text is replaced only when
                // parsing returns a non-empty span.
                SpannableString span = EmoticonManager.getInstance().toSpannable(activity, holder.content.getText(),
                        resource.getUserSimple() != null && !TextUtils.isEmpty(resource.getUserSimple().permItemCodeStr));
                if (span != null && span.length() > 0) {
                    holder.content.setText(span);
                }

                holder.likeCount.setText(resource.getLightCounts() + getResources().getString(R.string.comment_like));
                String createTime = DateFormatUtils.formatRelativeDate(resource.getCreateTime().longValue());
                holder.time.setText(createTime);
                // Liked comments get the pressed icon in green, and other comments get the normal
                // icon with a fixed tan colour. Both branches set the drawable, so recycled rows
                // are fully reset.
                if (resource.getCurrentLike()) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_like_press);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.likeCount.setCompoundDrawables(drawable, null, null, null);
                    holder.likeCount.setTextColor(getResources().getColor(R.color.green));
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_like);
                    // 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.likeCount.setCompoundDrawables(drawable, null, null, null);
                    holder.likeCount.setTextColor(Color.parseColor("#ddc4a2"));
                }
                holder.avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserHomePageActivity.class);
                        intent.putExtra("userId", resource.getUserSimple().getUserId());
                        startActivity(intent);
                    }
                });
                // Opens a popup with reply, copy and delete actions for this comment. The report
                // action and its divider are hidden.
                holder.spreadAction.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        View popView = LayoutInflater.from(activity).inflate(R.layout.comment_pop, null);
                        TextView replyAction = (TextView) popView.findViewById(R.id.reply);
                        TextView reportAction = (TextView) popView.findViewById(R.id.report);
                        View reportDiv = popView.findViewById(R.id.div_report);
                        reportAction.setVisibility(View.GONE);// 去掉评论的举报
                        reportDiv.setVisibility(View.GONE);

                        TextView deleteAction = (TextView) popView.findViewById(R.id.delete);
                        View deleteDiv = popView.findViewById(R.id.div_delete);

                        long userId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
                        // Delete is offered when the logged-in id equals the resource id or the
                        // comment author's id.
                        boolean canDelete = userId == resourceId || userId == resource.getUserSimple().getUserId();
                        deleteAction.setVisibility(canDelete ? View.VISIBLE : View.GONE);
                        deleteDiv.setVisibility(canDelete ? View.VISIBLE : View.GONE);
                        // The popup is focusable. A background drawable is set together with
                        // setOutsideTouchable so that a touch outside closes it.
                        final PopupWindow window = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                        window.setOutsideTouchable(true);
                        window.setBackgroundDrawable(new BitmapDrawable());
                        replyAction.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Users cannot reply to their own comment. Otherwise the comment
                                // becomes the reply target, the box gets a hint of the reply
                                // label, nickname and ": ", and the keyboard is toggled.
                                if (((MyApplication) activity.getApplicationContext()).getSsoUserId() != resource.getUserSimple().getUserId()) {
                                    replyToCommentId = resource.getCommentId();
                                    commentEdit.requestFocus();
                                    commentEdit.setHint(getResources().getString(R.string.comment_reply) + resource.getUserSimple().getNickName() + ": ");
                                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                    window.dismiss();
                                    window.dismiss();
                                } else {
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.reply_cannt_self));
                                }
                            }
                        });
                        TextView copyAction = (TextView) popView.findViewById(R.id.copy);
                        copyAction.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                // 创建一个新的文本clip对象
                                ClipData clip = ClipData.newPlainText("mctools", resource.getContent().replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
                                // 把clip对象放在剪贴板中
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(activity, getResources().getString(R.string.comment_copy_success), Toast.LENGTH_SHORT).show();
                                window.dismiss();
                            }
                        });
                        reportAction.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the comment id with -2 as beReplyId, the same value the
                                // all-replies link uses for a whole comment. When reporting is
                                // disabled, a toast is shown instead.
                                if (canReport) {
                                    Intent intent = new Intent(activity, UserReportActivity.class);
                                    intent.putExtra("commmendId", resource.getCommentId());
                                    intent.putExtra("beReplyId", -2L);
                                    startActivity(intent);
                                } else {
                                    ToastUtil.showToast(activity.getApplicationContext(), "非常抱歉，举报功能已关闭");

                                }
                                window.dismiss();
                            }
                        });
                        deleteAction.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteComment(resource);
                                window.dismiss();
                            }
                        });
                        int[] location = new int[2];
                        v.getLocationInWindow(location);
                        // Places the popup 20 px above the button. If that would be negative, it
                        // uses the button's own y; for example, y=10 stays 10 and y=300 becomes
                        // 280.
                        int top = location[1] - 20 >= 0 ? location[1] - 20 : location[1];
                        window.showAtLocation(v, Gravity.TOP, location[0], top);
                    }
                });
                // The reply counter starts a reply the same way the popup action does, but with no
                // popup to close.
                holder.replyCount.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (((MyApplication) activity.getApplicationContext()).getSsoUserId() != resource.getUserSimple().getUserId()) {
                            replyToCommentId = resource.getCommentId();
                            commentEdit.requestFocus();
                            commentEdit.setHint(getResources().getString(R.string.comment_reply) + resource.getUserSimple().getNickName() + ": ");
                            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        } else {
                            ToastUtil.showToast(activity, activity.getResources().getString(R.string.reply_cannt_self));
                        }
                    }
                });
                // Checks the network first and login second. The scale animation plays on every
                // tap, even when no request is sent.
                holder.likeCount.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetToolUtil.isNetworkAvailable(activity)) {
                            if (((MyApplication) activity.getApplicationContext()).isLoggedIn()) {
                                likeComment(resource, String.valueOf(resourceId), String.valueOf(resource.getCommentId()));
                            } else {
                                showLoginTip();
                            }
                        } else {
                            ToastUtil.showToast(activity, getResources().getString(R.string.comment_check_network));
                        }
                        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.scale_out);
                        v.startAnimation(anim);
                    }
                });
                holder.nickname.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserHomePageActivity.class);
                        intent.putExtra("userId", resource.getUserSimple().getUserId());
                        startActivity(intent);
                    }
                });

            }
            // The row itself is made non-clickable, so its child views handle their own clicks.
            convertView.setClickable(false);
            return convertView;
        }

        /**
         * Reuses reply rows through a ReplyViewHolder. The separator lines and the all-replies
         * link are chosen from the child position.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ReplyViewHolder holder;
            if (convertView == null) {
                holder = new ReplyViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.comment_reply_item, null);
                holder.content = (CommentReplyTextView) convertView.findViewById(R.id.content);
                holder.avatar = (ImageView) convertView.findViewById(R.id.head);
                holder.nickname = (TextView) convertView.findViewById(R.id.name);
                holder.floorNum = (TextView) convertView.findViewById(R.id.floor_num);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.likeCount = (TextView) convertView.findViewById(R.id.like);
                holder.replyLine = (TextView) convertView.findViewById(R.id.replay_line);
                holder.bottomLine = (TextView) convertView.findViewById(R.id.replay_bottom_line);
                holder.allReply = (TextView) convertView.findViewById(R.id.all_reply);
                holder.wrapper = convertView.findViewById(R.id.warper);
                holder.authImage = (ImageView) convertView.findViewById(R.id.auth_type_image);
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }
            final CommentReplyItem reply = getReplyAt(groupPosition, childPosition);
            if (reply != null) {
                if (reply.getUserSimple() != null) {
                    holder.nickname.setText(reply.getUserSimple().getNickName());
                    holder.content.setNicknameColor(getResources().getColor(R.color.comment_reply_nickname_textcolor));
                    UserInfo beUser = reply.getBeUser();
                    if (beUser != null) {
                        // When the reply is aimed at a user, that user's id and nickname go into
                        // the text view with the content. The nickname click listener set at the
                        // end of this method receives that id.
                        holder.content.setCommentText(0, null, beUser.getUserId(), beUser.getNickName(), reply.getReplyContent());
                    } else {
                        holder.content.setText(reply.getReplyContent());
                    }
                    SpannableString span = EmoticonManager.getInstance().toSpannable(activity, holder.content.getText(),
                            reply.getUserSimple() != null && !TextUtils.isEmpty(reply.getUserSimple().permItemCodeStr));
                    if (span != null && span.length() > 0) {
                        holder.content.setText(span);
                    }
                    if (reply.getFloorCount() != null)
                        holder.floorNum.setText(Html.fromHtml(reply.getFloorCount() + "<sup>#</sup>"));
                    String imageUrl = reply.getUserSimple().getAvatarUrl();
                    if (imageUrl != null && !imageUrl.equals("null") && !imageUrl.trim().equals("")) {
                        ImageLoader.displayAvatar(activity, imageUrl, holder.avatar);
                    }
                    if (reply.getUserSimple().isAuthed()) {
                        if (!StringUtil.isEmpty(reply.getUserSimple().authTypeImgUrl))
                            ImageLoader.displayImage(activity, reply.getUserSimple().authTypeImgUrl, holder.authImage);
                        holder.authImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.authImage.setVisibility(View.GONE);
                    }
                    holder.avatar.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, UserHomePageActivity.class);
                            intent.putExtra("userId", reply.getUserSimple().getUserId());
                            startActivity(intent);
                        }
                    });
                }
                // Time and like count are set whenever the reply exists, even when it has no user
                // info.
                holder.time.setText(DateFormatUtils.formatRelativeDate(reply.getCreateTime()));
                holder.likeCount.setText(reply.getLightCounts() + getResources().getString(R.string.comment_like));
            }
            // The child at index maxReplyCount - 1, which is index 4, shows the all-replies link
            // and the bottom line. Since getChildrenCount caps at 5, that child is always the last
            // one shown. For example, 7 replies show children 0 to 4 with the link on 4, while 3
            // replies end at child 2 with a bottom line and no link.
            if (childPosition == maxReplyCount - 1) {
                holder.allReply.setVisibility(View.VISIBLE);
                holder.replyLine.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.allReply.setVisibility(View.GONE);
                if (childPosition == getChildrenCount(groupPosition) - 1) {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                    holder.replyLine.setVisibility(View.GONE);
                } else {
                    holder.replyLine.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.GONE);
                }

            }
            // Opens the full reply list for the parent comment, passing -2 as beReplyId.
            holder.allReply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentResource resource = getCommentAt(groupPosition);
                    Intent intent = new Intent(activity, CommentAllReplyActivity.class);
                    intent.putExtra("commmendId", resource.getCommentId());
                    intent.putExtra("beReplyId", -2L);
                    startActivity(intent);
                }
            });
            // A tap anywhere on the reply row opens a popup with reply, copy and report actions.
            holder.wrapper.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    View popView = LayoutInflater.from(activity).inflate(R.layout.comment_pop, null);
                    final PopupWindow window = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                    window.setOutsideTouchable(true);
                    window.setBackgroundDrawable(new BitmapDrawable());
                    TextView replyAction = (TextView) popView.findViewById(R.id.reply);
                    replyAction.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The reply target is the parent comment, not the tapped reply, so the
                            // hint and replyToCommentId both use the comment and its author.
                            CommentReplyItem reply = getReplyAt(groupPosition, childPosition);
                            CommentResource resource = getCommentAt(groupPosition);
                            if (((MyApplication) activity.getApplicationContext()).getSsoUserId() != resource.getUserSimple().getUserId()) {
                                replyToCommentId = resource.getCommentId();
                                commentEdit.requestFocus();
                                commentEdit.setHint(getResources().getString(R.string.comment_reply) + resource.getUserSimple().getNickName() + ": ");
                                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                window.dismiss();
                            } else {
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.reply_cannt_self));
                            }
                        }
                    });
                    TextView copyAction = (TextView) popView.findViewById(R.id.copy);
                    copyAction.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            // 创建一个新的文本clip对象
                            ClipData clip = ClipData.newPlainText("mctools", reply.getReplyContent());
                            // 把clip对象放在剪贴板中
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(activity, getResources().getString(R.string.comment_copy_success), Toast.LENGTH_SHORT).show();
                            window.dismiss();
                        }
                    });
                    TextView reportAction = (TextView) popView.findViewById(R.id.report);
                    reportAction.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (canReport) {
                                Intent intent = new Intent(activity, UserReportActivity.class);
                                // Reports the tapped reply by sending both its comment id and its
                                // reply id.
                                intent.putExtra("commmendId", reply.getCommentId());
                                intent.putExtra("beReplyId", reply.getReplyId());
                                startActivity(intent);
                            } else {
                                ToastUtil.showToast(activity.getApplicationContext(), "非常抱歉，举报功能已关闭");

                            }

                            window.dismiss();
                        }
                    });
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    // Places the popup 40 px above the row, with left gravity, and falls back to
                    // the row's own y when the result would be negative.
                    int top = location[1] - 40 >= 0 ? location[1] - 40 : location[1];
                    window.showAtLocation(v, Gravity.TOP | Gravity.LEFT, location[0], top);
                }
            });
            holder.likeCount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetToolUtil.isNetworkAvailable(activity)) {
                        if (((MyApplication) activity.getApplicationContext()).isLoggedIn()) {
                            // Both ids are turned into strings for the request. The result updates
                            // repliesByComment through likeReply.
                            likeReply(String.valueOf(reply.getCommentId()), String.valueOf(reply.getReplyId()));
                        } else {
                            showLoginTip();
                        }
                    } else {
                        ToastUtil.showToast(activity, getResources().getString(R.string.comment_check_network));
                    }
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.scale_out);
                    v.startAnimation(anim);
                }
            });
            holder.nickname.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserHomePageActivity.class);
                    intent.putExtra("userId", reply.getUserSimple().getUserId());
                    startActivity(intent);
                }
            });
            // Opens the profile of whichever user the text view reports as tapped, which can
            // differ from the reply's author.
            holder.content.setOnNicknameClickListener(new CommentReplyTextView.OnNicknameClickListener() {

                @Override
                public void onNicknameClick(long userId, String nickName) {
                    Intent intent = new Intent(activity, UserHomePageActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Shows the empty tips whenever the comment list is empty, and updates them before the
         * list redraws.
         */
        @Override
        public void notifyDataSetChanged() {
            if (comments.size() == 0) {
                emptyTips.setVisibility(View.VISIBLE);
            } else {
                emptyTips.setVisibility(View.GONE);
            }
            super.notifyDataSetChanged();
        }

        /**
         * Caches the views of a comment row so findViewById runs only when the row is first
         * inflated.
         */
        class CommentViewHolder {
            ImageView avatar;
            TextView nickname;
            CommentReplyTextView content;
            View rewardStamp;
            TextView likeCount;
            TextView replyCount;
            TextView time;
            View spreadAction;
            ImageView arrow;
            ImageView authImage;
            View beLayout;
            TextView beUser;
            TextView beContent;
            TextView floorNum;
        }

        /**
         * Caches the views of a reply row, including the two separator lines and the all-replies
         * link.
         */
        class ReplyViewHolder {
            ImageView avatar;
            TextView nickname;
            TextView floorNum;
            CommentReplyTextView content;
            TextView time;
            TextView replyLine;
            TextView allReply;
            TextView bottomLine;
            TextView likeCount;
            View wrapper;
            ImageView authImage;
        }

    }

    /**
     * Used by both the comment list request and the submit request, so neither delivers results
     * once the fragment is detached.
     */
    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    /**
     * A newly submitted comment is put at the top of the list without a reload, and the page
     * counters are not changed.
     */
    @Override
    public void onSuccess2(CommentSubmitResult data) {
        if (!isAdded())
            return;
        // Clears a static flag shared with UserMessageActivity whenever a comment is posted
        // successfully here.
        UserMessageActivity.rewardFlag = false;
        comments.add(0, data.getComment());
        adapter.notifyDataSetChanged();
        ToastUtil.showToast(activity, getResources().getString(R.string.comment_message_success));
    }

    /**
     * Resets paging so that the response to this request goes through the nextPage == 1 branch in
     * onSuccess and replaces the list.
     */
    @Override
    public void onRefresh() {
        hasMore = false;
        nextPage = 1;
        ServiceRegistry.getListApi().getCommentList(resourceId, resourceType, nextPage, this);

    }

    /**
     * Assigned near the end of onActivityCreated. The touch and layout listeners read it only
     * after views exist.
     */
    private ViewPager emoticonPager;

    private View emoticonButton;
    private EmoticonPagerAdapter emoticonAdapter;
    /**
     * The list height seen at the last layout pass, which starts at 0. A smaller new height makes
     * the global layout listener hide the emoticon pager.
     */
    private int lastListHeight;
}
