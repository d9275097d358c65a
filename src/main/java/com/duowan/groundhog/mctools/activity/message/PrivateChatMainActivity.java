/*
 * Runs a one-to-one private chat screen with a target user taken from intent extras. The stored
 * conversation is read from the local private-message DAO into an in-memory list, with
 * time-separator rows added, and that list feeds the ChatAdapter. A daemon Timer posts to
 * uiHandler, which calls syncChat; syncChat asks the server for new or historical messages, and
 * handleMessageResult saves them locally and rebuilds the list through loadMessages. Text and
 * emoticon sends first run a user-status check, then append to the list, save the row and update
 * the message-center summary row. A static flag blocks further sends for ten seconds after each
 * successful send, and empty poll results reschedule the Timer with a growing first delay.
 */
package com.duowan.groundhog.mctools.activity.message;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.emoticon.Emoticon;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonGroup;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonLayout;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonManager;
import com.duowan.groundhog.mctools.activity.emoticon.EmoticonPagerAdapter;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.MessageListPrivateResult;
import com.selbezo.model.entity.MessagePrivateEntity;
import com.selbezo.model.entity.MessagePrivateSendResponeEntity;
import com.selbezo.model.entity.MessageSendUserEntity;
import com.selbezo.model.entity.MessageUserRelaEntity;
import com.selbezo.model.entity.loginentity.UserSimple;
import com.selbezo.model.persistence.MessageCenterList;
import com.selbezo.model.persistence.MessagePrivateList;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.MessageCenterListDao;
import com.selbezo.persistence.MessagePrivateListDao;
import com.selbezo.persistence.MessageUpdateTimeCountsDao;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ChatView through findView, getContext, refresh and deleteItem, and is passed to the
 * MessagePresenter built in onCreate; refresh simply reruns syncChat.
 */
public class PrivateChatMainActivity extends BaseActionBarActivity implements View.OnClickListener, ChatView {

    /**
     * The list view backed by chatAdapter, which reads rows straight from the messages field.
     */
    private ListView chatList;
    private ChatAdapter chatAdapter;
    private EditText chatEditText;
    /**
     * Is -1 when the intent has no "sendUserId" extra, and loadUserInfo runs only for positive
     * ids. handleMessageResult may overwrite it with the server's sendUser id.
     */
    private long targetUserId;
    private long myUserId;
    private MessagePrivateListDao messagePrivateDao;
    /**
     * Period of the polling Timer. The five-minute default (300000 ms) is replaced in onCreate by
     * MessageCenterHelper.getPrivateInterval.
     */
    private long refreshInterval = 5 * 60 * 1000;
    /**
     * First delay used when an empty poll reschedules the Timer. It doubles after each empty
     * result and goes back to getPrivateInterval when items arrive, so 300000 becomes 600000 and
     * then 1200000.
     */
    private long retryInterval = 5 * 60 * 1000;
    private Context context;
    /**
     * Together with avatarUrl and nickName, starts from intent extras and is refreshed from the
     * server's sendUser; all three are forwarded to the settings screen and the message-center
     * row.
     */
    private String signature;
    /**
     * Describes the target user, not the local user. loadUserInfo sets it to true when the profile
     * carries a non-empty permItemCodeStr, and it selects VIP bubbles and VIP emoticon rendering
     * for received rows.
     */
    private boolean isVip;
    /**
     * Rows shown by ChatAdapter: messageType 0 is received, 1 is sent and 2 is a time separator.
     * loadMessages clears and rebuilds it from the database, and the send callbacks append to it
     * directly.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<PrivateChatMainActivity.ChatMessage>();
    /**
     * Created with the no-argument Handler constructor while the activity is built, so it runs on
     * the main thread. RefreshTask fires on the Timer's own thread and sends what == 1 here, so
     * syncChat and its view updates run on the UI thread.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                syncChat();
            }

        }

    };
    private String avatarUrl;
    private String nickName;
    private EmoticonPagerAdapter emoticonAdapter;
    private ViewPager emoticonPager;
    private View emoticonButton;
    /**
     * Holds per-conversation update times and unread counts through MessageCenterHelper. Its
     * stored update time is where fetchHistoryMessages starts.
     */
    private MessageUpdateTimeCountsDao messageSyncStore;
    /**
     * Loading and network-error presenter; syncChat shows it, and every fetch path hides it again.
     */
    private MessagePresenter loadingView5;
    /**
     * The relation's "black" value from the last server result, passed to the settings screen as
     * the "black" extra.
     */
    private int blackStatus = 0;
    /**
     * createTime of the last real message added. It decides whether the next message gets a
     * separator row. loadMessages resets it to 0, so the first stored message always gets one,
     * because any epoch time minus 0 is over 300000.
     */
    private long lastMessageTime;
    /**
     * Lets onResume skip syncing on the first resume, because the Timer scheduled in onCreate with
     * zero delay already triggers a sync.
     */
    private boolean firstResume = true;
    /**
     * Set in onDestroy so a late empty poll result does not create and schedule a new Timer.
     */
    private boolean destroyed = false;

    /**
     * Replaced, not reused, when rescheduling: a cancelled TimerTask cannot be scheduled again.
     */
    private TimerTask refreshTask = new RefreshTask();
    /**
     * Created with true, so it runs on a daemon thread. A cancelled Timer throws if scheduled
     * again, which is why handleMessageResult builds a new one.
     */
    private Timer refreshTimer = new Timer(true);
    /**
     * Static, so it is shared by every instance of this screen: after a send, opening another chat
     * inside the ten-second window is still blocked.
     */
    private static boolean sendAllowed = true;
    /**
     * Posted on uiHandler 10000 ms after each successful send to lift the send block.
     */
    private Runnable resetSendFlag = new Runnable() {

        @Override
        public void run() {
            sendAllowed = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, which looks up every view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_private_chat);
        EmoticonManager.buildPacks();
        // Both intervals start at the same configured value; only retryInterval changes later, by
        // doubling on empty polls.
        refreshInterval = MessageCenterHelper.getPrivateInterval(this);
        retryInterval = MessageCenterHelper.getPrivateInterval(this);
        // Hands openSettingsListener to the base activity's setChatUserListener.
        setChatUserListener(openSettingsListener);
        context = this;
        // Notifications are cleared only when the receiver's static notificationManager already
        // exists.
        if (MessageBroadCastReceiver.notificationManager != null) {
            MessageBroadCastReceiver.cancelAllNotifications(context);
        }
        avatarUrl = getIntent().getStringExtra("avatarUrl");
        nickName = getIntent().getStringExtra("nickName");
        signature = getIntent().getStringExtra("signature");
        targetUserId = getIntent().getLongExtra("sendUserId", -1);
        if (StringUtil.isEmpty(nickName)) {
            setTitleText(getResources().getString(R.string.message_private_chat_title));

        } else {
            setTitleText(nickName);
        }

        // The local user's id comes from the application object. It splits messages into sent and
        // received and keys every DAO lookup.
        myUserId = ((MyApplication) getApplicationContext()).getSsoUserId();

        messagePrivateDao = new MessagePrivateListDao(this);
        messageSyncStore = new MessageUpdateTimeCountsDao(this);
        loadingView5 = new MessagePresenter(this);
        // Wires the presenter's retry action; refresh(), which reruns syncChat, is what the
        // ChatView interface gives it.
        loadingView5.bindRetry();

        // Clears this conversation's unread counts without blocking. The target id is passed
        // negated and cast to int, so target 12345 is passed as -12345.
        MessageCenterHelper.clearCountsAsync(messageSyncStore, myUserId, -(int) targetUserId);

        IntentFilter intentFilter = new IntentFilter();
        // The receiver reacts only to this custom-message action and only when the intent's "type"
        // extra is 4; onDestroy unregisters it.
        intentFilter.addAction("duowan_action_umeng_custom_message");
        registerReceiver(messageReceiver, intentFilter);

        // initViews must come before loadMessages: loadMessages calls
        // chatAdapter.notifyDataSetChanged, and chatAdapter is created in initViews.
        initViews();

        loadMessages();

        // The zero delay makes the first tick post a sync at once; after that the task fires every
        // refreshInterval until handleMessageResult replaces the Timer.
        refreshTimer.schedule(refreshTask, 0, refreshInterval);
        if (targetUserId > 0) {
            loadUserInfo();
        }
    }

    /**
     * Looks up the target's simple profile only to decide the VIP look of received bubbles.
     * Failures are ignored, so isVip stays false.
     */
    private void loadUserInfo() {
        ServiceRegistry.getAccountService().fetchUserSimple(targetUserId, new ValueCallback2<UserSimple>() {

            @Override
            public boolean isCancelled() {
                return PrivateChatMainActivity.this.isFinishing();
            }

            @Override
            public void onSuccess2(UserSimple userSimple) {
                // The callback can arrive after the user leaves, so a finishing activity is left
                // untouched.
                if (PrivateChatMainActivity.this.isFinishing()) {
                    return;
                }
                if (userSimple != null && userSimple.getUserSimple() != null
                        && !TextUtils.isEmpty(userSimple.getUserSimple().permItemCodeStr)) {
                    isVip = true;
                    // Redraws only when rows exist; an empty list has nothing whose bubble style
                    // could change.
                    if (messages.size() > 0 && chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int errcode, String msg) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Teardown order: unregister the receiver, clear the receiver's forwarding flag, mark
        // destroyed, then stop the Timer so no more syncs are posted.
        super.onDestroy();
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        MessageBroadCastReceiver.umengForwarding = false;
        destroyed = true;
        if (refreshTimer != null) {
            // cancel stops future runs of the task, and purge drops the cancelled task from the
            // Timer's queue.
            refreshTimer.cancel();
            refreshTimer.purge();
        }
    }

    private void initViews() {
        chatList = (ListView) findViewById(R.id.chat_list);
        chatAdapter = new ChatAdapter();
        chatList.setAdapter(chatAdapter);
        // Touching the chat list dismisses the keyboard and the emoticon pager. Returning false
        // lets the list still scroll and click.
        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // getCurrentFocus can return null when nothing has focus, so both it and its
                // window token are checked before hiding the keyboard.
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.hideSoftInputFromWindow(PrivateChatMainActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    emoticonPager.setVisibility(View.GONE);
                    emoticonButton.setSelected(false);
                    ((ImageView) emoticonButton).setImageResource(R.drawable.emoticon_btn_icon);

                }
                return false;
            }
        });

        ((TextView) findViewById(R.id.msg_send)).setOnClickListener(this);
        chatEditText = (EditText) findViewById(R.id.chat_edittext);

        chatEditText.addTextChangedListener(new TextLengthWatcher());
        chatEditText.setOnFocusChangeListener(focusListener);
        ((ImageView) findViewById(R.id.del_tips)).setOnClickListener(this);

        final View chatLayout = findViewById(R.id.chat_layout);
        chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A ratio under 0.7 is taken to mean the keyboard is covering the screen. For
                // example, a 1200 px layout in a 1920 px root gives 0.625, and 200 ms later the
                // list scrolls by 1920 - 1200 - dip2px(70).
                float heightRatio = (float) chatLayout.getHeight() / (float) chatLayout.getRootView().getHeight();
                if (heightRatio < 0.7) {
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            chatList.smoothScrollBy(chatLayout.getRootView().getHeight() - chatLayout.getHeight()
                                    - DisplayUtil.dip2px(context, 70), 200);

                        }
                    }, 200);
                }

            }
        });

        // Tapping the input always returns to keyboard mode: the pager is hidden and the emoticon
        // button is reset to its unselected icon.
        chatEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emoticonPager.setVisibility(View.GONE);
                emoticonButton.setSelected(false);

                emoticonPager.setVisibility(View.GONE);
                emoticonButton.setSelected(false);
                ((ImageView) emoticonButton).setImageResource(R.drawable.emoticon_btn_icon);

            }
        });

        emoticonButton = findViewById(R.id.btn_emoticon);
        // The button toggles between keyboard and emoticon pager, and its selected state marks
        // that the pager is showing.
        emoticonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                StatisticsUtil.onEvent(context, "emoticon_btn_click", null);

                // Focus goes to the input first so that showKeyboard and hideKeyboard act on it.
                chatEditText.requestFocus();

                if (view.isSelected()) {
                    emoticonPager.setVisibility(View.GONE);
                    view.setSelected(false);
                    ((ImageView) view).setImageResource(R.drawable.emoticon_btn_icon);
                    // The keyboard is reopened 100 ms after the pager is hidden.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard(chatEditText);
                        }
                    }, 100);
                } else {
                    // The keyboard is hidden first, and the pager appears 100 ms later through a
                    // fresh Handler, so the pager shows after the keyboard starts to close.
                    hideKeyboard();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ((ImageView) view).setImageResource(R.drawable.input_icon);
                            emoticonPager.setVisibility(View.VISIBLE);
                            view.setSelected(true);

                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Jumps to the last row only when there are at least two rows,
                                    // because the test is count - 1 > 0.
                                    if (chatAdapter.getCount() - 1 > 0) {
                                        chatList.setSelection(chatAdapter.getCount() - 1);
                                    }
                                }
                            }, 100);

                        }
                    }, 100);
                }
            }
        });

        emoticonPager = (ViewPager) findViewById(R.id.emoticon_pager);
        // The adapter's listener handles the pager's backspace key and emoticon taps, editing
        // chatEditText at its cursor.
        emoticonAdapter = new EmoticonPagerAdapter(getSupportFragmentManager(), new EmoticonLayout.EmoticonListener() {
            @Override
            public boolean onBackspace(boolean deletable) {
                // When deletable is false nothing is removed. Every path returns false, and any
                // exception while editing is only printed.
                if (deletable) {
                    try {
                        EditText text = chatEditText;
                        int selectionStart = text.getSelectionStart();
                        String allString = text.getText().toString();
                        // content holds only the text before the cursor, so the "[" search cannot
                        // match past the cursor.
                        String content = selectionStart < allString.length() ? allString.substring(0, selectionStart) : allString;
                        int offset = 0;
                        // a trailing "]" closes an emoticon code, which is removed as a whole
                        if (selectionStart > 0 && "]".equals(allString.substring(selectionStart - 1, selectionStart))) {
                            // Removes from the last "[" up to the cursor as one unit. For
                            // "hi[a_b]" with the cursor at 7, index is 2, five characters go and
                            // offset becomes 5.
                            int index = content.lastIndexOf("[");
                            if (index >= 0 && index < selectionStart) {
                                offset = selectionStart - index;
                                text.getText().delete(index, selectionStart);
                            }
                        }
                        // offset is still 0 when the text before the cursor does not end in "]" or
                        // has no "[". In that case exactly one character before the cursor is
                        // removed.
                        if (offset == 0 && selectionStart > 0) {
                            int itemCount = 1;
                            text.getText().delete(selectionStart - itemCount, selectionStart);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            public void onEmoticonSelected(EmoticonGroup group, Emoticon emoticon) {
                try {
                    if (emoticon != null && emoticon.name != null) {
                        String code = String.format("[%s_%s]", group.name, emoticon.name);
                        if (group.name.equals("VIP表情")) {
                            sendEmoticonMessage(code);
                        } else {
                            EditText text = chatEditText;
                            int startPos = text.getSelectionStart();
                            // Renders the code with the local user's own VIP status. Nothing is
                            // inserted when the result is null or empty.
                            SpannableString spannableString = EmoticonManager.getInstance().toSpannableAll(context,
                                    code, MyApplication.getInstance().isVip());
                            if (spannableString != null && spannableString.length() > 0) {
                                // Replacing the empty range startPos..startPos inserts the span at
                                // the cursor without removing any text.
                                text.getText().replace(startPos, startPos, spannableString, 0, spannableString.length());
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        emoticonPager.setAdapter(emoticonAdapter);
    }

    /**
     * Asks the input method to show the keyboard for text. A null argument is ignored.
     */
    public void showKeyboard(EditText text) {
        if (text == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, 0);
    }

    /**
     * Same focus and window-token guard as the list's touch listener, so it does nothing when no
     * view holds focus.
     */
    private void hideKeyboard() {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    /**
     * Opens the settings screen with the current target fields. These may already hold server
     * values written by handleMessageResult, not the original extras.
     */
    View.OnClickListener openSettingsListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(PrivateChatMainActivity.this, PrivateChatSettingsActivity.class);
            intent.putExtra("sendUserId", targetUserId);
            intent.putExtra("signature", signature);
            intent.putExtra("avatarUrl", avatarUrl);
            intent.putExtra("nickName", nickName);
            intent.putExtra("black", blackStatus);
            startActivity(intent);
        }
    };

    /**
     * Rebuilds the whole visible list from the database, which is the single source after each
     * server sync. It runs on create, on every resume and at the end of handleMessageResult.
     */
    private void loadMessages() {
        lastMessageTime = 0;
        messages.clear();

        // A null result leaves the list cleared and skips both the message-center update and the
        // adapter refresh.
        List<MessagePrivateList> list = messagePrivateDao.listConversation(targetUserId, myUserId);

        if (list == null) {
            return;
        }
        for (MessagePrivateList privateList : list) {
            ChatMessage message = new ChatMessage();
            // For received rows, a non-empty screen avatar URL that differs from the stored one is
            // written back to the database, so stored rows follow the latest avatar.
            if (privateList.messageType == 0 &&

                    !StringUtil.isEmpty(avatarUrl) && !avatarUrl.equals(privateList.avatarUrl)) {
                privateList.avatarUrl = avatarUrl;
                messagePrivateDao.saveMessage(privateList);
                message.avatarUrl = avatarUrl;
            } else {
                message.avatarUrl = privateList.avatarUrl;
            }
            message.content = privateList.content;
            message.nickName = privateList.nickName;
            message.sendDate = privateList.sendDate;
            message.messageType = privateList.messageType;
            message.userId = privateList.userId;
            message.nativeUserId = privateList.nativeUserId;
            message.createTime = privateList.createTime;

            // A separator is added when more than five minutes pass between messages. A message at
            // 10:06:00 after one at 10:00:00 (360000 > 300000) gets one; one at 10:05:00 does not,
            // because the test is strict.
            if (message.createTime - lastMessageTime > 5 * 60 * 1000) {
                ChatMessage timeMessage = new ChatMessage();
                timeMessage.messageType = 2;
                timeMessage.sendDate = message.createTime;
                messages.add(timeMessage);
            }
            lastMessageTime = message.createTime;
            messages.add(message);

        }
        // The last row is always a real message, since a separator is always followed by its
        // message. That row's content and time become the message-center summary.
        int size = messages.size();
        if (size > 0) {
            saveToMessageCenter(messages.get(size - 1), null);
        }

        chatAdapter.notifyDataSetChanged();
        // The 200 ms delay lets the list lay out the new rows before it jumps to the last one.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter.getCount() - 1 > 0) {
                    chatList.setSelection(chatAdapter.getCount() - 1);
                }

            }
        }, 200);
    }

    /**
     * Reacts to pushed private messages (type 4) with the same choice syncChat makes: an
     * incremental fetch when the helper flag is set or rows exist, otherwise a history fetch.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("duowan_action_umeng_custom_message")) {
                int type = intent.getIntExtra("type", -1);
                if (type == 4) {
                    if (MessageCenterHelper.hasFlag(PrivateChatMainActivity.this.context, myUserId) || messages.size() > 0) {
                        fetchNewMessages();
                    } else {
                        fetchHistoryMessages();
                    }
                }
            }
        }
    };

    /**
     * Without a network it only shows a toast and the error view. Otherwise the user-status
     * request, which only recolours the send button, runs alongside the message fetch, and neither
     * waits for the other.
     */
    private void syncChat() {
        if (NetToolUtil.isNetworkAvailable(context)) {
            loadingView5.hideNetError();
            loadingView5.showLoading();
            ServiceRegistry.getAccountService().fetchUserStatus(targetUserId, new ValueCallback2<ApiResponse>() {
                @Override
                public void onSuccess2(ApiResponse response) {
                    // A successful status turns the send button green; any other result uses the
                    // alternate colour and shows the server's message.
                    if (response.isSuccess()) {
                        ((TextView) findViewById(R.id.msg_send)).setBackgroundResource(R.color.green);
                    } else {
                        ((TextView) findViewById(R.id.msg_send))
                                .setBackgroundResource(R.color.message_chat_send_bt_color);
                        ToastUtil.showToast(context, response.getMsg());
                    }

                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                }

                @Override
                public boolean isCancelled() {
                    return PrivateChatMainActivity.this.isFinishing();
                }
            });

            // An incremental fetch is used once the helper flag is set or rows exist locally; a
            // first visit with no rows pulls history instead.
            if (MessageCenterHelper.hasFlag(context, myUserId) || (messages.size() > 0)) {
                fetchNewMessages();
            } else {
                fetchHistoryMessages();
            }

        } else {
            ToastUtil.showToast(context, getResources().getString(R.string.no_wifi));
            loadingView5.showNetError();
        }
    }

    /**
     * Incremental fetch of new messages for the target. Results go to handleMessageResult with
     * isHistory false, and a failure only clears the loading view.
     */
    private void fetchNewMessages() {
        ServiceRegistry.getMessageBus().getMessageListPrivate(targetUserId, new ValueCallback2<MessageListPrivateResult>() {

            @Override
            public void onSuccess2(MessageListPrivateResult result) {
                handleMessageResult(result, false);
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onFailure(int errcode, String msg) {
                loadingView5.hideLoading();
            }
        });
    }

    /**
     * History fetch covering the stored update time up to now. Results are handled with isHistory
     * true, so server send dates are kept.
     */
    private void fetchHistoryMessages() {

        long endTime = System.currentTimeMillis();

        ServiceRegistry.getMessageBus().getChatRecords(MessageCenterHelper.getUpdateTime(messageSyncStore, myUserId, targetUserId),
                endTime, targetUserId, new ValueCallback2<MessageListPrivateResult>() {

                    @Override
                    public void onSuccess2(MessageListPrivateResult result) {
                        handleMessageResult(result, true);
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    @Override
                    public void onFailure(int errcode, String msg) {
                        loadingView5.hideLoading();
                    }
                });
    }

    private void handleMessageResult(MessageListPrivateResult result, boolean isHistory) {
        // Loading is hidden before the null check, so a null result still clears it.
        loadingView5.hideLoading();
        if (result == null) {
            return;
        }
        List<MessagePrivateEntity> items = result.items;
        MessageUserRelaEntity userRela = result.userRela;
        MessageSendUserEntity sendUser = result.sendUser;
        // The relation and sender parts update the blacklist state and the target's profile
        // fields. When present, the sender's id also replaces targetUserId for the rest of this
        // call.
        if (userRela != null) {
            blackStatus = userRela.black;
        }

        if (sendUser != null) {
            avatarUrl = sendUser.avatarUrl;
            nickName = sendUser.nickName;
            signature = sendUser.signature;
            targetUserId = sendUser.userId;
        }

        // Any items reset the backoff and are each saved as a MessagePrivateList row. The rows
        // become visible only through the loadMessages call at the end.
        if (items != null && items.size() > 0) {
            retryInterval = MessageCenterHelper.getPrivateInterval(this);
            // For incremental results, sendDate is set to now and spaced 200 ms apart per item, so
            // three items get t, t+200 and t+400; history rows keep the server's sendDate.
            long createTime = System.currentTimeMillis();
            for (MessagePrivateEntity entity : items) {
                MessagePrivateList privateList = new MessagePrivateList();
                privateList.avatarUrl = entity.sendUser.avatarUrl;
                privateList.content = entity.message.content;
                privateList.nickName = entity.sendUser.nickName;

                if (isHistory) {
                    privateList.sendDate = entity.message.sendDate;
                } else {
                    privateList.sendDate = createTime;
                }

                // createTime always comes from the server's send date, and loadMessages uses it
                // for separator decisions.
                privateList.createTime = entity.message.sendDate;
                privateList.userId = targetUserId;
                // Rows sent by the local user become type 1. Others become type 0, and their
                // sender's avatar also becomes the screen's avatarUrl.
                if (entity.sendUser.userId == myUserId) {
                    privateList.messageType = 1;
                } else {
                    avatarUrl = entity.sendUser.avatarUrl;
                    privateList.messageType = 0;
                }
                privateList.nativeUserId = myUserId;
                privateList.messageId = entity.message.id;
                messagePrivateDao.saveMessage(privateList);

                createTime += 200;
            }
        } else if (!destroyed) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
            }
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTask = new RefreshTask();
            refreshTimer = new Timer(true);
            refreshTimer.schedule(refreshTask, retryInterval, refreshInterval);

            // wait longer before the next poll while no new messages arrive
            retryInterval *= 2;

        }

        // The top tips bar is hidden when the stored "StrangerPrivateMessage" preference is 1 or
        // the relation's attend is 1, and shown otherwise.
        int privateType = ToolUtils.getPreferences(0).getInt("StrangerPrivateMessage", 0);

        if (privateType == 1) {
            findViewById(R.id.top_tips).setVisibility(View.GONE);

        } else if (userRela != null && userRela.attend == 1) {
            findViewById(R.id.top_tips).setVisibility(View.GONE);
        } else {
            findViewById(R.id.top_tips).setVisibility(View.VISIBLE);
        }

        // The server timestamp becomes the stored update time, which is the start of the next
        // history fetch.
        MessageCenterHelper.setUpdateTime(messageSyncStore, myUserId, targetUserId, result.timestamp);
        MessageCenterListDao messageCenterListDao = new MessageCenterListDao(context);
        // The conversation's unread count in the message-center row is reset to 0, but only if
        // that row already exists.
        MessageCenterList list = messageCenterListDao.findMessageByUserId(myUserId, targetUserId);
        if (list != null) {
            list.counts = 0;
            messageCenterListDao.saveMessage(list);
        }
        loadMessages();
    }

    /**
     * Inserts or updates this conversation's message-center summary row. With a message, its
     * content and createTime are used; with a null message, content and the current time are used.
     */
    private void saveToMessageCenter(ChatMessage message, String content) {
        MessageCenterListDao messageCenterListDao = new MessageCenterListDao(this);
        MessageCenterList list = messageCenterListDao.findMessageByUserId(myUserId, targetUserId);
        // A new row is filled from the screen's current profile fields with type 4 and a zero
        // count.
        if (list == null) {
            list = new MessageCenterList();
            if (message != null) {
                list.avatarUrl = avatarUrl;
                list.content = message.content;
                list.counts = 0;
                list.nickName = nickName;
                list.sendDate = message.createTime;
                list.type = 4;
                list.signature = signature;
                list.userId = targetUserId;
                list.nativeUserId = myUserId;
            } else {
                list.avatarUrl = avatarUrl;
                list.content = content;
                list.counts = 0;
                list.nickName = nickName;
                list.sendDate = System.currentTimeMillis();
                list.type = 4;
                list.signature = signature;
                list.userId = targetUserId;
                list.nativeUserId = myUserId;
            }
        } else {

            // An existing row keeps its nickname and signature; only content, time and count
            // change, plus the avatar when a non-empty different URL is known.
            list.counts = 0;
            if (message == null) {
                list.content = content;
                list.sendDate = System.currentTimeMillis();
            } else {
                list.content = message.content;
                list.sendDate = message.createTime;
            }
            if (!StringUtil.isEmpty(avatarUrl) && !avatarUrl.equals(list.avatarUrl)) {
                list.avatarUrl = avatarUrl;
            }
        }
        messageCenterListDao.saveMessage(list);
    }

    /**
     * Shows a Copy popup next to a long-pressed bubble; messageType 1 places it from the right
     * edge and other types from the left.
     */
    private void showCopyPopup(View v, final String content, int messageType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_up_message_center_del, null);
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // Outside touches plus a background drawable let a tap outside the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        TextView tv_copy = (TextView) view.findViewById(R.id.copy);
        tv_copy.setText(getString(R.string.copy));
        tv_copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData
                        .newPlainText("mctools", content.replaceAll("&lt;", "<").replaceAll("&gt;", ">")));
                ToastUtil.showToast(context, getResources().getString(R.string.comment_copy_success));
                popupWindow.dismiss();
            }
        });
        int[] location = new int[2];
        v.getLocationInWindow(location);

        // For sent bubbles, the x offset from the right edge is 5dp plus half the distance from
        // the bubble's left edge to the screen's right. A 1080 px screen with the bubble at x 400
        // gives dip2px(5) + 340. In both cases y is the bubble's middle minus 40dp.
        if (messageType == 1) {
            popupWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, DisplayUtil.dip2px(context, 5)
                    + (int) (0.5 * (DisplayUtil.getScreenWidth(context) - location[0])), location[1]
                    + (int) (0.5 * v.getMeasuredHeight()) - DisplayUtil.dip2px(context, 40));
        } else {
            // For received bubbles, the x offset from the left edge is 39dp plus half the bubble's
            // width.
            popupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, DisplayUtil.dip2px(context, 39)
                    + (int) (0.5 * v.getMeasuredWidth()), location[1] + (int) (0.5 * v.getMeasuredHeight())
                    - DisplayUtil.dip2px(context, 40));

        }
    }

    /**
     * Adapter over the messages field with three row layouts: received, sent and time separator.
     */
    class ChatAdapter extends BaseAdapter {

        @Override
        public Object getItem(int pos) {
            return getMessage(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        public ChatMessage getMessage(int pos) {
            // messages is set when the field is declared, so only an out-of-range pos can fail
            // here.
            return messages == null ? null : messages.get(pos);
        }

        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of distinct values getItemViewType returns, so recycled views
            // are only passed back for rows of the same layout.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps messageType 0 to 0, 1 to 1 and any other value to 2.
            return messages.get(position).messageType == 0 ? 0 : messages.get(position).messageType == 1 ? 1 : 2;
        }

        /**
         * Only the holder for the row's type is non-null, taken from a new inflation or from the
         * recycled view's tag. The bind switch below reads that same holder.
         */
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder = null, holder1 = null, holder2 = null;
            int type = getItemViewType(position);
            if (v == null) {
                switch (type) {
                case 0:
                    holder = new ViewHolder();
                    v = LayoutInflater.from(context).inflate(R.layout.item_message_chat_other, null);
                    holder.avatarView = (ImageView) v.findViewById(R.id.icon);
                    holder.contentView = (TextView) v.findViewById(R.id.other_user_text);
                    holder.bubbleLayout = v.findViewById(R.id.other_user_layout);
                    v.setTag(holder);
                    break;
                case 1:
                    holder1 = new ViewHolder();
                    v = LayoutInflater.from(context).inflate(R.layout.item_message_chat_user, null);
                    holder1.avatarView = (ImageView) v.findViewById(R.id.icon);
                    holder1.contentView = (TextView) v.findViewById(R.id.message_user_text);
                    holder1.bubbleLayout = v.findViewById(R.id.owner_user_layout);
                    v.setTag(holder1);
                    break;
                case 2:
                    holder2 = new ViewHolder();
                    v = LayoutInflater.from(context).inflate(R.layout.item_message_chat_time, null);
                    holder2.contentView = (TextView) v.findViewById(R.id.message_time);
                    v.setTag(holder2);
                    break;

                }

            } else {
                switch (type) {
                case 0:
                    holder = (ViewHolder) v.getTag();
                    break;
                case 1:
                    holder1 = (ViewHolder) v.getTag();
                    break;
                case 2:
                    holder2 = (ViewHolder) v.getTag();
                    break;
                }

            }
            final ChatMessage message = messages.get(position);
            switch (message.messageType) {
            case 0:
                // Received rows use the stored sender avatar, or the default picture when it is
                // empty.
                if (StringUtil.isEmpty(message.avatarUrl)) {
                    holder.avatarView.setImageResource(R.drawable.user_profile_default);
                } else {
                    ImageLoader.displayImage(context, message.avatarUrl, holder.avatarView);
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentView.getLayoutParams();
                // The target's VIP status chooses the bubble artwork; the VIP variant gets 18dp
                // top padding instead of 7dp. Only the non-VIP branch zeros the bubble padding and
                // the text's top margin.
                if (isVip) {
                    holder.bubbleLayout.setBackgroundResource(R.drawable.vip_chatbg_left);
                    holder.contentView.setBackgroundResource(R.drawable.vip_message_chat_left_press_bg);
                    holder.contentView.setPadding(DisplayUtil.dip2px(PrivateChatMainActivity.this, 12),
                            DisplayUtil.dip2px(PrivateChatMainActivity.this, 18),
                            DisplayUtil.dip2px(PrivateChatMainActivity.this, 12),
                            DisplayUtil.dip2px(PrivateChatMainActivity.this, 6));
                } else {
                    holder.bubbleLayout.setBackgroundResource(R.drawable.message_chat_left);
                    holder.contentView.setBackgroundResource(R.drawable.message_chat_left_press_bg);
                    holder.contentView.setPadding(DisplayUtil.dip2px(PrivateChatMainActivity.this, 12),
                            DisplayUtil.dip2px(PrivateChatMainActivity.this, 7),
                            DisplayUtil.dip2px(PrivateChatMainActivity.this, 12),
                            DisplayUtil.dip2px(PrivateChatMainActivity.this, 6));
                    holder.bubbleLayout.setPadding(0, 0, 0, 0);

                    params.topMargin = 0;
                }
                // The plain text is set first. The emoticon span replaces it only when the
                // conversion gives a non-empty result, and an exception leaves the plain text.
                holder.contentView.setText(message.content);
                try {
                    SpannableString spannableString = EmoticonManager.getInstance().toSpannable(context, message.content,
                            isVip);
                    if (spannableString != null && spannableString.length() > 0) {
                        holder.contentView.setText(spannableString);
                    }
                } catch (Exception e) {
                    // keep the plain text already set
                }
                // A long press opens the copy popup. Returning false does not consume the long
                // click.
                holder.bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showCopyPopup(v, message.content, 0);
                        return false;
                    }
                });

                // The received row's avatar opens the target's home page; the sent row's avatar
                // opens the local user's page.
                holder.avatarView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserHomePageActivity.class);
                        intent.putExtra("userId", targetUserId);
                        startActivity(intent);

                    }
                });
                break;
            case 1:
                // Sent rows ignore the stored avatar, which is null for locally sent rows, and use
                // the application's current avatar URL.
                if (StringUtil.isEmpty(((MyApplication) getApplicationContext()).getAvatarUrl())) {
                    holder1.avatarView.setImageResource(R.drawable.user_profile_default);
                } else {
                    ImageLoader.displayImage(context, ((MyApplication) getApplicationContext()).getAvatarUrl(),
                            holder1.avatarView);
                }

                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder1.contentView.getLayoutParams();
                // Sent-bubble style and emoticon rendering follow the local user's VIP status from
                // the application, not isVip.
                if (MyApplication.getInstance().isVip()) {
                    holder1.bubbleLayout.setBackgroundResource(R.drawable.vip_chatbg_right);
                    holder1.contentView.setBackgroundResource(R.drawable.vip_message_chat_right_press_bg);
                    holder1.contentView.setPadding(DisplayUtil.dip2px(PrivateChatMainActivity.this, 12),
                            DisplayUtil.dip2px(PrivateChatMainActivity.this, 18),
                            DisplayUtil.dip2px(PrivateChatMainActivity.this, 12),
                            DisplayUtil.dip2px(PrivateChatMainActivity.this, 6));
                } else {
                    holder1.bubbleLayout.setBackgroundResource(R.drawable.message_chat_right);
                    holder1.contentView.setBackgroundResource(R.drawable.message_chat_right_press_bg);
                    holder1.bubbleLayout.setPadding(0, 0, 0, 0);
                    holder1.contentView.setPadding(DisplayUtil.dip2px(PrivateChatMainActivity.this, 12),
                            DisplayUtil.dip2px(PrivateChatMainActivity.this, 7),
                            DisplayUtil.dip2px(PrivateChatMainActivity.this, 12),
                            DisplayUtil.dip2px(PrivateChatMainActivity.this, 6));

                    params1.topMargin = 0;
                }
                holder1.contentView.setText(message.content);
                SpannableString spannableString = EmoticonManager.getInstance().toSpannable(context, message.content,
                        MyApplication.getInstance().isVip());
                if (spannableString != null && spannableString.length() > 0) {
                    holder1.contentView.setText(spannableString);
                }
                holder1.bubbleLayout.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        showCopyPopup(v, message.content, 1);
                        return false;
                    }
                });
                holder1.avatarView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserHomePageActivity.class);
                        intent.putExtra("userId", myUserId);
                        startActivity(intent);

                    }
                });
                break;
            case 2:
                // A sendDate of -1 shows the row's content as the separator text. Separators built
                // in this class always carry a real time, so they are formatted.
                if (message.sendDate == -1) {
                    holder2.contentView.setText(message.content);
                } else {
                    holder2.contentView.setText(DateFormatUtils.formatShortTime(message.sendDate));
                }
                break;
            }
            return v;
        }

        /**
         * Time rows fill only contentView; avatarView and bubbleLayout stay null for them.
         */
        class ViewHolder {

            ImageView avatarView;
            TextView contentView;
            View bubbleLayout;

        }
    }

    /**
     * In-memory row. Fields mirror MessagePrivateList, except that separators (type 2) use only
     * sendDate, and sometimes content when sendDate is -1.
     */
    class ChatMessage {
        public String avatarUrl;
        public String content;
        public String nickName;
        public long sendDate;
        public long userId;
        public int messageType;
        public long nativeUserId;
        public long createTime;
    }

    /**
     * Removes one bubble from the conversation shown on screen.
     */
    @Override
    public void deleteItem(int position) {
        // Positions out of range are ignored. Only the in-memory list changes, so the next
        // loadMessages restores the row from the database.
        if (position >= 0 && position < messages.size()) {
            messages.remove(position);
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View findView(int id) {

        return findViewById(id);
    }

    @Override
    public Context getContext() {

        // Returns the activity stored in onCreate, which is null before onCreate runs.
        return context;
    }

    @Override
    public void refresh() {
        syncChat();
    }

    /**
     * Handles the send button and the tips close button; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.msg_send:
            sendMessage();
            break;
        case R.id.del_tips:
            findViewById(R.id.top_tips).setVisibility(View.GONE);
            break;

        }
    }

    /**
     * True while a sendMessage chain is pending, which blocks a second tap. Every exit path of
     * that chain sets it back to false.
     */
    private boolean isSending = false;

    /**
     * Order of steps: pending and throttle guards, server status check, text checks, login check,
     * send, then append, save, clear input, throttle and update the summary row.
     */
    private void sendMessage() {
        if (isSending) {
            ToastUtil.showToast(context, "消息正在发送，请稍后");
            return;
        }
        if (!sendAllowed) {

            ToastUtil.showToast(context, getResources().getString(R.string.message_private_chat_send_interval_toast));
            return;
        }
        isSending = true;
        // The input is read only after the status check succeeds, so the text present when the
        // reply arrives is what gets checked and sent.
        ServiceRegistry.getAccountService().fetchUserStatus(targetUserId, new ValueCallback2<ApiResponse>() {
            @Override
            public void onSuccess2(ApiResponse result) {
                if (result.isSuccess()) {
                    String content = chatEditText.getText().toString();

                    // Whitespace-only input is rejected, as is input whose StringUtil display
                    // width is over 800; both clear isSending and show a toast.
                    if (content.trim().length() < 1) {
                        isSending = false;

                        ToastUtil.showToast(context, context.getResources().getString(
                                R.string.message_private_chat_space_toast));
                    } else if (StringUtil.getDisplayWidth(content) > 800) {
                        isSending = false;

                        ToastUtil.showToast(context, context.getResources().getString(
                                R.string.message_private_chat_limited_toast));

                    } else {
                        // Logged-out users are sent to the login screen, and the pending flag is
                        // cleared so a later tap can send.
                        boolean isLogin = ((MyApplication) context.getApplicationContext()).isLoggedIn();
                        if (!isLogin) {
                            McLauncherUtil.gotoLogin(PrivateChatMainActivity.this, getResources().getString(
                                    R.string.comment_need_login_tips), "消息中心");
                            isSending = false;
                            return;
                        }

                        // Captured as final because the send callback needs the exact text even
                        // after the input is cleared.
                        final String sendText = chatEditText.getText().toString();
                        Map<String, String> shortcodeUrlMap = ((MyApplication) context.getApplicationContext())
                                .getRequestHeaders();
                        String token = ((MyApplication) context.getApplicationContext()).getToken();
                        final long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
                        ServiceRegistry.getMessageBus().sendPrivateMessage(shortcodeUrlMap,
                                token,
                                userId, sendText, targetUserId,
                                new ValueCallback2<MessagePrivateSendResponeEntity>() {

                                    @Override
                                    public void onSuccess2(MessagePrivateSendResponeEntity result) {
                                        // The server timestamp becomes createTime when a response
                                        // body exists; otherwise the local clock is used.
                                        long createTime = System.currentTimeMillis();

                                        if (result != null) {
                                            createTime = result.timestamp;
                                        }

                                        ChatMessage message = new ChatMessage();
                                        message.avatarUrl = null;
                                        message.content = sendText;
                                        message.nickName = null;
                                        message.sendDate = System.currentTimeMillis();
                                        message.userId = targetUserId;
                                        message.nativeUserId = userId;
                                        message.createTime = createTime;
                                        message.messageType = 1;

                                        // The same five-minute separator rule as loadMessages,
                                        // continuing from the lastMessageTime left by the last
                                        // rebuild or send.
                                        if (message.createTime - lastMessageTime > 5 * 60 * 1000) {
                                            ChatMessage timeMessage = new ChatMessage();
                                            timeMessage.messageType = 2;
                                            timeMessage.sendDate = message.createTime;
                                            messages.add(timeMessage);
                                        }
                                        lastMessageTime = message.createTime;
                                        messages.add(message);
                                        chatAdapter.notifyDataSetChanged();

                                        // The saved copy uses messageId -1 and null avatar and
                                        // nickname; the sent-row view uses the application's
                                        // avatar anyway.
                                        MessagePrivateList list = new MessagePrivateList();
                                        list.avatarUrl = null;
                                        list.content = sendText;
                                        list.nickName = null;
                                        list.sendDate = System.currentTimeMillis();
                                        list.createTime = createTime;
                                        list.userId = targetUserId;
                                        list.messageType = 1;
                                        list.nativeUserId = userId;
                                        list.messageId = -1;
                                        messagePrivateDao.saveMessage(list);

                                        chatEditText.setText("");
                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (chatAdapter.getCount() - 1 > 0) {
                                                    chatList.setSelection(chatAdapter.getCount() - 1);
                                                }
                                            }
                                        }, 200);

                                        // The throttle starts only after a successful send:
                                        // sendAllowed is false until resetSendFlag runs on
                                        // uiHandler 10000 ms later.
                                        sendAllowed = false;
                                        uiHandler.postDelayed(resetSendFlag, 10000);
                                        isSending = false;
                                        // Passing null for the message makes the summary row use
                                        // this text and the current time.
                                        saveToMessageCenter(null, sendText);

                                    }

                                    @Override
                                    public boolean isCancelled() {
                                        return false;
                                    }

                                    @Override
                                    public void onFailure(int errcode, String msg) {
                                        // A failed send shows the server message and allows
                                        // another attempt; the input text is kept.
                                        ToastUtil.showToast(context, msg);
                                        isSending = false;
                                    }
                                });
                    }

                    ((TextView) findViewById(R.id.msg_send)).setBackgroundResource(R.color.green);
                } else {
                    // A failed status check clears the pending flag, recolours the button and
                    // shows the server's message.
                    isSending = false;
                    ((TextView) findViewById(R.id.msg_send))
                            .setBackgroundResource(R.color.message_chat_send_bt_color);
                    ToastUtil.showToast(context, result.getMsg());
                }

            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // A status request failure only clears the pending flag, with no toast.
                isSending = false;
            }
        });

    }

    /**
     * Sends an emoticon code directly, following the same status, text and login checks as
     * sendMessage. It does not check isSending and does not touch the input text, and its content
     * is the "[group_emoticon]" code.
     */
    private void sendEmoticonMessage(final String content) {
        if (!sendAllowed) {
            ToastUtil.showToast(context, getResources().getString(R.string.message_private_chat_send_interval_toast));
            return;
        }
        ServiceRegistry.getAccountService().fetchUserStatus(targetUserId, new ValueCallback2<ApiResponse>() {

            @Override
            public void onSuccess2(ApiResponse result) {
                if (result.isSuccess()) {
                    // The same whitespace and display-width limits as typed text apply to the code
                    // string.
                    if (content.trim().length() < 1) {
                        ToastUtil.showToast(context,
                                context.getResources().getString(R.string.message_private_chat_space_toast));
                    } else if (StringUtil.getDisplayWidth(content) > 800) {
                        ToastUtil.showToast(context,
                                context.getResources().getString(R.string.message_private_chat_limited_toast));

                    } else {
                        boolean isLogin = ((MyApplication) context.getApplicationContext()).isLoggedIn();
                        if (!isLogin) {
                            McLauncherUtil.gotoLogin(PrivateChatMainActivity.this, getResources().getString(
                                    R.string.comment_need_login_tips), "消息中心");
                            return;
                        }
                        Map<String, String> shortcodeUrlMap = ((MyApplication) context.getApplicationContext())
                                .getRequestHeaders();
                        String token = ((MyApplication) context.getApplicationContext()).getToken();
                        final long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
                        ServiceRegistry.getMessageBus().sendPrivateMessage(shortcodeUrlMap,
                                token,
                                userId, content, targetUserId,

                                new ValueCallback2<MessagePrivateSendResponeEntity>() {

                                    @Override
                                    public void onSuccess2(MessagePrivateSendResponeEntity result) {
                                        long createTime = System.currentTimeMillis();
                                        if (result != null) {
                                            createTime = result.timestamp;
                                        }
                                        // Appended and saved exactly as a typed sent message, with
                                        // a separator when more than five minutes have passed.
                                        ChatMessage message = new ChatMessage();
                                        message.avatarUrl = null;
                                        message.content = content;
                                        message.nickName = null;
                                        message.sendDate = System.currentTimeMillis();
                                        message.userId = targetUserId;
                                        message.nativeUserId = userId;
                                        message.createTime = createTime;
                                        message.messageType = 1;

                                        if (message.createTime - lastMessageTime > 5 * 60 * 1000) {
                                            ChatMessage timeMessage = new ChatMessage();
                                            timeMessage.messageType = 2;
                                            timeMessage.sendDate = message.createTime;
                                            messages.add(timeMessage);
                                        }
                                        lastMessageTime = message.createTime;
                                        messages.add(message);
                                        chatAdapter.notifyDataSetChanged();

                                        MessagePrivateList list = new MessagePrivateList();
                                        list.avatarUrl = null;

                                        list.content = content;
                                        list.nickName = null;
                                        list.sendDate = System.currentTimeMillis();
                                        list.createTime = createTime;
                                        list.userId = targetUserId;
                                        list.messageType = 1;
                                        list.nativeUserId = userId;
                                        list.messageId = -1;
                                        messagePrivateDao.saveMessage(list);

                                        uiHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (chatAdapter.getCount() - 1 > 0) {
                                                    chatList.setSelection(chatAdapter.getCount() - 1);
                                                }
                                            }
                                        }, 200);

                                        // A successful emoticon send starts the same ten-second
                                        // throttle shared with typed messages.
                                        sendAllowed = false;
                                        uiHandler.postDelayed(resetSendFlag, 10000);
                                        isSending = false;
                                        saveToMessageCenter(null, content);
                                    }

                                    @Override
                                    public boolean isCancelled() {
                                        return false;
                                    }

                                    @Override
                                    public void onFailure(int errcode, String msg) {
                                        ToastUtil.showToast(context, msg);
                                    }
                                });
                    }

                    findViewById(R.id.msg_send).setBackgroundResource(R.color.green);
                } else {
                    findViewById(R.id.msg_send).setBackgroundResource(R.color.message_chat_send_bt_color);
                    ToastUtil.showToast(context, result.getMsg());
                }

            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
            }
        });

    }

    /**
     * While the input has focus its hint is cleared and kept in the view tag; on blur the hint is
     * put back from that tag.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText editText = (EditText) v;
            if (hasFocus == true) {

                editText.setTag(editText.getHint().toString());
                editText.setHint("");
            } else {
                editText.setHint(editText.getTag().toString());
            }
        }
    };

    /**
     * Later resumes sync with the server, while the first one relies on the Timer's immediate run.
     * Every resume sets the receiver's forwarding flag and reloads from the database, so the first
     * resume is a second load after onCreate's.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            syncChat();
        }

        MessageBroadCastReceiver.umengForwarding = true;
        loadMessages();
    }

    public void onTypeChanged(int position) {

    }

    /**
     * Shows a warning toast when the input reaches exactly 800 characters. Going from 799 to 800
     * shows it, but pasting past 800 in one step does not. This counts characters, while sending
     * checks display width.
     */
    class TextLengthWatcher implements TextWatcher {

        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the whole current text so afterTextChanged can measure it.
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (lastText.toString().length() == 800) {
                ToastUtil.showToast(context,
                        context.getResources().getString(R.string.contribute_edittext_warning));
            }
        }
    }

    /**
     * Runs on the Timer's background thread and only posts what == 1 to uiHandler, so syncChat
     * runs on the main thread.
     */
    class RefreshTask extends TimerTask {

        @Override
        public void run() {
            android.os.Message message = new android.os.Message();
            message.what = 1;
            uiHandler.sendMessage(message);
        }
    }
}
