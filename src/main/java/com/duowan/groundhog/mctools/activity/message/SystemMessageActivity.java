/*
 * Shows the signed-in user's system messages in a pull-to-refresh list, backed by a local DAO
 * table. Opening the screen, pulling down, calling refresh(), or a matching broadcast starts a
 * fetch. The fetch gets messages newer than a stored update time, saves each row with createTime
 * -1, asks the server to delete the fetched IDs, stores the returned timestamp and reloads from
 * the DAO. The reload flags -1 rows as new and rewrites them with 0. The adapter, edit-mode
 * selection and deletion all work on the shared messageItems list, and selectedIds mirrors each
 * item's isSelected flag.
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
import com.selbezo.app.widget.SpanStrTextView;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.MessageListSystemResult;
import com.selbezo.model.entity.MessageNotifyMsgEntity;
import com.selbezo.model.entity.MessagePublicEntity;
import com.selbezo.model.persistence.MessageSystemList;
import com.selbezo.persistence.MessageSystemListDao;
import com.selbezo.persistence.MessageUpdateTimeCountsDao;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SystemMessageActivity extends BaseActionBarActivity implements View.OnClickListener, ChatView,PullToRefreshBase.OnRefreshListener{
    private Context context;
    private PullToRefreshListView listView;
    private PullToRefreshListView.MyListView innerListView;
    private MessageAdapter adapter;
    private MessageSystemListDao systemListDao;
    private MessageUpdateTimeCountsDao countsDao;
    private TextView noDataTips;
    /**
     * SSO user id read once in onCreate; it scopes every DAO query and counter update in this
     * screen.
     */
    private long userId;
    /**
     * Rows rendered by the adapter, rebuilt from the DAO by loadLocalMessages; list positions
     * index straight into it.
     */
    private ArrayList<MessageItem> messageItems = new ArrayList<MessageItem>();
    
    private MessagePresenter presenter;
    /**
     * When true, rows show a selection icon and item taps toggle selection; otherwise taps do
     * nothing.
     */
    private boolean editMode;
    private TextView delTextView;
    private TextView allTextView;
    private TextView cancelTextView;
    private TextView okCountText;
    private View okLayout;
    /**
     * Message IDs currently selected, kept in step with each item's isSelected flag by
     * toggleSelect, selectAll and exitEditMode.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    /**
     * Headers and token captured in onCreate and used only by the server deletion after a fetch;
     * sendDeleteRequest reads fresh copies instead.
     */
    private Map<String, ?> paramMap;
    private String appKey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_system_msg);
        setTitleText(getResources().getString(R.string.message_system_msg_title));
        context = this;
        // Cancels pending message notifications when the screen opens, but only once the
        // receiver's static manager has been set.
        if (MessageBroadCastReceiver.notificationManager != null) {
            MessageBroadCastReceiver.cancelAllNotifications(context);
        }
        systemListDao = new MessageSystemListDao(this);
        countsDao = new MessageUpdateTimeCountsDao(this);
        paramMap = ((MyApplication) getApplicationContext()).getRequestHeaders();
        appKey = ((MyApplication) getApplicationContext()).getToken();
        userId = ((MyApplication) getApplicationContext()).getSsoUserId();
        // The presenter must exist before the first refresh, since onRefresh goes through
        // requestData, which calls it.
        presenter = new MessagePresenter(this);
        presenter.bindRetry();
        initViews();
        // Clears the stored unread count for the system-message key in the background.
        MessageCenterHelper.clearCountsAsync(countsDao, userId, MessageBroadCastReceiver.systemMessageKey);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("duowan_action_umeng_custom_message");
        // A broadcast with this action and an int extra "type" of 2 fetches directly, without the
        // network check in requestData; onDestroy unregisters it.
        registerReceiver(messageReceiver, intentFilter);
        // Cached rows are shown first; setRefreshing then triggers onRefresh, which goes to the
        // network.
        loadLocalMessages();
        if (listView != null) {
            listView.setRefreshing();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("duowan_action_umeng_custom_message")) {
                // The extra defaults to -1 when absent, so only an explicit type 2 starts a fetch.
                int type = intent.getIntExtra("type", -1);
                if (type == 2) {
                    fetchSystemMessages();
                }
            }
        }
    };

    private void initViews() {
        noDataTips = (TextView) findViewById(R.id.no_data_tips);
        delTextView = (TextView) findViewById(R.id.del);
        allTextView = (TextView) findViewById(R.id.all);
        cancelTextView = (TextView) findViewById(R.id.cancel);
        okCountText = (TextView)findViewById(R.id.ok_tv);
        okLayout = findViewById(R.id.ok_layout);
        delTextView.setOnClickListener(this);
        allTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        okLayout.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.system_msg_list);
        listView.setOnRefreshListener(this);
        // The inner list view, not the pull-to-refresh wrapper, receives the adapter and item
        // listeners.
        innerListView = listView.getrefreshableView();
        listView.setOnRefreshListener(this);
        adapter = new MessageAdapter();
        innerListView.setAdapter(adapter);
        innerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the long press so no item click follows; the presenter
                // gets the row view and position.
                presenter.showDeleteMenu(view, i);
                return true;
            }
        });

        innerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is used directly as an index into messageItems.
                if (editMode) {
                    MessageItem item = messageItems.get(i);
                    toggleSelect(item);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.cancel:
                exitEditMode();
                break;
            case R.id.del:
                enterEditMode();
                break;
            case R.id.all:
                // With no messages the select-all button does nothing.
                if (messageItems.size() == 0) {
                    return;
                }
                // Selects all unless every item is already selected; e.g. 3 items with 1 selected
                // gives 1 != 3, so all become selected and selectedIds holds 3 IDs.
                if (selectedIds.size() == 0 || selectedIds.size() != messageItems.size()) {
                    selectAll(true);
                    allTextView.setText("取消全选");
                } else {
                    selectAll(false);
                    allTextView.setText("全选");
                }
                break;
            case R.id.ok_layout:
                // Deletion must run before exitEditMode, which clears selectedIds.
                deleteSelected();
                exitEditMode();
                break;
            default:
                break;
        }
    }

    private void selectAll(boolean toSelectAll) {
        // Clearing first keeps IDs from being added twice when selecting all; deselecting leaves
        // the list empty.
        selectedIds.clear();
        if (toSelectAll) {
            for (MessageItem item : messageItems) {
                item.isSelected = true;
                selectedIds.add(item.messageId);
            }
        } else {
            for (MessageItem item : messageItems) {
                item.isSelected = false;
            }
        }
        adapter.notifyDataSetChanged();
        // The confirm label shows the selection count, e.g. "(3)".
        okCountText.setText("(" + selectedIds.size() + ")");
    }


    private void enterEditMode() {
        // Swaps the delete button for the select-all, cancel and confirm controls and redraws rows
        // so their selection icons appear.
        editMode = true;
        allTextView.setVisibility(View.VISIBLE);
        cancelTextView.setVisibility(View.VISIBLE);
        okLayout.setVisibility(View.VISIBLE);
        delTextView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void exitEditMode() {
        // Resets all selection state, so the label shows "(0)" and rows lose their icons.
        editMode = false;
        selectedIds.clear();
        for (MessageItem item : messageItems) {
            item.isSelected = false;
        }
        okCountText.setText("(" + selectedIds.size() + ")");
        allTextView.setVisibility(View.GONE);
        cancelTextView.setVisibility(View.GONE);
        okLayout.setVisibility(View.GONE);
        delTextView.setVisibility(View.VISIBLE);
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
        // setRefreshing starts the pull-to-refresh animation, which calls back onRefresh and so
        // requestData.
        if (listView != null) {
            listView.setRefreshing();
        }
    }

    
     private void requestData() {
         // Without a network the presenter shows its error view and no fetch is made.
         if (NetToolUtil.isNetworkAvailable(context)) {
        	 presenter.hideNetError();
             fetchSystemMessages();
         } else {
             presenter.showNetError();
         }
     }

    /**
     * View model copied from a MessageSystemList row; isSelected is UI-only state, isNew picks the
     * row background and linkList holds a JSON array of links.
     */
    class MessageItem {
        public boolean isSelected;
        public long userId;
        public int messageId;
        public String nickname;
        public String avatar;
        public String title;
        public String content;
        public long sendDate;
        public boolean isNew;
        public String linkList;
    }

    private void loadLocalMessages() {
        // Rebuilds the whole list from the DAO; on a null or empty result it shows the empty tip
        // and returns early.
        messageItems.clear();
        List<MessageSystemList> systemMessages = systemListDao.listMessagesByUser(userId);
        if (systemMessages == null || systemMessages.size() == 0) {
            noDataTips.setVisibility(View.VISIBLE);
            return;
        }
        noDataTips.setVisibility(View.GONE);

        for (MessageSystemList systemList : systemMessages
                ) {
            MessageItem item = new MessageItem();
            item.avatar = systemList.avatarUrl;
            item.content = systemList.content;
            item.nickname = systemList.nickName;
            item.sendDate = systemList.sendDate;
            item.title = systemList.title;
            item.messageId = systemList.messageId;
            item.linkList = systemList.linkList;
            item.userId = systemList.userId;
            // -1 marks a message fetched from the server but not shown yet
            if (systemList.createTime == -1) {
                item.isNew = true;
                // Rewriting createTime as 0 and saving means a row is highlighted only on the
                // first load after it was fetched.
                systemList.createTime = 0;
                systemListDao.saveMessage(systemList);
            }
            messageItems.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private void fetchSystemMessages() {
        // The fetch covers the stored update time under key 6 up to the current time.
        final long zeroTime = System.currentTimeMillis();
        long from = MessageCenterHelper.getUpdateTime(countsDao, userId, 6L);
        ServiceRegistry.getMessageBus().getMessageListSystem(from, zeroTime, new ValueCallback2<MessageListSystemResult>() {
            @Override
            public void onSuccess2(MessageListSystemResult result) {
            	// Success and failure both hide the loading view and end the refresh animation.
            	presenter.hideLoading();
                listView.onRefreshComplete();
                List<MessagePublicEntity> messagePublicEntities = result.items;

                if (messagePublicEntities != null && messagePublicEntities.size() > 0) {
                    int i = 0;
                    StringBuilder sb = new StringBuilder();
                    for (MessagePublicEntity publicEntity : messagePublicEntities) {
                        MessageSystemList messageSystemList = new MessageSystemList();
                        // Each server entry becomes a local row tied to the current user and
                        // marked with createTime -1.
                        messageSystemList.avatarUrl = publicEntity.sendUser.avatarUrl;
                        messageSystemList.content = publicEntity.message.content;
                        messageSystemList.title = publicEntity.message.title;
                        messageSystemList.nickName = publicEntity.sendUser.nickName;
                        messageSystemList.sendDate = publicEntity.message.sendDate;
                        messageSystemList.messageId = publicEntity.message.id;
                        messageSystemList.userId = userId;
                        messageSystemList.createTime = -1;
                        List<MessageNotifyMsgEntity.Links> linkList = publicEntity.message.linkList;
                        // Links are stored as JSON only when present; otherwise linkList stays
                        // unset and getView shows plain text.
                        if(linkList != null && linkList.size() > 0){
                        	Gson gson = new Gson();
                        	messageSystemList.linkList = gson.toJsonTree(linkList).toString();
                        }
                        systemListDao.saveMessage(messageSystemList);
                        // Builds a comma-separated ID list; e.g. IDs 11, 12, 13 give "11,12,13".
                        if (i == 0) {
                            sb.append(publicEntity.message.id);
                        } else {
                            sb.append("," + publicEntity.message.id);
                        }
                        i++;
                    }
                    // After saving locally, asks the server to delete the fetched messages with
                    // type 2 and the ID list; its result is ignored.
                    ServiceRegistry.getMessageBus().deletePrivateMessage(paramMap, appKey, userId, 2, sb.toString(),
                            new ValueCallback2<JSONObject>() {
                                @Override
                                public boolean isCancelled() {
                                    // Reports cancellation once the activity is finishing.
                                    return isFinishing();
                                }

                                @Override
                                public void onSuccess2(JSONObject jsonObject) {
                                }

                                @Override
                                public void onFailure(int status, String message) {
                                }
                            });
                }
                // Runs even when no items came back: the server timestamp becomes the update time
                // under keys 6 and 2, and the count for key 2 is set to 0, so the next fetch
                // starts from it.
                MessageCenterHelper.setUpdateTime(countsDao, userId, 6L, result.timestamp);
                MessageCenterHelper.setUpdateTime(countsDao, userId, 2L, result.timestamp);
                MessageCenterHelper.setCounts(countsDao, userId, 2, 0);
                // Reloading picks up the newly saved rows, which show as new.
                loadLocalMessages();
            }

            @Override
            public void onFailure(int status, String message) {
            	presenter.hideLoading();
                listView.onRefreshComplete();
            }

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }
        });
    }


    @Override
    public void onRefresh() {
        requestData();
    }

    @Override
    public void deleteItem(int position) {
        // Removes the DAO row found by message ID, then the list entry, then sends a server
        // delete; the list entry goes even if no DAO row matched.
        MessageItem item = messageItems.get(position);
        MessageSystemList systemList = systemListDao.findMessageByMessageId(item.messageId);
        if (systemList != null) {
            systemListDao.deleteMessage(systemList.id);
        }
        messageItems.remove(position);
        adapter.notifyDataSetChanged();
        sendDeleteRequest(String.valueOf(item.messageId));
    }
    
    private void deleteSelected(){
    	// An empty selection sends nothing and leaves the DAO untouched.
    	int size = selectedIds.size();
    	if(size == 0){
    		return;
    	}
    	StringBuilder sb = new StringBuilder();
    	// Joins the selected IDs with commas; e.g. [5, 9] gives "5,9".
    	for(int i = 0;i<size;i++){
    		if(i == 0){
    			sb.append(selectedIds.get(i));
    		}else{
    			sb.append(","+String.valueOf(selectedIds.get(i)));
    		}
    	}
    	// The server request goes out before local rows are removed; the reload then rebuilds
    	// messageItems without them.
    	sendDeleteRequest(sb.toString());
    	for(Integer i :selectedIds){
    		MessageSystemList systemList = systemListDao.findMessageByMessageId(i);
        	if (systemList != null) {
                systemListDao.deleteMessage(systemList.id);
            }
    	}
    	loadLocalMessages();
    }


    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows messageItems, with 0 if the list is null.
            return messageItems == null ? 0 : messageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public MessageItem getItemAt(int position) {
            return messageItems == null ? null : messageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when none is recycled; its child views are cached in
            // a ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_message_system_msg, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.delIcon = (ImageView) convertView.findViewById(R.id.del_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.title = (TextView) convertView.findViewById(R.id.cause);
                holder.desc = (SpanStrTextView) convertView.findViewById(R.id.desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MessageItem item = messageItems.get(position);
            // The background is set on every bind because a recycled view keeps whatever
            // background it had before.
            if(item.isNew){
            	convertView.setBackgroundResource(R.drawable.new_fans_bg);
            }else {
            	convertView.setBackgroundResource(R.drawable.orange_deep_btn);
			}
            if (StringUtil.isEmpty(item.avatar)) {
                holder.icon.setImageResource(R.drawable.message_system);
            } else {
                ImageLoader.displayImage(context, item.avatar, holder.icon);
            }
            // The listener is reattached on each bind so a recycled row toggles the item it now
            // shows.
            holder.delIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toggleSelect(item);
				}
			});

            if (editMode) {
                holder.delIcon.setVisibility(View.VISIBLE);
                if (item.isSelected) {
                    holder.delIcon.setImageResource(R.drawable.msg_del_on);
                } else {
                    holder.delIcon.setImageResource(R.drawable.msg_del_chose);
                }
            } else {
                holder.delIcon.setVisibility(View.GONE);
            }
            // Content with stored links is rendered with clickable link text appended; otherwise
            // it is set as plain text.
            if(StringUtil.isEmpty(item.linkList)){
            	holder.desc.setText(item.content);
            }else {
            	setLinkText(holder.desc, item.content, item.linkList);
			}
            
            // The send date is shown as a relative date via DateFormatUtils.
            holder.timeText.setText(DateFormatUtils.formatRelativeDate(item.sendDate));
            holder.title.setText(item.title);
            holder.nameText.setText(item.nickname);
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            ImageView delIcon;
            TextView nameText;
            TextView timeText;
            TextView title;
            SpanStrTextView desc;
        }
    }

    private void toggleSelect(MessageItem item){
    	// Flips the flag and keeps selectedIds in step; the Integer cast makes remove delete that
    	// value rather than the element at index messageId.
    	item.isSelected = !item.isSelected;
        if (item.isSelected) {
            selectedIds.add(item.messageId);
        } else {
            selectedIds.remove((Integer) item.messageId);
        }

        // Refreshes the count label and redraws rows so the selection icon matches.
        okCountText.setText("(" + selectedIds.size() + ")");
        adapter.notifyDataSetChanged();

    }
    
    private void sendDeleteRequest(String messageIds){
    	// Reads fresh headers, token and user id from the application; the outcome of the request
    	// is ignored.
    	Map<String, String> map = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String key = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getMessageBus().deleteSystemMessage(map, key, userId, messageIds, new ValueCallback2<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
            }

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onFailure(int status, String message) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets a static flag on MessageBroadCastReceiver to true each time this screen resumes.
        MessageBroadCastReceiver.umengForwarding = true;
    }
    
    private void setLinkText(TextView textView,String content,String linkListString){
        // Parses the stored JSON into links, sets the content, then appends each link's text as a
        // clickable span followed by three spaces; e.g. content "Hi" with link texts "A" and ""
        // gives "HiA   ".
        Gson gson = new Gson();
        List<MessageNotifyMsgEntity.Links> links = gson.fromJson(linkListString,
        		new TypeToken<List<MessageNotifyMsgEntity.Links>>() {}.getType());
        
        textView.setText(content);
        for (final MessageNotifyMsgEntity.Links link : links){
        	String linkText = link.text;
        	// Links with empty text are skipped, so they add neither a span nor spacing.
        	if(StringUtil.isEmpty(linkText)){
        		continue;
        	}
        	SpannableString spannableString = new SpannableString(linkText);
        	ClickableSpan clickableSpan = new ClickableSpan() {

        		@Override
        		public void updateDrawState(TextPaint ds) {
        			super.updateDrawState(ds);
        			// Link text is drawn in a fixed color and underlined.
        			ds.setColor(Color.parseColor("#ff8212"));
        			ds.setUnderlineText(true);
        		}

        		@Override
        		public void onClick(View textView) {
        			// A tap passes the link's url to McLauncherUtil.handleUrlScheme.
        			McLauncherUtil.handleUrlScheme(context, link.url);
        		}
        	};
        	// The span covers the whole link text, and exclusive bounds keep it from spreading
        	// onto the spaces appended after it.
        	spannableString.setSpan(clickableSpan, 0, linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setHighlightColor(Color.TRANSPARENT); //set transparent background when clicked
            textView.append(spannableString);
            // The span movement method is what lets ClickableSpan receive taps inside the text
            // view.
            textView.setMovementMethod(SpanStrTextView.SpanClickMovementMethod.getInstance());
            textView.append("   ");
        }
    }
}
