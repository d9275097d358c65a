/*
 * Shows the user's official system messages from a local table, pulls new ones from the server on
 * pull-to-refresh or on a matching broadcast, and lets the user delete messages one at a time by
 * long press or in bulk in an edit mode. Data flows from the server through MessageOfficialListDao
 * into items and then MessageAdapter. syncFromServer saves each fetched message with createTime
 * -1, and loadLocalMessages then rebuilds items from the table and flags those messages as new.
 * editMode, selectedIds and each item's a flag are shared by the bottom buttons, the adapter and
 * toggleSelection, and exitEditMode resets them together. After each reload or delete,
 * updateLatestMessage copies the first item into the message-center summary row, or deletes that
 * row when the list is empty.
 */
package com.duowan.groundhog.mctools.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.MessageListNotifyResult;
import com.selbezo.model.entity.MessageNotifyMsgEntity;
import com.selbezo.model.persistence.MessageCenterList;
import com.selbezo.model.persistence.MessageOfficialList;
import com.selbezo.persistence.MessageCenterListDao;
import com.selbezo.persistence.MessageOfficialListDao;
import com.selbezo.persistence.MessageUpdateTimeCountsDao;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SystemOfficialActivity extends BaseActionBarActivity implements
        View.OnClickListener, ChatView, PullToRefreshBase.OnRefreshListener {
    private TextView noDataTips;
    /**
     * Rebuilt from the database by loadLocalMessages; its positions match the adapter rows, so
     * deleteItem and the long-press menu index into it directly.
     */
    private ArrayList<SystemMessageItem> items = new ArrayList<SystemMessageItem>();
    private MessageAdapter adapter;
    private PullToRefreshListView refreshListView;
    private PullToRefreshListView.MyListView listView;
    private Context context;
    private MessageOfficialListDao officialDao;
    private MessageUpdateTimeCountsDao notifyDao;
    /**
     * The request headers, token and user id are read once in onCreate; the id scopes every
     * database query, and the headers and token are sent only with the server delete call.
     */
    private Map<String , ? > appParams;
    private String sessionKey;
    private long userId;
    private MessagePresenter presenter;

    private TextView delButton;
    private TextView allButton;
    private TextView cancelButton;
    private TextView okText;
    private View okLayout;
    private boolean editMode = false;
    /**
     * Holds the c value (message id) of each selected item rather than row positions;
     * deleteSelected looks each one up by message id.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_system_official);
        setTitleText(getResources().getString(R.string.message_system_official_title));
        context = this;
        // Opening this screen clears pending message notifications.
        if (MessageBroadCastReceiver.notificationManager != null) {
            MessageBroadCastReceiver.cancelAllNotifications(context);
        }
        officialDao = new MessageOfficialListDao(this);
        notifyDao = new MessageUpdateTimeCountsDao(this);
        appParams = ((MyApplication) getApplicationContext()).getRequestHeaders();
        sessionKey =((MyApplication) getApplicationContext()).getToken();
        userId = ((MyApplication) getApplicationContext()).getSsoUserId();
        presenter = new MessagePresenter(this);
        // Must follow setContentView because bindRetry looks up the reflash button in this layout.
        presenter.bindRetry();
        initViews();
        MessageCenterHelper.getUpdateTime(notifyDao, userId,
                MessageBroadCastReceiver.officialMessageKey);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("duowan_action_umeng_custom_message");
        // The receiver is registered before the first load and unregistered in onDestroy.
        registerReceiver(refreshReceiver, intentFilter);
        // Cached rows are shown first, so the screen has content before any server reply.
        loadLocalMessages();
        if (refreshListView != null) {
            refreshListView.setRefreshing();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) unregisterReceiver(refreshReceiver);
    }

    private void initViews() {
        noDataTips = (TextView) findViewById(R.id.no_data_tips);
        
        delButton = (TextView) findViewById(R.id.del);
        allButton = (TextView) findViewById(R.id.all);
        cancelButton = (TextView) findViewById(R.id.cancel);
        okText = (TextView) findViewById(R.id.ok_tv);
        okLayout = findViewById(R.id.ok_layout);
        
        delButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okLayout.setOnClickListener(this);
        
        refreshListView = (PullToRefreshListView) findViewById(R.id.system_msg_list);
        refreshListView.setOnRefreshListener(this);
        // The inner list view, not the pull-to-refresh wrapper, receives the adapter and the
        // long-press listener.
        listView = refreshListView.getrefreshableView();
        refreshListView.setOnRefreshListener(this);
        
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> view, View v,
                    final int position, long id) {
                // Returning false in edit mode leaves the long press unconsumed, so the delete
                // popup does not compete with checkbox selection.
                if(editMode ){
                    return false;
                }
                presenter.showDeleteMenu(v, position);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                exitEditMode();
                break;
            case R.id.del:
                enterEditMode();
                break;
            case R.id.all:
                // With an empty list the tap does nothing, so the label never switches to the
                // deselect text while nothing is selected.
                if (items.size() == 0) {
                    return;
                }

                // Everything counts as selected only when the sizes match and are non-zero; e.g. 3
                // of 5 selected leads to selecting all, while 5 of 5 clears them.
                if (selectedIds.size() != 0 && selectedIds.size() == items.size()) {
                    setAllSelected(false);
                    allButton.setText("全选");
                } else {
                    setAllSelected(true);
                    allButton.setText("取消全选");
                }
                break;
            case R.id.ok_layout:
                // Deletion has to run before exitEditMode, because exitEditMode clears
                // selectedIds.
                deleteSelected();
                exitEditMode();
                break;
            default:
                break;
        }
    }
    
    /**
     * Clearing first means selecting all never adds an id twice; the label then shows the new
     * count, e.g. (5) for five items or (0) after deselecting.
     */
    private void setAllSelected(boolean isSelect) {
        selectedIds.clear();
        if (isSelect) {
            for (SystemMessageItem item : items) {
                item.a = true;
                selectedIds.add(item.c);
            }
        } else {
            for (SystemMessageItem item : items) {
                item.a = false;
            }
        }
        adapter.notifyDataSetChanged();
        okText.setText("(" + selectedIds.size() + ")");
    }
    
    /**
     * Swaps the delete button for select-all, cancel and confirm; notifying the adapter makes
     * getView show the per-row check icons.
     */
    private void enterEditMode() {
        editMode = true;
        allButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        okLayout.setVisibility(View.VISIBLE);
        delButton.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Clears every item's a flag along with selectedIds, so the next edit session starts with
     * nothing checked and the count label reads (0).
     */
    private void exitEditMode() {
        editMode = false;
        
        selectedIds.clear();
        for (SystemMessageItem item : items) {
            item.a = false;
        }
        okText.setText("(" + selectedIds.size() + ")");
        
        allButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okLayout.setVisibility(View.GONE);
        delButton.setVisibility(View.VISIBLE);
        
        adapter.notifyDataSetChanged();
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
        if (refreshListView != null) {
            refreshListView.setRefreshing();
        }
    }

    private void loadData() {
        // Without a network connection, the error panel is shown and no request is made.
        if (NetToolUtil.isNetworkAvailable(context)) {
            presenter.hideNetError();
            syncFromServer();
        } else {
            presenter.showNetError();
        }
    }

    private void loadLocalMessages() {
        // Rebuilding from the table each time recomputes the per-item flags from stored data, so
        // every new item starts unselected.
        items.clear();
        List<MessageOfficialList> notifys = officialDao
                .listMessagesByUser(userId);
        if (notifys == null || notifys.size() == 0) {
            noDataTips.setVisibility(View.VISIBLE);
            // An empty table removes the summary row through updateLatestMessage(null).
            SystemMessageItem item = null;
            updateLatestMessage(item);
        } else {
            noDataTips.setVisibility(View.GONE);
            // Only the first message returned by listMessagesByUser is copied into the summary
            // row.
            boolean update = true;
            for (MessageOfficialList msgInfo : notifys) {
                SystemMessageItem item = new SystemMessageItem();
                item.e = msgInfo.avatarUrl;
                item.i = msgInfo.content;
                item.f = msgInfo.imageUrl;
                item.d = msgInfo.nickName;
                item.j = msgInfo.sendDate;
                item.h = msgInfo.title;
                item.c = msgInfo.messageId;
                item.g = msgInfo.linkList;
                item.b = msgInfo.userId;
                // -1 marks a message fetched from the server that has not been shown yet
                if (msgInfo.createTime == -1L) {
                    item.k = true;
                    // Resetting the stored value to 0 means the new-message highlight appears on
                    // this load only and not on the next reload.
                    msgInfo.createTime = 0L;
                    officialDao.saveMessage(msgInfo);
                }
                items.add(item);
                if (update) {
                    updateLatestMessage(item);
                    update = false;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the summary row keyed by the user and -1L; if there is none, nothing is written or
     * deleted.
     */
    private void updateLatestMessage(SystemMessageItem item) {
        MessageCenterListDao centerdao = new MessageCenterListDao(this);
        MessageCenterList centerlistData = centerdao.findMessageByUserId(
                userId, -1L);
        if (centerlistData != null) {
            if (item != null) {
                // Copies the item's title (h) and send date (j) and resets the unread count to 0.
                centerlistData.counts = 0;
                centerlistData.content = item.h;
                centerlistData.sendDate = item.j;
                centerdao.saveMessage(centerlistData);
            } else {
                centerdao.deleteMessage(centerlistData.id);
            }
        }
    }

    private void syncFromServer() {
        // The request range runs from the timestamp that the previous successful sync saved under
        // 7L up to now.
        long countTime = System.currentTimeMillis();
        ServiceRegistry
                .getMessageBus()
                .getMessageListNotify(MessageCenterHelper.getUpdateTime(notifyDao, userId,
                        7L), countTime,
                        new ValueCallback2<MessageListNotifyResult>() {

                            @Override
                            public boolean isCancelled() {
                                // Reports cancellation while the activity is finishing, so the
                                // request layer can skip the callbacks for a closing screen.
                                return isFinishing();
                            }

                            @Override
                            public void onFailure(int statusCode, String message) {
                                // Both outcomes hide the loading UI and end the pull-to-refresh
                                // state, so the list is not left refreshing.
                                presenter.hideLoading();
                                refreshListView.onRefreshComplete();
                            }

                            @Override
                            public void onSuccess2(MessageListNotifyResult value) {
                                presenter.hideLoading();
                                refreshListView.onRefreshComplete();
                                List<MessageListNotifyResult.MessageNotifyItems> listItems = value.items;
                                if (listItems != null && listItems.size() > 0) {
                                    // i only marks the first item, so the ids are joined with
                                    // commas and no leading separator, e.g. ids 12, 15 and 20 give
                                    // "12,15,20".
                                    int i = 0;
                                    StringBuilder msgIds = new StringBuilder();
                                    for (MessageListNotifyResult.MessageNotifyItems item : listItems) {
                                        MessageOfficialList msg=new MessageOfficialList();
                                        msg.avatarUrl=item.sendUser.avatarUrl;
                                        msg.content=item.message.content;
                                        msg.nickName=item.sendUser.nickName;
                                        msg.sendDate=item.message.sendDate;
                                        msg.title=item.message.title;
                                        msg.messageId=item.message.id;
                                        msg.imageUrl=item.message.coverImage;
                                        msg.userId=userId;
                                        msg.createTime = -1L;
                                        
                                        List<MessageNotifyMsgEntity.Links> links=item.message.linkList;
                                        // Links are stored as a JSON string that setLinkedText
                                        // parses back; without links, linkList stays unset and the
                                        // adapter shows plain text.
                                        if(links!=null&&links.size()>0){
                                        	Gson gson=new Gson();
                                        	msg.linkList = gson.toJsonTree(links).toString();
                                        }
                                        officialDao.saveMessage(msg);
                                        if (i == 0) {
                                            msgIds.append(item.message.id);
                                        } else {
                                            msgIds.append(","
                                                    + item.message.id);
                                        }
                                        i++;
                                    }
                                    // The fetched ids are sent to deletePrivateMessage together
                                    // with 1; both callbacks are empty, so the local save does not
                                    // depend on this call.
                                    ServiceRegistry
                                            .getMessageBus()
                                            .deletePrivateMessage(appParams, sessionKey, userId,
                                                    1, msgIds.toString(),
                                                    new ValueCallback2<JSONObject>() {

                                                        @Override
                                                        public boolean isCancelled() {
                                                            return isFinishing();
                                                        }

                                                        @Override
                                                        public void onSuccess2(
                                                                JSONObject object) {
                                                        }

                                                        @Override
                                                        public void onFailure(
                                                                int code,
                                                                String message) {
                                                        }
                                                    });

                                }
                                // The server timestamp is stored under both 7L and 1L, and the
                                // count for 1 is reset to 0, even when no items arrived, so the
                                // next sync starts from this reply.
                                MessageCenterHelper.setUpdateTime(notifyDao,
                                        userId,
                                        7L,
                                        value.timestamp);
                                MessageCenterHelper.setUpdateTime(notifyDao,
                                        userId,
                                        1L,
                                        value.timestamp);
                                MessageCenterHelper
                                        .setCounts(
                                                notifyDao,
                                                userId,
                                                1,
                                                0);
                                
                                // Reloading from the table turns the rows saved above into items
                                // flagged as new.
                                loadLocalMessages();
                            }
                        });
    }

    class MessageAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated and their children looked up only when no recycled view is passed;
            // otherwise the tagged holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_message_system_official, null);
                holder.a = (ImageView) convertView.findViewById(R.id.icon);
                holder.c = (ImageView) convertView.findViewById(R.id.del_icon);
                holder.d = (TextView) convertView.findViewById(R.id.name);
                holder.e = (TextView) convertView.findViewById(R.id.time);
                holder.f = (TextView) convertView.findViewById(R.id.content);
                holder.g = (TextView) convertView.findViewById(R.id.title);
                holder.b = (ImageView) convertView.findViewById(R.id.image);
                holder.h = convertView.findViewById(R.id.action_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SystemMessageItem item = items.get(position);
            // Rows saved by the latest sync get a different background from older rows.
            if (item.k) {
                convertView.setBackgroundResource(R.drawable.new_fans_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.orange_deep_btn);
            }
            // An empty avatar URL falls back to a bundled icon, and an empty image URL hides the
            // image view, so a recycled row does not keep an earlier picture.
            if(StringUtil.isEmpty(item.e)){
                holder.a.setImageResource(R.drawable.message_hezijun_icon);
            }else{
                ImageLoader.displayImage(context, item.e, holder.a);
            }
            
            if(StringUtil.isEmpty(item.f)){
                holder.b.setVisibility(View.GONE);
            }else{
                holder.b.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(context, item.f, holder.b);
            }
            // Listeners are set again on every bind because the captured item changes when a row
            // is recycled.
            holder.c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    toggleSelection(item);
                }
            });
            // The check icon is visible only in edit mode, and its drawable follows the item's a
            // flag.
            if (editMode) {
                holder.c.setVisibility(View.VISIBLE);
                if (item.a) {
                    holder.c.setImageResource(R.drawable.msg_del_on);
                } else {
                    holder.c.setImageResource(R.drawable.msg_del_chose);
                }
            } else {
                holder.c.setVisibility(View.GONE);
            }
            holder.e.setText(DateFormatUtils.formatRelativeDate(item.j));
            // Messages with links go through setLinkedText, which appends tappable link text after
            // the body.
            if(StringUtil.isEmpty(item.g)){
                holder.f.setText(item.i);
            }else{
                setLinkedText(holder.f, item.i, item.g);
            }
            
            holder.g.setText(item.h);
            holder.d.setText(item.d);
            // A tap on the row body toggles selection only while in edit mode.
            holder.h.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        toggleSelection(item);
                        return;
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView a;
            ImageView b;
            ImageView c;
            TextView d;
            TextView e;
            TextView f;
            TextView g;
            View h;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getMessage(position);
        }

        public SystemMessageItem getMessage(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void deleteItem(int position) {
        SystemMessageItem item = items.get(position);
        MessageOfficialList messageInfo = officialDao.findMessageByMessageId(item.c);
        if (messageInfo != null ) {
            officialDao.deleteMessage(messageInfo.id);
        }
        items.remove(position);
        adapter.notifyDataSetChanged();
        if(items.size()==0){
            updateLatestMessage(null);
        }else{
            updateLatestMessage(items.get(0));
        }
    }
    
    private void deleteSelected() {
        // With nothing selected there is no database work and no reload.
        if (selectedIds.size() == 0) {
            return;
        }

        for (Integer messageId : selectedIds) {
            MessageOfficialList msg = officialDao.findMessageByMessageId(messageId);
            if (msg != null) {
                officialDao.deleteMessage(msg.id);
            }
        }

        // Reloading from the table makes items and the summary row reflect the deletions.
        loadLocalMessages();
    }
    
    private void toggleSelection(final SystemMessageItem item) {
        item.a = !item.a;
        if (item.a) {
            selectedIds.add(item.c);
        } else {
            // Wrapping the id in an Integer selects remove(Object), which removes the value;
            // remove(int) would remove by index, e.g. id 15 would target position 15.
            selectedIds.remove(new Integer(item.c));
        }
        okText.setText("(" + selectedIds.size() + ")");
        adapter.notifyDataSetChanged();
    }

    private void setLinkedText(TextView t, String msg, String links){
        // Parses the JSON saved by syncFromServer back into link objects, sets the body text, then
        // appends each link's text as a clickable span followed by three spaces.
        Gson gson=new Gson();
        List<MessageNotifyMsgEntity.Links> data = gson.fromJson(links, new TypeToken<List<MessageNotifyMsgEntity.Links>>() {
        }.getType());
        t.setText(msg);
        for(final MessageNotifyMsgEntity.Links link:data){
            final String url=link.url;
            String text=link.text;
            // Links without text are skipped, since an empty span would leave nothing to tap.
            if(StringUtil.isEmpty(text)){
                continue;
            }
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // 设置颜色
                    ds.setColor(Color.parseColor("#ff8212"));
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    // A tap passes the link URL and this activity's context to
                    // McLauncherUtil.handleUrlScheme.
                    McLauncherUtil.handleUrlScheme(context, url);
                }
            }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            t.setHighlightColor(Color.TRANSPARENT);
            t.append(ss);
            // LinkMovementMethod is what lets the appended spans receive taps.
            t.setMovementMethod(LinkMovementMethod.getInstance());
            t.append("   ");
        }
    }

    /**
     * Row model filled from MessageOfficialList in loadLocalMessages: c holds the message id used
     * for selection and deletion, k marks a message that is new in this load, and a tracks
     * selection.
     */
    class SystemMessageItem {
        public boolean a;
        public long b;
        public int c;
        public String d;
        public String e;
        public String f;
        public String g;
        public String h;
        public String i;
        public long j;
        public boolean k;
    }
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("duowan_action_umeng_custom_message")) {
                // Only broadcasts with type 1 start a sync, and they call syncFromServer directly,
                // skipping loadData's network check and the pull-to-refresh state.
                int msg_type = intent.getIntExtra("type", -1);
                if (msg_type == 1) {
                    syncFromServer();
                }

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the static umengForwarding flag on MessageBroadCastReceiver each time this screen
        // resumes.
        MessageBroadCastReceiver.umengForwarding = true;
    }
}
