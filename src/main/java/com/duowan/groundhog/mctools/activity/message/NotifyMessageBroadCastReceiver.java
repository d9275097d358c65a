/*
 * Handles the broadcasts fired when a push notification is tapped or dismissed. The raw message
 * JSON from the intent extra is parsed into a UMessage and the event is reported to Umeng's
 * tracker. For taps on standard notifications, after_open decides what opens: a named activity, a
 * URL, or the main screen. For the custom-click action, the message is decoded with Gson into
 * ResultPush, and its custom type selects which MainActivity action to launch.
 */
package com.duowan.groundhog.mctools.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.duowan.groundhog.mctools.activity.MainActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessageBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // MyPushIntentService attaches the message under this key for both the delete and click
        // actions.
        final String message = intent.getStringExtra("message");

        UMessage msg = null;
        try {
            // On malformed JSON, msg stays null and only the stack trace is printed.
            msg = new UMessage(new JSONObject(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if("mctools_action_message_notify_delete".equals(action)) {
            // A dismissal only reports to the tracker; nothing is opened.
            UTrack.getInstance(context).trackMsgDismissed(msg);
        }else if ("mctools_action_message_notify_click".equals(action)) {
            UTrack.getInstance(context).trackMsgClick(msg);
            if (msg.display_type.equals("notification")) {
                Intent intentOpen;
                if ("go_activity".equals(msg.after_open)) {
                    intentOpen = new Intent();
                    // The activity class name comes from the message itself, resolved within this
                    // app's package. Every extra pair is copied over as a string extra.
                    intentOpen.setClassName("com.duowan.groundhog.mctools", msg.activity);
                    if (msg.extra != null) {
                        for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                            intentOpen.putExtra(entry.getKey(), entry.getValue());
                        }
                    }
                    // NEW_TASK is required because a broadcast receiver's context is not an
                    // activity.
                    intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if ("go_url".equals(msg.after_open)) {
                    intentOpen = new Intent();
                    intentOpen.setAction(Intent.ACTION_VIEW);
                    // go_url opens the message URL in whatever app handles ACTION_VIEW for it.
                    Uri contentUrl = Uri.parse(msg.url);
                    intentOpen.setData(contentUrl);
                    intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intentOpen = new Intent(context, MainActivity.class);
                    intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intentOpen);
            }
        }else if ("mctools_action_message_notify_click_custom".equals(action)) {
            UTrack.getInstance(context).trackMsgClick(msg);
            ResultPush.Custom custom = null;
            try {
                // Decoding happens in two stages: the whole message into ResultPush, then the
                // body.custom string, itself JSON, into ResultPush.Custom.
                java.lang.reflect.Type type = new TypeToken<ResultPush>() {
                }.getType();
                Gson gson = new Gson();
                ResultPush result = gson.fromJson(message, type);
                java.lang.reflect.Type type2 = new TypeToken<ResultPush.Custom>() {
                }.getType();
                custom = gson.fromJson(result.body.custom, type2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent launchIntent = null;
            // Types 1 to 4 map to MainActivity actions for notify, system, reply and private
            // messages. Type 4 also passes the sender's id and nickname.
            switch (custom.type) {
                case 1:
                    launchIntent = new Intent(context, MainActivity.class);
                    launchIntent.setAction("action_status_bar_click_notify");
                    // RESET_TASK_IF_NEEDED lets an existing task of the app be reset to its root
                    // when it is brought forward from here.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    break;
                case 2:
                    launchIntent = new Intent(context, MainActivity.class);
                    launchIntent.setAction("action_status_bar_click_system");
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    break;
                case 3:
                    launchIntent = new Intent(context, MainActivity.class);
                    launchIntent.setAction("action_status_bar_click_reply");
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    break;
                case 4:
                    launchIntent = new Intent(context, MainActivity.class);
                    launchIntent.setAction("action_status_bar_click_private");
                    launchIntent.putExtra("sendUserId", custom.sendUserId);
                    launchIntent.putExtra("nickName", custom.sendUserNickName);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    break;
            }
            context.startActivity(launchIntent);
        }


    }
}
