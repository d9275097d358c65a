/*
 * Shows a paged list of reply messages. New replies are pulled from the message service into a
 * local reply store, then read back in pages into the in-memory replyItems rows that subclasses
 * draw. On setup it clears the stored counters and pending notifications, shows the first cached
 * page, puts the list into its refreshing state and registers a broadcast receiver that fetches
 * again when a matching push arrives. Replies are saved with createTime -1 so that loadReplies can
 * flag them as new once and then persist 0. Edit mode collects selected message IDs, sends them to
 * the server as a comma-separated string and deletes the local copies.
 */
package com.duowan.groundhog.mctools.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.MessageListReplyResult;
import com.selbezo.model.entity.loginentity.UserInfoList;
import com.selbezo.model.entity.loginentity.UserMiniInfo;
import com.selbezo.model.persistence.MessageCenterList;
import com.selbezo.model.persistence.MessageReplyList;
import com.selbezo.persistence.MessageCenterListDao;
import com.selbezo.persistence.MessageReplyListDao;
import com.selbezo.persistence.MessageUpdateTimeCountsDao;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclasses supply the adapter redraw, the store query, the total count and the two type codes;
 * everything else here works on the shared replyItems and selectedIds lists.
 */
public abstract class MessageReplyBaseFragment extends BaseLoadingFragment implements View.OnClickListener, ChatView,
        PullToRefreshBase.OnRefreshListener2, PullToRefreshListView.OnLoadMoreListener {
    /**
     * Fetches again only for pushes whose type is 3 and whose subType equals this subclass's
     * getSubType(); any other push is ignored. It is registered at the end of onActivityCreated
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("duowan_action_umeng_custom_message")) {
                int type = intent.getIntExtra("type", -1);
                int subType = intent.getIntExtra("subType", -1);
                if (type == 3 && subType == getSubType()) {
                    fetchReplies();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_message_comment_all_reply, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // appContext holds the hosting activity, not the application context; the DAOs, the toasts
        // and the receiver registration all use it.
        appContext = getActivity();
        if (MessageBroadCastReceiver.notificationManager != null) {
            MessageBroadCastReceiver.cancelAllNotifications(appContext);
        }

        // The presenter, the DAOs and userId must exist before initViews and loadReplies run,
        // because those paths read replyStore, replyCache and userId.
        replyAdapter = new MessagePresenter(this);
        replyStore = new MessageReplyListDao(appContext);
        replyCache = new MessageUpdateTimeCountsDao(appContext);
        userId = ((MyApplication) appContext.getApplicationContext()).getSsoUserId();
        replyAdapter.bindRetry();

        inputManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        MessageCenterHelper.clearCountsAsync(replyCache, userId, MessageBroadCastReceiver.replyMessageKey);
        // initViews must come before loadReplies, which uses listView and noDataTips.
        initViews();
        loadReplies(false);

        // The cached page is drawn first, and then the list is put into its refreshing state.
        if (refreshListView != null) {
            refreshListView.setRefreshing();
        }
        IntentFilter ift = new IntentFilter();
        ift.addAction("duowan_action_umeng_custom_message");
        appContext.registerReceiver(messageReceiver, ift);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageReceiver != null) {
            appContext.unregisterReceiver(messageReceiver);
        }
        // Paired with onResume, which sets the flag back to true while this fragment is in the
        // foreground.
        MessageBroadCastReceiver.umengForwarding = false;
    }

    @Override
    public void onLoadMore() {
        // Pages only while rows remain. For example, with totalCount 45 and loadedCount 40,
        // loadReplies(true) reads the last 5 rows; at 45 of 45 the loader is reset and a "no more
        // content" toast is shown.
        if (loadedCount < totalCount) {
            loadReplies(true);
        } else {
            listView.resetLoading();
            ToastUtil.showToast(getActivity(), "没有更多内容了");
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void initViews() {
        inputBottom = getView().findViewById(R.id.c_input_bottom);
        topView = getView().findViewById(R.id.top);
        TextView sendTextView = (TextView) getView().findViewById(R.id.msg_send);
        sendTextView.setOnClickListener(this);
        commentEdit = (EditText) getView().findViewById(R.id.comment_edittext);
        commentEdit.addTextChangedListener(new ReplyTextWatcher());
        noDataTips = (TextView) getView().findViewById(R.id.no_data_tips);
        delTextView = (TextView) getView().findViewById(R.id.del);
        allTextView = (TextView) getView().findViewById(R.id.all);
        cancelTextView = (TextView) getView().findViewById(R.id.cancel);
        okTextView = (TextView) getView().findViewById(R.id.ok_tv);
        okLayout = getView().findViewById(R.id.ok_layout);
        delTextView.setOnClickListener(this);
        allTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        okLayout.setOnClickListener(this);

        refreshListView = (PullToRefreshListView) getView().findViewById(R.id.all_reply_list);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getrefreshableView();
        refreshListView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        // A long press opens the presenter's delete menu. Returning true consumes the press, so no
        // normal item click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                replyAdapter.showDeleteMenu(view, position);
                return true;
            }
        });
    }

    /**
     * Warns when the comment text reaches exactly 300 characters. lastText is captured in
     * onTextChanged, which runs before afterTextChanged. Because the check is equality, a paste
     * that jumps past 300 shows no toast.
     */
    protected class ReplyTextWatcher implements TextWatcher {
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            int num = lastText.toString().length();
            if (num == 300) {
                ToastUtil.showToast(appContext, appContext.getResources().getString(R.string.contribute_edittext_warning));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del:
                enterEditMode();
                break;
            case R.id.all:
                // "Select all" does nothing on an empty list.
                if (replyItems.size() == 0) {
                    return;
                }
                // Selects everything unless every row is already selected. For example, with 3 of
                // 5 rows selected this calls selectAll(true); with 5 of 5 it clears the selection.
                if (selectedIds.size() == 0 || selectedIds.size() != replyItems.size()) {
                    selectAll(true);
                    allTextView.setText("取消全选");
                } else {
                    selectAll(false);
                    allTextView.setText("全选");
                }

                break;
            case R.id.cancel:
                exitEditMode();
                break;
            // Deletes the selection and then leaves edit mode, which clears selectedIds and the
            // row flags.
            case R.id.ok_layout:
                deleteSelected();
                exitEditMode();

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageBroadCastReceiver.umengForwarding = true;
    }

    /**
     * Sends the comma-separated IDs together with the request headers, token and user ID. The
     * callback ignores both success and failure, so callers remove local rows whatever the server
     * answers. The request counts as cancelled once the fragment is detached.
     */
    protected void deleteReplies(String deleteIds) {
        Map<String, String> header = ((MyApplication) appContext.getApplicationContext()).getRequestHeaders();
        String userToken = ((MyApplication) appContext.getApplicationContext()).getToken();
        long userId = ((MyApplication) appContext.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getMessageBus().deleteReplyMessage(header, userToken, userId, deleteIds, new ValueCallback2<JSONObject>() {


            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(JSONObject result) {
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }


        });
    }

    /**
     * A null view is a no-op; flag 0 asks for the keyboard with no extra options.
     */
    protected void showSoftInput2(EditText v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    /**
     * Flips the row's flag and keeps selectedIds in step with it, then updates the "(n)" counter
     * on the OK button.
     */
    protected void toggleSelect(final ReplyItem replyItem) {
        replyItem.selected = replyItem.selected ? false : true;
        if (replyItem.selected) {
            selectedIds.add(replyItem.messageId);
        } else {
            // Integer.valueOf makes ArrayList remove the matching ID by value; passing the raw int
            // would remove by index instead.
            selectedIds.remove(Integer.valueOf(replyItem.messageId));
        }
        okTextView.setText("(" + selectedIds.size() + ")");
        refreshAdapter();
    }

    /**
     * If the message-center summary for type 3 ends with the text of a deleted reply, it is
     * replaced with the "no new data" string so the summary stops showing that reply. The DAO is
     * created lazily on first use.
     */
    protected void clearNoNewTip(String content) {
        if (replyDb == null) {
            replyDb = new MessageCenterListDao(appContext);
        }
        MessageCenterList m = replyDb.findMessageByType(userId, 3);
        if (m != null && m.content.endsWith(content)) {
            m.content = getResources().getString(R.string.message_center_no_new_data_tips);
            replyDb.saveMessage(m);
        }
    }

    /**
     * Joins the selected IDs for the server, for example [12, 7, 30] becomes "12,7,30". It then
     * deletes each stored copy, clears a matching summary, and reloads from the first page. An
     * empty selection returns early.
     */
    protected void deleteSelected() {
        int size = selectedIds.size();
        if (size == 0) {
            return;
        }
        StringBuilder deleteIds = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                deleteIds.append(selectedIds.get(i));
            } else {
                deleteIds.append("," + String.valueOf(selectedIds.get(i)));
            }
        }
        deleteReplies(deleteIds.toString());
        for (Integer id : selectedIds) {
            MessageReplyList r = replyStore.findMessageByMessageId(id);
            if (r != null) {
                replyStore.deleteMessage(r.id);
                clearNoNewTip(r.content);
            }
        }
        replyItems.clear();
        loadReplies(false);
    }

    /**
     * Can be called from the background saver in fetchReplies; the work is posted to the UI
     * thread. isAdded is checked again inside run because the fragment may detach between posting
     * and running.
     */
    protected void refreshUi() {
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                replyAdapter.hideLoading();
                refreshListView.onRefreshComplete();
                loadReplies(false);
            }
        });
    }

    /**
     * With no network, only the presenter's network-error view is shown and nothing is fetched.
     */
    public void refresh() {
        if (NetToolUtil.isNetworkAvailable(appContext)) {
            replyAdapter.hideNetError();
            fetchReplies();
        } else {
            replyAdapter.showNetError();
        }
    }

    /**
     * Clears the selection first, so repeated "select all" presses never add duplicate IDs.
     */
    protected void selectAll(boolean isSelectAll) {
        selectedIds.clear();
        if (isSelectAll) {
            for (ReplyItem replyItem : replyItems) {
                replyItem.selected = true;
                selectedIds.add(replyItem.messageId);
            }
        } else {
            for (ReplyItem replyItem : replyItems)
                replyItem.selected = false;
        }
        refreshAdapter();
        okTextView.setText("(" + selectedIds.size() + ")");
    }

    protected void enterEditMode() {
        editMode = true;
        allTextView.setVisibility(View.VISIBLE);
        cancelTextView.setVisibility(View.VISIBLE);
        okLayout.setVisibility(View.VISIBLE);
        delTextView.setVisibility(View.GONE);
        refreshAdapter();
    }

    /**
     * Leaving edit mode always drops the selection and the row flags and resets the counter to
     * "(0)", so the next edit session starts empty.
     */
    protected void exitEditMode() {
        editMode = false;
        selectedIds.clear();
        for (ReplyItem item : replyItems)
            item.selected = false;
        okTextView.setText("(" + selectedIds.size() + ")");
        allTextView.setVisibility(View.GONE);
        cancelTextView.setVisibility(View.GONE);
        okLayout.setVisibility(View.GONE);
        delTextView.setVisibility(View.VISIBLE);
        refreshAdapter();
    }

    protected Context appContext;

    /**
     * Refreshed from getTotalCount() on every loadReplies call; onLoadMore compares it with
     * loadedCount.
     */
    protected long totalCount;

    protected EditText commentEdit;

    protected TextView delTextView, allTextView, cancelTextView, okTextView;

    protected View okLayout;

    protected View topView;

    /**
     * Asks the server for replies between the stored update time (key 5L) and now, filtered by
     * getSubType(). Replies are saved on a background executor, and refreshUi runs after the 100th
     * saved item and again at the end, so the first hundred rows appear early. A c value of 1 with
     * a post-increment compare fires on the 100th saved entry; skipped entries are not counted. An
     * empty result or a failure only stops the loading indicators.
     */
    protected void fetchReplies() {
        final long timestamp = System.currentTimeMillis();
        ServiceRegistry.getMessageBus().getMessageListReply(MessageCenterHelper.getUpdateTime(replyCache, userId, 5L), timestamp,getSubType(),
                new ValueCallback2<MessageListReplyResult>() {

                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(MessageListReplyResult result) {
                        if (!isAdded()) {
                            return;
                        }
                        final List<MessageListReplyResult.MessageReplyItems> replies = result.items;
                        if (replies != null && replies.size() > 0) {
                            ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    int c = 1;
                                    for (MessageListReplyResult.MessageReplyItems m : replies) {
                                        // Entries without a sender or a message body are skipped
                                        // and not counted.
                                        if (m.sendUser == null || m.message == null) {
                                            continue;
                                        }
                                        MessageReplyList r = new MessageReplyList();
                                        r.avatarUrl = m.sendUser.avatarUrl;
                                        r.content = m.message.content;
                                        r.nickName = m.sendUser.nickName;
                                        r.sendDate = m.message.sendDate;
                                        r.replyContent = m.message.context;
                                        r.messageId = m.message.id;
                                        r.senderUserId = m.sendUser.userId;
                                        r.contextObjectId = m.message.contextObjectId;
                                        r.contextObjectType = m.message.contextObjectType;
                                        r.objectId = m.message.objectId;
                                        r.userId = userId;
                                        r.commentSubjectType = m.message.commentSubjectType;
                                        r.contextObjectSubType = m.message.contextObjectSubType;
                                        r.floorCount = m.message.floorCount;
                                        r.ext = m.message.ext;
                                        r.ext2 = m.message.ext2;
                                        r.subType = getSubType();
                                        // -1 marks the reply as unseen; loadReplies turns this
                                        // into isNew and stores 0.
                                        r.createTime = -1l;
                                        replyStore.saveMessage(r);

                                        if (c++ == 100) {
                                            refreshUi();
                                        }
                                    }
                                    refreshUi();
                                }
                            });
                        } else {
                            replyAdapter.hideLoading();
                            refreshListView.onRefreshComplete();
                        }
                        // Stores the server's timestamp as the next starting point. This runs on
                        // the callback thread right away, before the background saves finish.
                        MessageCenterHelper.setUpdateTime(replyCache, userId, 5L, result.timestamp);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        if (!isAdded()) {
                            return;
                        }
                        replyAdapter.hideLoading();
                        refreshListView.onRefreshComplete();
                    }
                });
    }

    protected long lastReplyId = -1l;

    protected int lastIndex = -1;

    protected long lastTimestamp = -1l;

    /**
     * Number of rows already paged from the store; reset to 0 on every non-append load.
     */
    protected long loadedCount = 0l;

    protected MessagePresenter replyAdapter;

    protected TextView noDataTips;

    protected PullToRefreshListView refreshListView;

    protected PullToRefreshListView.MyListView listView;

    protected InputMethodManager inputManager;

    protected View inputBottom;

    /**
     * Reads the next page of at most 20 rows from the store. When fewer remain, the limit is cut
     * to the remainder: with totalCount 45 and loadedCount 40, 40+20 >= 45 gives a limit of 5.
     * When the limit is 0 or less, it returns before noDataTips is touched. loadedCount then
     * advances by the limit, not by the number of rows actually returned.
     */
    protected void loadReplies(boolean append) {
        totalCount = getTotalCount();
        if (!append) {

            replyItems.clear();
            loadedCount = 0;
        }
        listView.resetLoading();
        long limit = 20;
        if (loadedCount + 20 >= totalCount) {
            limit = totalCount - loadedCount;
        }
        if (limit <= 0) {
            return;
        }
        List<MessageReplyList> replies = queryReplies(limit);

        if (replies == null || replies.size() == 0) {
            noDataTips.setVisibility(View.VISIBLE);
            return;
        }
        noDataTips.setVisibility(View.GONE);
        boolean hasNew = false;
        List<Long> userIds = new ArrayList<Long>();
        for (MessageReplyList m : replies) {
            ReplyItem replyItem = new ReplyItem();
            replyItem.avatarUrl = m.avatarUrl;
            replyItem.content = m.content;
            replyItem.nickName = m.nickName;
            replyItem.sendDate = m.sendDate;
            replyItem.messageId = m.messageId;
            replyItem.replyContent = m.replyContent;
            replyItem.contextObjectId = m.contextObjectId;
            replyItem.contextObjectType = m.contextObjectType;
            replyItem.objectId = m.objectId;
            replyItem.userId = m.userId;
            replyItem.senderUserId = m.senderUserId;
            userIds.add(m.senderUserId);
            replyItem.commentSubjectType = m.commentSubjectType;
            replyItem.contextObjectSubType = m.contextObjectSubType;
            replyItem.floorCount = m.floorCount;
            replyItem.ext = m.ext;
            replyItem.ext2 = m.ext2;
            // A createTime of -1 marks a reply fetched but not yet shown. Storing 0 makes it
            // appear as new only once.
            if (m.createTime == -1) {
                // 新消息
                replyItem.isNew = true;
                m.createTime = 0;
                replyStore.saveMessage(m);
                hasNew = true;
            }
            replyItems.add(replyItem);

        }
        // If new rows arrived while this page is not visible to the user, the host activity shows
        // a red dot for getSubjectType(); otherwise the dot is cleared. The host must be a
        // MessageCommentAllReplyActivity.
        if (hasNew && !getUserVisibleHint()) {
            ((MessageCommentAllReplyActivity) getActivity()).showRedPoint(getSubjectType());
        } else {
            ((MessageCommentAllReplyActivity) getActivity()).clearRedPoint(getSubjectType());
        }
        refreshAdapter();
        loadedCount += limit;
        // Looks up the senders so rows can show a permission marker. hasPermission becomes true
        // when permItemCodeStr is non-empty. The match scans every row in replyItems, not just
        // this page, so all rows from the same sender are updated.
        if (userIds.size() > 0) {
            ServiceRegistry.getAccountService().fetchUserInfoList(userIds, new ValueCallback2<UserInfoList>() {

                @Override
                public boolean isCancelled() {
                    return !isAdded();
                }

                @Override
                public void onSuccess2(UserInfoList userInfoList) {
                    if (!isAdded() || replyItems ==null || replyItems.size() <1)
                        return;
                    if (userInfoList == null || userInfoList.userSimpleList == null || userInfoList.userSimpleList.size() == 0)
                        return;

                    for (UserMiniInfo userMiniInfo : userInfoList.userSimpleList) {
                        for (ReplyItem replyItem : replyItems) {
                            if (userMiniInfo.userId == replyItem.senderUserId) {
                                replyItem.hasPermission = !TextUtils.isEmpty(userMiniInfo.permItemCodeStr);
                            }
                        }
                    }
                    refreshAdapter();
                }

                @Override
                public void onFailure(int errorCode, String message) {

                }
            });

        }
    }

    /**
     * Display row copied from a stored MessageReplyList. It adds the UI-only flags selected, isNew
     * and hasPermission.
     */
    protected class ReplyItem {
        public boolean selected;

        public int messageId;

        public String avatarUrl;

        public String nickName;

        public int commentSubjectType;

        public long sendDate;

        public long objectId;

        public int contextObjectType;

        public long contextObjectId;

        public String content;

        public String replyContent;

        public long userId;

        public long senderUserId;

        public int contextObjectSubType;

        public int floorCount;

        public int ext;

        public String ext2;

        public boolean isNew;

        public boolean hasPermission;
    }

    /**
     * Rows in display order. A non-append load clears the list and an append load adds to it.
     */
    protected ArrayList<ReplyItem> replyItems = new ArrayList<ReplyItem>();

    protected MessageUpdateTimeCountsDao replyCache;

    protected MessageReplyListDao replyStore;

    /**
     * Created lazily by clearNoNewTip.
     */
    protected MessageCenterListDao replyDb;

    protected boolean editMode;

    protected long userId;

    /**
     * Message IDs of the selected rows, kept as Integer objects so that removal works by value.
     */
    protected ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    @Override
    public View findView(int id) {
        return getView().findViewById(id);
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    /**
     * Puts the list into its refreshing state when the list view exists.
     */
    public void finishRefresh() {
        if (refreshListView != null)
            refreshListView.setRefreshing();
    }

    /**
     * Position must be below the row count, or nothing happens. The stored copy is removed first,
     * then the row, then the adapter is redrawn, the server delete is sent and any matching
     * summary is cleared.
     */
    @Override
    public synchronized void deleteItem(int position) {
        if(replyItems != null && replyItems.size() > position ) {
            ReplyItem replyItem = replyItems.get(position);
            MessageReplyList replyList = replyStore.findMessageByMessageId(replyItem.messageId);
            if(replyList!=null) {
                replyStore.deleteMessage(replyList.id);
            }
            replyItems.remove(position);
            refreshAdapter();
            deleteReplies(String.valueOf(replyItem.messageId));
            if (replyList != null) {
                clearNoNewTip(replyList.content);
            }
        }
    }


    /**
     * Must redraw the list from replyItems, including the selected, isNew and hasPermission flags
     * and the editMode state.
     */
    protected abstract void refreshAdapter();

    /**
     * Returns up to limit stored replies for the next page; an empty or null result shows the
     * no-data tip.
     */
    protected abstract List<MessageReplyList> queryReplies(long limit);

    /**
     * Total number of stored replies for this page; it bounds paging in loadReplies and
     * onLoadMore.
     */
    protected abstract long getTotalCount();

    /**
     * Key the host activity uses to show or clear this page's red dot.
     */
    protected abstract int getSubjectType();

    /**
     * Subtype used to filter pushes and server fetches, and stamped on every saved reply.
     */
    protected abstract int getSubType();
}
