/*
 * Receives push messages from the Umeng SDK and turns each one into either a system notification
 * or an in-app broadcast. onCreate caches the NotificationManager in a static field that onMessage
 * later uses, so onCreate must run first. Each message is parsed on the main thread through a
 * Handler. "notification" messages become a notification whose tap and dismiss are routed to
 * NotifyMessageBroadCastReceiver with the raw JSON attached. "custom" messages are re-broadcast
 * for the app to handle.
 */
package com.duowan.groundhog.mctools.activity.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.duowan.groundhog.mctools.R;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();
    /**
     * Every notification uses this fixed id, so each new one replaces the previous one rather than
     * stacking.
     */
    public static int notificationId = -1001;
    /**
     * Static and shared; set in onCreate and read later by the posted Runnable.
     */
    public static NotificationManager notificationManager;

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onMessage(final Context context, final Intent intent) {
        try {
            // Work is posted to the main looper, so onMessage returns at once and the parsing and
            // notifying happen later on the UI thread.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The raw JSON string is kept so it can be attached to both PendingIntents and
                    // parsed again by the receiver.
                    final String message = intent.getStringExtra("body");
                    try {
                        UMessage msg = new UMessage(new JSONObject(message));
                        if(msg.display_type.equals("notification")) {
                            String content = msg.text;
                            String title = msg.title;
                            String ticker = msg.ticker;

                            Intent deleteIntent = new Intent(context, NotifyMessageBroadCastReceiver.class);
                            deleteIntent.setAction("mctools_action_message_notify_delete");
                            deleteIntent.putExtra("message", message);
                            // Both PendingIntents use request code 0, but their actions differ, so
                            // the delete and click intents stay distinct. FLAG_UPDATE_CURRENT
                            // swaps in the newest message extra.
                            PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            Intent clickIntent = new Intent(context, NotifyMessageBroadCastReceiver.class);
                            clickIntent.setAction("mctools_action_message_notify_click");
                            clickIntent.putExtra("message", message);
                            PendingIntent pendingClickIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            Notification n = new NotificationCompat.Builder(context)
                                    .setWhen(System.currentTimeMillis())
                                    .setContentText(content)
                                    .setContentTitle(title)
                                    .setSmallIcon(R.drawable.tbs_logo)
                                    .setContentIntent(pendingClickIntent)
                                    .setDeleteIntent(pendingDeleteIntent)
                                    .setTicker(ticker)
                                    .setAutoCancel(true)
                                    .setOngoing(false)
                                    .setDefaults(Notification.DEFAULT_SOUND)
                                    .setPriority(Notification.PRIORITY_MAX)
                                    .build();
                            notificationManager.notify(notificationId, n);
                        }else if(msg.display_type.equals("custom")) {
                            // Shadows the outer intent parameter. This one carries the message to
                            // any receiver registered for this action.
                            Intent intent = new Intent("duowan_action_application_custom_message");
                            intent.putExtra("message", message);
                            sendBroadcast(intent);
                        }

                    } catch (Exception e) {
                        // Parse errors and any exception while building the notification end here;
                        // the message is logged and dropped.
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

}
