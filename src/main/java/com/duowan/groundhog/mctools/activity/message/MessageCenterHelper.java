package com.duowan.groundhog.mctools.activity.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.groundhog.mctools.MyApplication;
import com.selbezo.model.persistence.MessageUpdateTimeCounts;
import com.selbezo.persistence.MessageUpdateTimeCountsDao;

import java.util.List;

/**
 * 消息中心的本地状态：每个用户每类消息（type）的未读数和最后同步时间存在 MessageUpdateTimeCountsDao，
 * 请求节流时间戳、推送计数和同步标记存在 SharedPreferences。
 * type 约定：私信为 -对方用户id，其他见 MessageBroadCastReceiver 的 *MessageKey 与调用处的常量。
 */
public class MessageCenterHelper {

    private static final String PREFS = "message_center";
    private static final String PUSH_PREFS = "message_center_push";
    /** 默认轮询间隔 5 分钟 */
    private static final long DEFAULT_INTERVAL = 5 * 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences pushPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE);
    }

    private static MessageUpdateTimeCounts findOrNew(MessageUpdateTimeCountsDao dao, long userId, long type) {
        MessageUpdateTimeCounts counts = dao.findCountsByUserAndType(userId, type);
        if (counts == null) {
            counts = new MessageUpdateTimeCounts();
            counts.userId = userId;
            counts.type = type;
        }
        return counts;
    }

    public static int getCounts(MessageUpdateTimeCountsDao dao, long userId, long type) {
        MessageUpdateTimeCounts counts = dao.findCountsByUserAndType(userId, type);
        return counts == null ? 0 : counts.counts;
    }

    public static void setCounts(MessageUpdateTimeCountsDao dao, long userId, long type, int value) {
        MessageUpdateTimeCounts counts = findOrNew(dao, userId, type);
        counts.counts = value;
        dao.saveCounts(counts);
    }

    /**
     * Zeroes the unread count off the calling thread.
     */
    public static void clearCountsAsync(final MessageUpdateTimeCountsDao dao, final long userId, final long type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setCounts(dao, userId, type, 0);
            }
        }).start();
    }

    /**
     * Time of the last sync for this kind of message, 0 before the first one.
     */
    public static long getUpdateTime(MessageUpdateTimeCountsDao dao, long userId, long type) {
        MessageUpdateTimeCounts counts = dao.findCountsByUserAndType(userId, type);
        return counts == null ? 0 : counts.updateTime;
    }

    public static void setUpdateTime(MessageUpdateTimeCountsDao dao, long userId, long type, long time) {
        MessageUpdateTimeCounts counts = findOrNew(dao, userId, type);
        counts.updateTime = time;
        dao.saveCounts(counts);
    }

    /**
     * True when any kind of message of the logged-in user has an unread count.
     */
    public static boolean hasUnreadMessages(Context context) {
        MyApplication app = MyApplication.getInstance();
        if (app == null || !app.isLoggedIn()) {
            return false;
        }
        List<MessageUpdateTimeCounts> list = new MessageUpdateTimeCountsDao(context).listCountsByUser(app.getSsoUserId());
        if (list != null) {
            for (MessageUpdateTimeCounts counts : list) {
                if (counts.counts > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static long getLastRequestTimestamp(Context context) {
        return prefs(context).getLong("last_request_time", 0);
    }

    public static void setLastRequestTimestamp(Context context, long time) {
        prefs(context).edit().putLong("last_request_time", time).apply();
    }

    /** Server timestamp of the last unread-count reply. */
    public static long getMessageTimestamp(Context context) {
        return prefs(context).getLong("message_timestamp", 0);
    }

    public static void setMessageTimestamp(Context context, long time) {
        prefs(context).edit().putLong("message_timestamp", time).apply();
    }

    /** Minimum time between unread-count requests from the "mine" tab. */
    public static long getTabInterval(Context context) {
        return prefs(context).getLong("tab_interval", DEFAULT_INTERVAL);
    }

    /** Poll interval of an open private chat. */
    public static long getPrivateInterval(Context context) {
        return prefs(context).getLong("private_interval", DEFAULT_INTERVAL);
    }

    /** Number of notifications shown for one sender since the last clear. */
    public static int getPrivatePushNum(Context context, long senderId) {
        return pushPrefs(context).getInt(String.valueOf(senderId), 0);
    }

    public static void setPrivatePushNum(Context context, long senderId, int num) {
        pushPrefs(context).edit().putInt(String.valueOf(senderId), num).apply();
    }

    /** Forgets the notification counts, e.g. when all notifications are cancelled. */
    public static void clearPreferences(Context context) {
        pushPrefs(context).edit().clear().apply();
    }

    /**
     * Marks that the user's chat history was cleared, so the next sync only fetches new messages.
     */
    public static void markFlag(Context context, long userId) {
        prefs(context).edit().putBoolean("history_cleared_" + userId, true).apply();
    }

    public static boolean hasFlag(Context context, long userId) {
        return prefs(context).getBoolean("history_cleared_" + userId, false);
    }
}
