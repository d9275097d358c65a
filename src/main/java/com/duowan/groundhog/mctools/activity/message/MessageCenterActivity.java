package com.duowan.groundhog.mctools.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.duowan.groundhog.mctools.activity.setting.PrivacySettings;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.MessageCenterNotifyResult;
import com.selbezo.model.entity.MessageCenterPrivateResult;
import com.selbezo.model.entity.MessageCenterSystemReplyResult;
import com.selbezo.model.entity.MessageListPrivateResult;
import com.selbezo.model.entity.MessagePrivateEntity;
import com.selbezo.model.entity.UserSettings;
import com.selbezo.model.entity.UserSettingsResult;
import com.selbezo.model.entity.loginentity.UserInfoList;
import com.selbezo.model.entity.loginentity.UserMiniInfo;
import com.selbezo.model.persistence.MessageCenterList;
import com.selbezo.model.persistence.MessageOfficialList;
import com.selbezo.model.persistence.MessagePrivateList;
import com.selbezo.persistence.MessageCenterListDao;
import com.selbezo.persistence.MessageOfficialListDao;
import com.selbezo.persistence.MessagePrivateListDao;
import com.selbezo.persistence.MessageUpdateTimeCountsDao;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页面
 */
public class MessageCenterActivity extends BaseActionBarActivity implements View.OnClickListener,
        ChatView, PullToRefreshBase.OnRefreshListener, PullToRefreshListView.OnLoadMoreListener {

    /**
     * One row of the list. Types 1, 2 and 3 are the fixed rows, and any other type is a private
     * conversation with userId as the partner. A sendDate of -1 means no time is shown.
     */
    class MessageItem {
        public long userId;
        public int type;
        public int unreadCount;
        public String nickName;
        public String avatarUrl;
        public String signature;
        public String content;
        public long sendDate;
        public boolean hasPermItem;
    }

    /**
     * Adapter over the activity's items list. Positions 0, 1 and 2 hold the fixed type 1, 2 and 3
     * rows, and private conversations follow from position 3.
     */
    class MessageAdapter extends BaseAdapter {

        public MessageAdapter() {
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, so the ListView shows no rows instead of failing.
            return items == null ? 0 : items.size();
        }

        public MessageItem getItemAt(int position) {
            return items == null ? null : items.get(position);
        }

        class ViewHolder {

            ImageView icon;
            ImageView authTypeImage;
            TextView pointIcon;
            TextView name;
            TextView time;
            TextView contentText;
            ImageView enterImage;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads or deletions.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_message_center, null);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.authTypeImage = (ImageView) view.findViewById(R.id.auth_type_image);
                holder.pointIcon = (TextView) view.findViewById(R.id.pointicon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.contentText = (TextView) view.findViewById(R.id.c_content);
                holder.enterImage = (ImageView) view.findViewById(R.id.enter_image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            MessageItem item = items.get(position);
            // Fixed rows get a bundled icon and the enter arrow. Private rows hide the arrow and
            // show the partner's avatar instead.
            if (item.type == 1) {
                holder.icon.setImageResource(R.drawable.message_hezijun_icon);
                holder.enterImage.setVisibility(View.VISIBLE);
            } else if (item.type == 3) {
                holder.icon.setImageResource(R.drawable.message_reply_icon);
                holder.enterImage.setVisibility(View.VISIBLE);
            } else if (item.type == 2) {
                holder.icon.setImageResource(R.drawable.message_system);
                holder.enterImage.setVisibility(View.VISIBLE);
            } else {
                holder.enterImage.setVisibility(View.INVISIBLE);
                // With no avatar URL, the default profile image is set explicitly. Without it, a
                // recycled view would keep another user's picture.
                if (StringUtil.isEmpty(item.avatarUrl)) {
                    holder.icon.setImageResource(R.drawable.user_profile_default);
                } else {
                    ImageLoader.displayImage(context, item.avatarUrl, holder.icon);
                }

            }
            // -1 is the placeholder date written by loadData when a fixed row has no stored
            // message yet. It blanks the time instead of formatting it.
            if (item.sendDate == -1) {
                holder.time.setText("");
            } else
                holder.time.setText(DateFormatUtils.formatRelativeDate(item.sendDate));

            // Plain text is set first because the emoticon conversion reads it back from the
            // TextView. The span replaces it only when the conversion produced something
            // non-empty.
            holder.contentText.setText(item.content);
            SpannableString span = EmoticonManager.getInstance().toSpannableAll(
                    context, holder.contentText.getText(), MyApplication.getInstance()
                            .isVip());
            if (span != null && span.length() > 0) {
                holder.contentText.setText(span);
            }

            // The badge is hidden with GONE at zero, so a recycled row never shows a stale count.
            if (item.unreadCount > 0) {
                holder.pointIcon.setText(item.unreadCount + "");
                holder.pointIcon.setVisibility(View.VISIBLE);
            } else {
                holder.pointIcon.setVisibility(View.GONE);
            }

            // All three fixed rows share one fixed name colour. Private rows are styled by
            // UserIconHelper according to hasPermItem.
            if (item.type == 1) {
                holder.name.setTextColor(Color.parseColor("#80c269"));
                holder.name.setText(item.nickName);

            } else if (item.type == 3) {
                holder.name.setTextColor(Color.parseColor("#80c269"));
                holder.name.setText(item.nickName);
            } else if (item.type == 2) {
                holder.name.setTextColor(Color.parseColor("#80c269"));
                holder.name.setText(item.nickName);
            } else {
                UserIconHelper.applyTextStyle(MessageCenterActivity.this, holder.name, item.nickName, item.hasPermItem, null);
            }
            return view;
        }

    }

    private MessagePresenter messageHelper;
    private PullToRefreshListView pullListView;
    private PullToRefreshListView.MyListView listView;
    private MessageAdapter adapter;
    /**
     * Never null here; both adapter null checks are defensive. loadData rebuilds this list with
     * the three fixed rows at the front.
     */
    private ArrayList<MessageItem> items = new ArrayList<MessageItem>();
    /**
     * In-memory unread counts for the fixed rows, mirrored into messageStateDao under types 1, 2
     * and 3.
     */
    private int hezijunUnread;
    private int systemUnread;
    private long currentUserId;
    private MessageUpdateTimeCountsDao messageStateDao;
    private int replyUnread;
    /**
     * totalCount is re-read from messageCenterDao on every loadData. loadedCount is the paging
     * offset into that table and is reset to 0 on a full reload.
     */
    private long totalCount;
    private long loadedCount = 0;
    private MessageCenterListDao messageCenterDao;
    private Context context;
    /**
     * Lets onResume skip its reload right after onCreate, which has already called
     * loadData(false).
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        setTitleText(getResources().getString(R.string.message_center_title));
        hideMsg();
        setSettingsListener(this);
        context = this;
        // Clears pending message notifications once the user opens this screen.
        if (MessageBroadCastReceiver.notificationManager != null) {
            MessageBroadCastReceiver.cancelAllNotifications(context);
        }
        messageStateDao = new MessageUpdateTimeCountsDao(this);
        messageCenterDao = new MessageCenterListDao(this);
        currentUserId = ((MyApplication) getApplicationContext()).getSsoUserId();
        messageHelper = new MessagePresenter(this);
        pullListView = (PullToRefreshListView) findViewById(R.id.msg_list);
        pullListView.setOnRefreshListener(this);
        listView = pullListView.getrefreshableView();
        listView.setOnLoadMoreListener(this);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        // Long press opens the delete menu only for private conversations. The three fixed rows
        // cannot be removed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (items.get(position).type != 1
                        && items.get(position).type != 2
                        && items.get(position).type != 3) {
                    messageHelper.showDeleteMenu(view, position);
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Unread state is cleared in three places before leaving: the row, the per-type
                // counter in messageStateDao, and the stored MessageCenterList row. That keeps the
                // badge from returning on the next loadData.
                MessageItem item = items.get(position);
                item.unreadCount = 0;
                adapter.notifyDataSetChanged();
                if (item.type == 1) {
                    StatisticsUtil.onEvent(context,
                            "click_message_center_hezijun", null);
                    // hezijunUnread must also be zeroed in memory. fetchHezijunNotify adds new
                    // counts on top of this field.
                    hezijunUnread = 0;
                    MessageCenterHelper.setCounts(messageStateDao, currentUserId, 1,
                            0);
                    MessageCenterList msg = messageCenterDao
                            .findMessageByType(currentUserId, 1);
                    if (msg != null) {
                        msg.counts = 0;
                        messageCenterDao.saveMessage(msg);
                    }
                    Intent intent = new Intent(MessageCenterActivity.this,
                            SystemOfficialActivity.class);
                    startActivity(intent);
                } else if (item.type == 3) {
                    replyUnread = 0;
                    MessageCenterHelper.setCounts(messageStateDao, currentUserId, 3,
                            replyUnread);
                    MessageCenterList msg = messageCenterDao
                            .findMessageByType(currentUserId, 3);
                    if (msg != null) {
                        msg.counts = 0;
                        messageCenterDao.saveMessage(msg);
                    }
                    StatisticsUtil.onEvent(context,
                            "click_message_center_reply", null);
                    Intent intent = new Intent(context,
                            MessageCommentAllReplyActivity.class);
                    startActivity(intent);
                } else if (item.type == 2) {
                    systemUnread = 0;
                    MessageCenterHelper.setCounts(messageStateDao, currentUserId, 2,
                            systemUnread);
                    MessageCenterList msg = messageCenterDao
                            .findMessageByType(currentUserId, 2);
                    if (msg != null) {
                        msg.counts = 0;
                        messageCenterDao.saveMessage(msg);
                    }
                    StatisticsUtil.onEvent(context,
                            "click_message_center_system", null);
                    Intent intent = new Intent(context,
                            SystemMessageActivity.class);
                    startActivity(intent);
                } else {
                    // Private rows are looked up by the partner's userId, not by type. Only the
                    // stored count is cleared here.
                    MessageCenterList msg = messageCenterDao.findMessageByUserId(
                            currentUserId, item.userId);
                    if (msg != null) {
                        msg.counts = 0;
                        messageCenterDao.saveMessage(msg);
                    }
                    Intent intent = new Intent(MessageCenterActivity.this,
                            PrivateChatMainActivity.class);
                    // PrivateChatMainActivity reads these extras under exactly these keys.
                    intent.putExtra("sendUserId", item.userId);
                    intent.putExtra("signature", item.signature);
                    intent.putExtra("avatarUrl", item.avatarUrl);
                    intent.putExtra("nickName", item.nickName);
                    startActivity(intent);
                }
            }
        });

        // Initial load from the local database. onResume will skip its reload once, because this
        // flag is set.
        firstResume = true;
        loadData(false);
        messageHelper.bindRetry();
        if (pullListView != null) {
            pullListView.setRefreshing();
        }
        // Writes back the type 1 count that loadData just read, which leaves the stored value
        // unchanged.
        MessageCenterHelper.setCounts(messageStateDao, currentUserId, 1, hezijunUnread);

        // Privacy settings are refetched at most every 10 minutes (10 * 60 * 1000 = 600000 ms). A
        // missing timestamp defaults to 0, so the first run always syncs.
        long time = ToolUtils.getPreferences(Context.MODE_PRIVATE).getLong("syncInterval_privacy_settings", 0);
        if (System.currentTimeMillis() - time > 10 * 60 * 1000) {
            syncPrivacySettings();
        }
    }

    /**
     * Copies the server's stranger-message and message-board flags into preferences. The sync
     * timestamp is written only on success, so a failed fetch is retried on the next onCreate.
     */
    private void syncPrivacySettings() {
        long userId = MyApplication.getInstance().getSsoUserId();
        ServiceRegistry.getAccountService().fetchUserSettings(userId, new ValueCallback2<UserSettingsResult>() {
            @Override
            public void onSuccess2(UserSettingsResult result) {
                if (result != null && result.userSetting != null) {
                    UserSettings set = result.userSetting;
                    // Both flags and the timestamp go into one apply(), so they are written
                    // together.
                    ToolUtils.getPreferences(Context.MODE_PRIVATE).edit().putInt("StrangerPrivateMessage", set.msgUnknown).putInt(
                            "OpenMyMessageBoard", set.msgBoard)
                            .putLong("syncInterval_privacy_settings", System.currentTimeMillis()).apply();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean isCancelled() {
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter mIntent = new IntentFilter();
        mIntent.addAction("duowan_action_umeng_custom_message");
        registerReceiver(messageReceiver, mIntent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            loadData(false);
        }
        refreshUnreadState();

        // With no unread official messages, row 0 shows the title of the first stored official
        // message. This only applies if row 0 is really the type 1 row.
        if (hezijunUnread == 0) {
            MessageOfficialListDao dao = new MessageOfficialListDao(this);
            List<MessageOfficialList> msgs = dao
                    .listMessagesByUser(currentUserId);
            if (msgs != null && msgs.size() > 0 && items.size() > 0) {
                MessageOfficialList msg = msgs.get(0);
                MessageItem item = items.get(0);
                if (item.type == 1) {
                    item.content = msg.title;
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // The flag stays true from the first resume until onDestroy; onPause does not reset it.
        MessageBroadCastReceiver.umengForwarding = true;
        // Clears the stored counter at type slot 0.
        MessageCenterHelper.clearCountsAsync(messageStateDao, currentUserId, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageBroadCastReceiver.umengForwarding = false;
    }

    /**
     * Pull-to-refresh entry point. It asks the server for all four sources: the type 1 notice, the
     * type 2 system row, the type 3 reply row and private messages. With no network it only shows
     * the error view.
     */
    private void reloadAll() {
        if (NetToolUtil.isNetworkAvailable(context)) {
            messageHelper.hideNetError();
            fetchHezijunNotify();
            fetchSystemReply(2);
            fetchSystemReply(3);
            fetchPrivateMessages();
        } else {
            messageHelper.showNetError();
        }
    }

    /**
     * isLoadedMore == false rebuilds the list: the three fixed rows first, then the first page.
     * true only appends the next page after loadedCount.
     */
    private void loadData(boolean isLoadedMore) {
        hezijunUnread = MessageCenterHelper.getCounts(messageStateDao,
                currentUserId, 1);
        systemUnread = MessageCenterHelper
                .getCounts(messageStateDao, currentUserId, 2);
        replyUnread = MessageCenterHelper.getCounts(messageStateDao,
                currentUserId, 3);
        totalCount = messageCenterDao.countMessagesByUser(currentUserId);
        if (!isLoadedMore) {
            items.clear();
            loadedCount = 0;

            // Each fixed row is created and saved with placeholder values if it is missing, so the
            // list always starts with types 1, 2 and 3. The placeholder rows use userIds -1, -3
            // and -2 and sendDate -1.
            MessageCenterList msg = messageCenterDao.findMessageByType(
                    currentUserId, 1);
            if (msg == null) {
                msg = new MessageCenterList();
                msg.content = getResources().getString(R.string.message_center_no_new_data_tips);
                msg.counts = 0;
                msg.nickName = "盒子君";
                msg.sendDate = -1;
                msg.type = 1;
                msg.userId = -1;
                msg.nativeUserId = ((MyApplication) getApplicationContext()).getSsoUserId();
                messageCenterDao.saveMessage(msg);
                MessageItem item = new MessageItem();
                item.content = msg.content;
                item.unreadCount = msg.counts;
                item.nickName = msg.nickName;
                item.sendDate = msg.sendDate;
                item.type = msg.type;
                item.signature = msg.signature;
                item.userId = msg.userId;
                items.add(0, item);
            } else {
                MessageItem item = new MessageItem();
                item.content = msg.content;
                item.unreadCount = msg.counts;
                item.nickName = msg.nickName;
                item.sendDate = msg.sendDate;
                item.type = msg.type;
                item.signature = msg.signature;
                item.userId = msg.userId;
                items.add(0, item);
            }
            msg = messageCenterDao.findMessageByType(currentUserId, 2);
            if (msg == null) {
                msg = new MessageCenterList();
                msg.content = getResources().getString(R.string.message_center_no_new_data_tips);
                msg.counts = 0;
                msg.nickName = "系统消息";
                msg.sendDate = -1;
                msg.type = 2;
                msg.userId = -3;
                msg.nativeUserId = ((MyApplication) getApplicationContext()).getSsoUserId();
                messageCenterDao.saveMessage(msg);
                MessageItem item = new MessageItem();
                item.content = msg.content;
                item.unreadCount = msg.counts;
                item.nickName = msg.nickName;
                item.sendDate = msg.sendDate;
                item.type = msg.type;
                item.signature = msg.signature;
                item.userId = msg.userId;
                // After the clear, items already holds the type 1 row, so this append puts the
                // type 2 row at index 1.
                if (items.size() > 1)
                    items.add(1, item);
                else
                    items.add(item);
            } else {
                MessageItem item = new MessageItem();
                item.content = msg.content;
                item.unreadCount = msg.counts;
                item.nickName = msg.nickName;
                item.sendDate = msg.sendDate;
                item.type = msg.type;
                item.signature = msg.signature;
                item.userId = msg.userId;
                if (items.size() > 1)
                    items.add(1, item);
                else
                    items.add(item);
            }
            msg = messageCenterDao.findMessageByType(currentUserId, 3);

            if (msg == null) {
                msg = new MessageCenterList();
                msg.content = getResources().getString(R.string.message_center_no_new_data_tips);
                msg.counts = 0;
                msg.nickName = "评论/帖子回复";
                msg.sendDate = -1;
                msg.type = 3;
                msg.userId = -2;
                msg.nativeUserId = ((MyApplication) getApplicationContext()).getSsoUserId();
                messageCenterDao.saveMessage(msg);
                MessageItem item = new MessageItem();
                item.content = msg.content;
                item.unreadCount = msg.counts;
                item.nickName = msg.nickName;
                item.sendDate = msg.sendDate;
                item.type = msg.type;
                item.signature = msg.signature;
                item.userId = msg.userId;
                // Here items holds two rows, so the type 3 row lands at index 2. That is the
                // position fetchSystemReply expects.
                if (items.size() > 2)
                    items.add(2, item);
                else
                    items.add(item);
            } else {
                MessageItem item = new MessageItem();
                item.content = msg.content;
                item.unreadCount = msg.counts;
                item.nickName = msg.nickName;
                item.sendDate = msg.sendDate;
                item.type = msg.type;
                item.signature = msg.signature;
                item.userId = msg.userId;
                if (items.size() > 2)
                    items.add(2, item);
                else
                    items.add(item);
            }
        }
        // Page size is 20, clamped to what remains. For example, totalCount 45 and loadedCount 40
        // give a limit of 5. When nothing remains the limit is 0 or less, and no query runs.
        long limit = 20;
        if (loadedCount + 20 >= totalCount) {
            limit = totalCount - loadedCount;
        }
        final List<Long> userIds = new ArrayList<Long>();

        if (limit > 0) {
            List<MessageCenterList> lastCenterLists = messageCenterDao
                    .listMessagesPage(currentUserId, loadedCount, limit);
            if (lastCenterLists != null) {
                MessageItem item;
                for (MessageCenterList msg : lastCenterLists) {
                    item = new MessageItem();
                    item.avatarUrl = msg.avatarUrl;
                    item.content = msg.content;
                    item.unreadCount = msg.counts;
                    item.nickName = msg.nickName;
                    item.sendDate = msg.sendDate;
                    item.type = msg.type;
                    item.signature = msg.signature;
                    item.userId = msg.userId;
                    userIds.add(msg.userId);
                    // Fixed-type rows stored in the same table are skipped, because they were
                    // already placed at indexes 0 to 2. Their userIds are still sent to the user
                    // info request.
                    if (item.type != 1 && item.type != 3 && item.type != 2)
                        items.add(item);
                }

            }
        }
        // The offset advances by the requested limit, not by the number of rows added.
        if (limit > 0)
            loadedCount += limit;
        listView.resetLoading();

        adapter.notifyDataSetChanged();
        if (userIds != null && userIds.size() > 0) {

            // Fetches account info for the loaded users only to set hasPermItem, which changes
            // name styling in getView. A failure leaves the flags as they were.
            ServiceRegistry.getAccountService().fetchUserInfoList(userIds, new ValueCallback2<UserInfoList>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(UserInfoList result) {
                    // The callback can arrive after the list was rebuilt or the screen closed, so
                    // it re-checks state. Matching is by userId, not by position.
                    if (isFinishing() || items == null || items.size() < 1)
                        return;
                    if (result == null || result.userSimpleList == null || result.userSimpleList.size() == 0) {
                        return;
                    }
                    for (UserMiniInfo userInfo : result.userSimpleList) {
                        for (MessageItem item : items) {
                            if (userInfo.userId == item.userId) {
                                item.hasPermItem = !TextUtils.isEmpty(userInfo.permItemCodeStr);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * Only the type 2 system count drives the title-bar dot.
     */
    private void refreshUnreadState() {
        if (systemUnread > 0) {
            showMsgPoint();
        } else {
            hideMsgPoint();
        }
    }

    @Override
    public View findView(int id) {
        return findViewById(id);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void refresh() {
        if (pullListView != null) {
            pullListView.setRefreshing();
        }
    }

    @Override
    public void onRefresh() {
        reloadAll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_layout:
                StatisticsUtil.onEvent(context, "click_message_center_settings", null);
                startActivity(new Intent(this, PrivacySettings.class));
                break;
        }
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Push broadcast types 1 to 4 refresh only the matching source. Any other value is
            // ignored.
            if (intent.getAction().equals("duowan_action_umeng_custom_message")) {
                switch (intent.getIntExtra("type", -1)) {
                    case 1: {
                        fetchHezijunNotify();
                        break;
                    }
                    case 2: {
                        fetchSystemReply(2);
                        break;
                    }
                    case 3: {
                        fetchSystemReply(3);
                        break;
                    }
                    case 4: {
                        fetchPrivateMessages();
                        break;
                    }
                }
            }
        }
    };

    /**
     * Asks the server for type 1 notices newer than the stored update time, then saves the server
     * timestamp as the next lower bound.
     */
    private void fetchHezijunNotify() {
        long nowTime = System.currentTimeMillis();
        long lastTime = MessageCenterHelper.getUpdateTime(messageStateDao,
                currentUserId, 1);
        ServiceRegistry.getMessageBus().getMessageCenterNotify(lastTime, nowTime,
                new ValueCallback2<MessageCenterNotifyResult>() {
                    @Override
                    public void onSuccess2(MessageCenterNotifyResult result) {
                        if (result != null && result.index != null && result.index.latestMessage != null) {
                            // Assumes row 0 exists. It is always the type 1 row after
                            // loadData(false).
                            MessageItem item = items.get(0);
                            item.avatarUrl = result.index.latestMessage.sendUser.avatarUrl;
                            item.content = result.index.latestMessage.message.title;
                            item.unreadCount = result.index.counts;
                            item.nickName = result.index.latestMessage.sendUser.nickName;
                            item.sendDate = result.index.latestMessage.message.sendDate;
                            item.type = 1;
                            item.userId = result.index.latestMessage.sendUser.userId;
                            // The badge is the new server count plus the count already held. For
                            // example, 2 stored and 3 new shows 5, and hezijunUnread then becomes
                            // 5 as well.
                            item.unreadCount += hezijunUnread;
                            adapter.notifyDataSetChanged();

                            // The type 1 row is stored under userId -1, matching the placeholder
                            // that loadData creates.
                            MessageCenterList msg = messageCenterDao
                                    .findMessageByUserId(currentUserId, -1L);
                            if (msg == null) {
                                msg = new MessageCenterList();
                            }
                            msg.avatarUrl = item.avatarUrl;
                            msg.content = item.content;
                            msg.counts = item.unreadCount;
                            msg.nickName = item.nickName;
                            msg.sendDate = item.sendDate;
                            msg.type = 1;
                            msg.userId = -1;
                            msg.nativeUserId = ((MyApplication) getApplicationContext()).getSsoUserId();
                            messageCenterDao.saveMessage(msg);

                            hezijunUnread += result.index.counts;
                            MessageCenterHelper.setCounts(messageStateDao,
                                    currentUserId, 1, hezijunUnread);
                        }

                        // The timestamp is saved whenever a result arrives, even without a latest
                        // message, so the same interval is not requested again.
                        if (result != null)
                            MessageCenterHelper
                                    .setUpdateTime(messageStateDao, currentUserId, 1,
                                            result.timestamp);
                        messageHelper.hideLoading();
                        pullListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        messageHelper.hideLoading();
                        pullListView.onRefreshComplete();
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
    }

    /**
     * Private conversation index since the stored update time, kept at type slot 4. Rows are
     * written to the database on a background executor, and the list is rebuilt on the UI thread.
     */
    private void fetchPrivateMessages() {
        long nowTime = System.currentTimeMillis();
        long lastTime = MessageCenterHelper.getUpdateTime(messageStateDao,
                currentUserId, 4);
        ServiceRegistry
                .getMessageBus()
                .getMessageCenterPrivate(lastTime, nowTime, new ValueCallback2<MessageCenterPrivateResult>() {
                    @Override
                    public void onSuccess2(MessageCenterPrivateResult result) {
                        messageHelper.hideLoading();
                        pullListView.onRefreshComplete();
                        if (result != null && result.index != null) {
                            final List<MessageCenterPrivateResult.MessagePrivateIndex> indexes = result.index;
                            if (indexes != null && indexes.size() > 0) {
                                ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        // With long result lists, the list is refreshed once after
                                        // the 100th saved row as well as at the end. The user sees
                                        // early results before all writes finish.
                                        int ii = 1;
                                        for (MessageCenterPrivateResult.MessagePrivateIndex index : indexes) {
                                            MessageCenterList msg = messageCenterDao.findMessageByUserId(
                                                    currentUserId, index.latestMessage.sendUser.userId);
                                            if (msg == null) {
                                                msg = new MessageCenterList();
                                            } else {
                                                int count = msg.counts;
                                            }
                                            msg.avatarUrl = index.latestMessage.sendUser.avatarUrl;
                                            msg.content = index.latestMessage.message.content;
                                            // The stored count is replaced by the server's count
                                            // for that conversation.
                                            msg.counts = index.counts;

                                            msg.nickName = index.latestMessage.sendUser.nickName;
                                            msg.sendDate = index.latestMessage.message.sendDate;
                                            // Type 4 marks a private conversation row, which is
                                            // how loadData tells it apart from the fixed rows.
                                            msg.type = 4;
                                            msg.signature = index.latestMessage.sendUser.signature;
                                            msg.userId = index.latestMessage.sendUser.userId;
                                            msg.nativeUserId = ((MyApplication) getApplicationContext()).getSsoUserId();
                                            messageCenterDao.saveMessage(msg);
                                            if (ii == 100) {
                                                refreshListOnUi();
                                            }
                                            ii++;
                                        }
                                        refreshListOnUi();
                                    }
                                });
                            } else {
                                messageHelper.hideLoading();
                                pullListView.onRefreshComplete();
                            }
                        }
                        if (result != null)
                            MessageCenterHelper
                                    .setUpdateTime(messageStateDao, currentUserId, 4,
                                            result.timestamp);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        messageHelper.hideLoading();
                        pullListView.onRefreshComplete();
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });

    }

    /**
     * Database writes happen off the main thread, so the adapter is rebuilt through runOnUiThread.
     */
    private void refreshListOnUi() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                messageHelper.hideLoading();
                pullListView.onRefreshComplete();
                loadData(false);
            }
        });
    }

    /**
     * 获取系统消息或评论/帖子回复的未读数量并保存
     */
    private void fetchSystemReply(final int type) {
        // Types 2 and 3 each keep their own update time, so each is fetched from its own lower
        // bound.
        long nowTime = System.currentTimeMillis();
        long lastTime;
        if (type == 2) {
            lastTime = MessageCenterHelper.getUpdateTime(messageStateDao,
                    currentUserId, 2);
        } else {
            lastTime = MessageCenterHelper.getUpdateTime(messageStateDao,
                    currentUserId, 3);
        }
        ServiceRegistry.getMessageBus().getMessageCenterSystemReply(lastTime, nowTime, type,
                new ValueCallback2<MessageCenterSystemReplyResult>() {
                    @Override
                    public void onSuccess2(MessageCenterSystemReplyResult result) {
                        messageHelper.hideLoading();
                        pullListView.onRefreshComplete();
                        if (result != null && result.index != null) {
                            if (type == 2) {
                                // The system count is added to the existing count. The reply count
                                // in the other branch replaces it.
                                systemUnread = systemUnread + result.index.counts;
                                MessageCenterHelper.setCounts(
                                        messageStateDao, currentUserId, 2,
                                        systemUnread);
                                MessageCenterHelper.setUpdateTime(messageStateDao,
                                        currentUserId, 2, result.timestamp);

                                MessageItem item;
                                // Expects the system row at index 1. If the list is shorter, a new
                                // row is appended instead.
                                if (items.size() > 1)
                                    item = items.get(1);
                                else {
                                    item = new MessageItem();
                                    items.add(item);
                                }
                                // Without a latest message, only the count and type are updated,
                                // and the old text and date remain.
                                if (result.index.latestMessage != null
                                        && result.index.latestMessage.sendUser != null) {
                                    item.avatarUrl = result.index.latestMessage.sendUser.avatarUrl;
                                    item.content = result.index.latestMessage.message.content;
                                    item.nickName = "系统消息";
                                    item.sendDate = result.index.latestMessage.message.sendDate;
                                    item.userId = result.index.latestMessage.sendUser.userId;
                                }
                                item.unreadCount = systemUnread;
                                item.type = 2;
                                adapter.notifyDataSetChanged();

                                MessageCenterList msg = messageCenterDao
                                        .findMessageByType(currentUserId, 2);
                                if (msg == null) {
                                    msg = new MessageCenterList();
                                }
                                msg.avatarUrl = item.avatarUrl;
                                msg.content = item.content;
                                msg.counts = item.unreadCount;
                                msg.nickName = item.nickName;
                                msg.sendDate = item.sendDate;
                                msg.type = 2;
                                // The system row is stored under userId -3 and the reply row under
                                // -2, matching loadData's placeholders.
                                msg.userId = -3;
                                msg.nativeUserId = ((MyApplication) getApplicationContext()).getSsoUserId();
                                messageCenterDao.saveMessage(msg);
                            } else {
                                replyUnread = result.index.counts;
                                MessageCenterHelper.setCounts(
                                        messageStateDao, currentUserId, 3,
                                        replyUnread);
                                MessageCenterHelper.setUpdateTime(messageStateDao,
                                        currentUserId, 3, result.timestamp);

                                MessageItem item;
                                if (items.size() > 2)
                                    item = items.get(2);
                                else {
                                    item = new MessageItem();
                                    items.add(item);
                                }
                                if (result.index.latestMessage != null
                                        && result.index.latestMessage.sendUser != null) {
                                    item.avatarUrl = result.index.latestMessage.sendUser.avatarUrl;
                                    // Reply text is shown as "nickname:content", and the same
                                    // string is stored.
                                    item.content = result.index.latestMessage.sendUser.nickName + ":" +
                                            result.index.latestMessage.message.content;
                                    item.nickName = "评论/帖子回复";
                                    item.sendDate = result.index.latestMessage.message.sendDate;
                                    item.userId = result.index.latestMessage.sendUser.userId;
                                }
                                item.unreadCount = result.index.counts;
                                item.type = 3;
                                adapter.notifyDataSetChanged();

                                MessageCenterList msg = messageCenterDao
                                        .findMessageByType(currentUserId, 3);
                                if (msg == null) {
                                    msg = new MessageCenterList();
                                }
                                msg.avatarUrl = item.avatarUrl;
                                msg.content = item.content;
                                msg.counts = item.unreadCount;
                                msg.nickName = item.nickName;
                                msg.sendDate = item.sendDate;
                                msg.type = 3;
                                msg.userId = -2;
                                msg.nativeUserId = ((MyApplication) getApplicationContext()).getSsoUserId();
                                messageCenterDao.saveMessage(msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        messageHelper.hideLoading();
                        pullListView.onRefreshComplete();
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // 获取更多聊天列表
        if (loadedCount < totalCount) {
            loadData(true);
        } else {
            listView.resetLoading();
            ToastUtil.showToast(this, "没有更多内容了");
        }

    }

    @Override
    public void deleteItem(int position) {
        MessageItem item = items.get(position);
        fetchUserMessages(item.userId);
        // 清理Item
        MessageCenterList msg = messageCenterDao.findMessageByUserId(
                currentUserId, item.userId);
        if (msg != null) {
            // deleteMessage takes an int, so the stored id is narrowed with intValue().
            messageCenterDao.deleteMessage(msg.id.intValue());
        }
        items.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * 取某个用户的消息
     *
     * @param userId
     */
    private void fetchUserMessages(final long userId) {
        ServiceRegistry.getMessageBus().getMessageListPrivate(userId,
                new ValueCallback2<MessageListPrivateResult>() {
                    @Override
                    public void onSuccess2(MessageListPrivateResult result) {
                        saveUserMessages(result, userId);
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                    }
                });
    }

    /**
     * Saves one conversation's messages into MessagePrivateList and records the server timestamp
     * under the partner's userId as the type slot.
     */
    private void saveUserMessages(MessageListPrivateResult result, long userId) {
        if (result == null)
            return;
        MessagePrivateListDao messagePrivateLisDao = new MessagePrivateListDao(this);
        List<MessagePrivateEntity> items = result.items;
        if (items != null && items.size() > 0) {
            // The local sendDate starts now and grows by 200 ms per message, keeping the save
            // order. The server's send time goes into createTime.
            long curTime = System.currentTimeMillis();
            for (MessagePrivateEntity entity : items) {
                MessagePrivateList msg = new MessagePrivateList();
                msg.avatarUrl = entity.sendUser.avatarUrl;
                msg.content = entity.message.content;
                msg.nickName = entity.sendUser.nickName;
                msg.sendDate = curTime;
                msg.createTime = entity.message.sendDate;
                msg.userId = userId;
                // messageType 1 marks messages sent by the current user and 0 marks received ones.
                if (entity.sendUser.userId == currentUserId)
                    msg.messageType = 1;
                else
                    msg.messageType = 0;
                msg.nativeUserId = currentUserId;
                msg.messageId = entity.message.id;
                messagePrivateLisDao.saveMessage(msg);
                curTime += 200;
            }
        }
        MessageCenterHelper.setUpdateTime(messageStateDao, currentUserId,
                userId, result.timestamp);

        // 清除该会话的未读数
        MessageCenterListDao messageCenterDao = new MessageCenterListDao(context);
        MessageCenterList msg = messageCenterDao.findMessageByUserId(
                currentUserId, userId);
        if (msg != null) {
            msg.counts = 0;
            messageCenterDao.saveMessage(msg);
        }
    }

}
