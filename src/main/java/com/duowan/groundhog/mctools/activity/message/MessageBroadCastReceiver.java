package com.duowan.groundhog.mctools.activity.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.model.persistence.MessageOfficialList;
import com.selbezo.model.persistence.MessagePrivateList;
import com.selbezo.model.persistence.MessageReplyList;
import com.selbezo.model.persistence.MessageSystemList;
import com.selbezo.persistence.MessageOfficialListDao;
import com.selbezo.persistence.MessagePrivateListDao;
import com.selbezo.persistence.MessageReplyListDao;
import com.selbezo.persistence.MessageSystemListDao;
import com.selbezo.persistence.MessageUpdateTimeCountsDao;
import com.selbezo.core.prefs.ToolUtils;

import java.lang.reflect.Type;
import java.util.List;

public class MessageBroadCastReceiver extends BroadcastReceiver {

    public static NotificationManager notificationManager = null;
    public static int officialMessageKey = -1001;
    public static int systemMessageKey = -1002;
    public static int replyMessageKey = -1003;
    public static int privateMessageKey = -1004;
    public static boolean umengForwarding = false;

    public static void cancelAllNotifications(Context context) {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        MessageCenterHelper.clearPreferences(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if (intent.getAction().equals("duowan_action_application_custom_message")) {
                String message = intent.getStringExtra("message");
                if (((MyApplication) context.getApplicationContext()).isLoggedIn()) {
                    ResultPush m = null;
                    ResultPush.Custom c = null;

                    try {
                        Type type = new TypeToken<ResultPush>() {
                        }.getType();
                        Gson gson = new Gson();
                        m = gson.fromJson(message, type);
                        type = new TypeToken<ResultPush.Custom>() {
                        }.getType();
                        c = gson.fromJson(m.body.custom, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (c != null && c.receiveUserId > 0 && ((MyApplication) context.getApplicationContext()).getSsoUserId() != c.receiveUserId) {
                        return;
                    }

                    if (m != null && c != null) {
                        int t = c.type;
                        if (umengForwarding) {
                            Intent i = new Intent("duowan_action_umeng_custom_message");
                            i.putExtra("type", t);
                            i.putExtra("subType", c.subType);
                            context.sendBroadcast(i);
                        } else {
                            String bContent = m.body.text;
                            String bTitle = c.title;
                            SharedPreferences sharedPreferences = ToolUtils.getPreferences(Context.MODE_PRIVATE);
                            int bId = 0;
                            long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
                            switch (t) {
                                case 4:
                                    if (sharedPreferences.getInt("PrivateMessageNotify", 1) == 0) {
                                        return;
                                    }
                                    List<MessagePrivateList> messagePrivateLists = new MessagePrivateListDao(context).listConversation(c.sendUserId, userId);
                                    if (messagePrivateLists != null && messagePrivateLists.size() > 0) {
                                        for (MessagePrivateList mpl : messagePrivateLists) {
                                            if (mpl.messageId != -1 && mpl.messageId == c.mcMsgId) {
                                                return;
                                            }
                                        }
                                    }

                                    MessageUpdateTimeCountsDao messageUpdateTimeCountsDao = new MessageUpdateTimeCountsDao(context);
                                    int count = MessageCenterHelper.getCounts(messageUpdateTimeCountsDao, userId, -(int) c.sendUserId);
                                    MessageCenterHelper.setCounts(messageUpdateTimeCountsDao, userId, -(int) c.sendUserId, ++count);
                                    bTitle = c.sendUserNickName;
                                    bId = (int) c.sendUserId;
                                    int privatePushNum = MessageCenterHelper.getPrivatePushNum(context, c.sendUserId);
                                    bContent = "[" + (++privatePushNum) + "条]" + bContent;
                                    MessageCenterHelper.setPrivatePushNum(context, c.sendUserId, privatePushNum);
                                    break;
                                case 2:
                                    if (sharedPreferences.getInt("SystemMessageNotify", 0) == 0) {
                                        return;
                                    }
                                    List<MessageSystemList> messageSystemLists = new MessageSystemListDao(context).listMessagesByUser(userId);
                                    if (messageSystemLists != null && messageSystemLists.size() > 0) {
                                        for (MessageSystemList msl : messageSystemLists) {
                                            if (msl.messageId == c.mcMsgId) {
                                                return;
                                            }
                                        }
                                    }

                                    messageUpdateTimeCountsDao = new MessageUpdateTimeCountsDao(context);
                                    count = MessageCenterHelper.getCounts(messageUpdateTimeCountsDao, userId, systemMessageKey);
                                    MessageCenterHelper.setCounts(messageUpdateTimeCountsDao, userId, systemMessageKey, ++count);
                                    bContent = "您有%d条新的系统消息通知，请点击查看。";
                                    bTitle = "系统消息通知";
                                    bId = systemMessageKey;
                                    int systemPushNum = MessageCenterHelper.getPrivatePushNum(context, bId);
                                    bContent = String.format(bContent, ++systemPushNum);
                                    MessageCenterHelper.setPrivatePushNum(context, bId, systemPushNum);
                                    break;
                                case 1:
                                    if (sharedPreferences.getInt("MessagePushNotify", 1) == 0) {
                                        return;
                                    }
                                    List<MessageOfficialList> messageOfficialLists = new MessageOfficialListDao(context).listMessagesByUser(userId);
                                    if (messageOfficialLists != null && messageOfficialLists.size() > 0) {
                                        for (MessageOfficialList mol : messageOfficialLists) {
                                            if (mol.messageId == c.mcMsgId) {
                                                return;
                                            }
                                        }
                                    }

                                    messageUpdateTimeCountsDao = new MessageUpdateTimeCountsDao(context);
                                    count = MessageCenterHelper.getCounts(messageUpdateTimeCountsDao, userId, officialMessageKey);
                                    MessageCenterHelper.setCounts(messageUpdateTimeCountsDao, userId, officialMessageKey, ++count);
                                    bTitle = "盒子君";
                                    bContent = c.title;
                                    bId = c.mcMsgId;
                                    break;
                                case 3:
                                    if (sharedPreferences.getInt("CommentReplyNotify", 0) == 0) {
                                        return;
                                    }
                                    MessageReplyListDao replyListDao = new MessageReplyListDao(context);
                                    List<MessageReplyList> replyListList = replyListDao.listMessagesByUserAndSubType(userId, 1);
                                    if (replyListList != null) {
                                        List<MessageReplyList> points = replyListDao.listMessagesByUserAndSubType(userId, 71);
                                        if (points != null && points.size() > 0) {
                                            replyListList.addAll(points);
                                        }
                                    }
                                    if (replyListList != null && replyListList.size() > 0) {
                                        for (MessageReplyList msl : replyListList) {
                                            if (msl.messageId == c.mcMsgId) {
                                                return;
                                            }
                                        }
                                    }

                                    messageUpdateTimeCountsDao = new MessageUpdateTimeCountsDao(context);
                                    count = MessageCenterHelper.getCounts(messageUpdateTimeCountsDao, userId, replyMessageKey);
                                    MessageCenterHelper.setCounts(messageUpdateTimeCountsDao, userId, replyMessageKey, ++count);
                                    bContent = "您有%d条新的评论/帖子回复提醒，请点击查看。";
                                    bTitle = "评论/帖子回复提醒";
                                    bId = replyMessageKey;
                                    int replyPushNum = MessageCenterHelper.getPrivatePushNum(context, bId);
                                    bContent = String.format(bContent, ++replyPushNum);
                                    MessageCenterHelper.setPrivatePushNum(context, bId, replyPushNum);
                                    break;
                            }

                            Intent messageIntent = new Intent(context, NotifyMessageBroadCastReceiver.class);
                            messageIntent.setAction("mctools_action_message_notify_delete");
                            messageIntent.putExtra("message", message);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            messageIntent = new Intent(context, NotifyMessageBroadCastReceiver.class);
                            messageIntent.setAction("mctools_action_message_notify_click_custom");
                            messageIntent.putExtra("message", message);
                            PendingIntent pendingClickIntent = PendingIntent.getBroadcast(context, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            Notification notification = new NotificationCompat.Builder(context).setWhen(System.currentTimeMillis()).setContentText(bContent).setContentTitle(bTitle).setSmallIcon(R.drawable.tbs_logo).setContentIntent(pendingClickIntent).setDeleteIntent(pendingIntent).setTicker("您有一条盒子消息").setAutoCancel(true).setOngoing(false).setDefaults(Notification.DEFAULT_SOUND).setPriority(Notification.PRIORITY_MAX).build();
                            notificationManager.notify(bId, notification);

                            Intent i = new Intent("duowan_action_umeng_custom_message");
                            i.putExtra("type", t);
                            context.sendBroadcast(i);
                        }
                    }

                }
            }
        } catch (Exception e) {
            Log.e("MessageBroadCast", e.toString());
        }
    }

}
