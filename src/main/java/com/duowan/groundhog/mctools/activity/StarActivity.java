/*
 * Forwards straight to MainActivity in a fresh task, clearing whatever was left in the old one. It
 * then finishes itself, so it never stays on the back stack.
 */
package com.duowan.groundhog.mctools.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 重启入口：进程被杀后由 GameUtils.restartToStarActivity 以新任务拉起，直接转到主界面。
 */
public class StarActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
