/*
 * Turns a push message delivered to onMessage into navigation. The work is posted to the main
 * thread, where the JSON body becomes a UMessage. MainActivity is brought up and this activity
 * finishes. Then display_type and after_open decide whether to open a named activity, a URL or
 * MainActivity again, or to send a broadcast.
 */
package com.duowan.groundhog.mctools.activity.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.json.JSONObject;

public class MIPushMessageActivity extends UmengNotifyClickActivity {
    private static String TAG = MIPushMessageActivity.class.getName();

    private Context context;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mipush);
        context = this;
    }


    @Override
    public void onMessage(final Intent intent) {
        super.onMessage(intent);
        try {
            // Everything that parses the body and starts activities is posted to the main looper
            // rather than run in the caller's thread.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Read from the parameter before the inner intent below shadows that name.
                    String body = intent.getStringExtra("body");
                    try {
                        JSONObject jo = new JSONObject(body);
                        UMessage msg = new UMessage(jo);
                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity forward and removes activities
                        // above it, before this one finishes.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        if (msg.display_type.equals("notification")) {
                            if ("go_activity".equals(msg.after_open)) {
                                Intent intent1 = new Intent(); // Activity跳转
                                // The target class name comes straight from the message and is
                                // resolved inside this app's package; every extra is copied as a
                                // string.
                                intent1.setClassName("com.duowan.groundhog.mctools", msg.activity);
                                if (msg.extra != null) {
                                    for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
                                        intent1.putExtra(entry.getKey(), entry.getValue());
                                    }
                                }
                                // Each follow-up start uses NEW_TASK.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent1);
                            } else if ("go_url".equals(msg.after_open)) {
                                Intent intent2 = new Intent(); // URL跳转
                                intent2.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(msg.url);
                                intent2.setData(content_url);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent2);
                            } else {
                                Intent intent3 = new Intent(context, MainActivity.class);
                                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent3);
                            }
                        } else if (msg.display_type.equals("custom")) {
                            // Custom messages open nothing; the raw JSON body is broadcast for
                            // receivers in the app to handle.
                            Intent broadCastIntent = new Intent("duowan_action_application_custom_message");
                            broadCastIntent.putExtra("message", body);
                            sendBroadcast(broadCastIntent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }

                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }


    }
}
