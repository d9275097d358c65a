/*
 * Shows a spinning cleaning screen, then launches the game and closes itself. onCreate starts
 * MemoryCleanTask in the background. After about 1.5 s the task posts resetRunnable to the UI
 * thread, which stops the spin and shows the finish text. The task then picks a launcher from the
 * startType extra. When it returns, showResult builds a toast with the share of memory freed and
 * finishes the activity.
 */
package com.duowan.groundhog.mctools.activity.memoryClean;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.GameUtils;
import com.selbezo.model.Constant;
import com.selbezo.util.MemoryUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.Random;

public class MemoryCleanActivity extends Activity {

    private static Random random = new Random();
    /**
     * Compared with Constant.startMcInternal to choose the launcher; it defaults to 1 when the
     * intent has no extra.
     */
    private Integer startType = 1;
    private ImageView rotationBg = null;
    private Animation rotateAnimation = null;
    /**
     * Created during field initialisation on the UI thread, so runnables posted to it from the
     * background task run on the UI thread.
     */
    final Handler handler = new Handler();
    final Runnable resetRunnable = new Runnable() {
        public void run() {
            onCleanFinished();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memory_clean_activity);
        this.startType = this.getIntent().getIntExtra("startType", 1);
        rotationBg = (ImageView) findViewById(R.id.rotation_bg);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        MemoryCleanTask task = new MemoryCleanTask(this);
        try {
            // From API 16 the task is sent explicitly to the thread-pool executor; older levels
            // use plain execute.
            if (Build.VERSION.SDK_INT >= 16) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PushAgent.getInstance(this).onAppStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Started in onResume, so the spin restarts whenever the screen returns to the foreground.
        rotationBg.startAnimation(rotateAnimation);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the default back handling, so back does not
        // close the screen while the task runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Touches views, so it must run on the UI thread; the task reaches it only through handler and
     * resetRunnable.
     */
    public void onCleanFinished() {
        rotationBg.clearAnimation();
        ((TextView) findViewById(R.id.textViewTip)).setText(R.string.clean_finish);
        rotationBg.setVisibility(View.GONE);
        findViewById(R.id.clean_logo).setVisibility(View.GONE);
    }

    private class MemoryCleanTask extends AsyncTask<Void, Integer, Integer> {
        private long totalMemory = 0;
        private long freeBefore = 0;
        private long freeAfter = 0;
        private Activity activity;

        MemoryCleanTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return cleanMemory(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        /**
         * Runs on the worker thread, so the sleeps hold up only the task and not the UI.
         */
        protected Integer cleanMemory(Void... params) {
            totalMemory = MemoryUtil.getTotalMemory(activity);
            freeBefore = MemoryUtil.getAvailableMemory(activity);
            freeAfter = MemoryUtil.getAvailableMemory(activity);
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Hands the finish-text update to the UI thread, then waits 100 ms before launching
            // the game.
            handler.post(resetRunnable);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (startType.equals(Constant.startMcInternal)) {
                GameUtils.launchMinecraftPe(activity);
            } else {
                GameUtils.launchMc(activity);
            }
            return 0;
        }

        protected void updateProgress(Integer... values) {
        }

        protected void showResult(Integer numPoints) {
            DecimalFormat df = new DecimalFormat("#.0");
            // Percentage freed. For example, freeAfter - freeBefore = 50 and totalMemory * 1024 -
            // freeBefore = 1000 give 5.0, which the #.0 pattern shows with one decimal place.
            float p = ((float) (freeAfter - freeBefore) / (totalMemory * 1024 - freeBefore)) * 100;
            String str = String.format(getString(R.string.clean_res_tip), df.format(p));
            // Results of 1 or less, including zero or negative gains, switch to the empty-result
            // text.
            if (p <= 1) {
                str = getString(R.string.clean_empty_tip);
            }
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.memory_clean_pop_view, null);
            Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.faded_in);
            TextView textView = (TextView) view.findViewById(R.id.print_info);
            textView.setText(str);
            textView.startAnimation(myAnim);

            // Built on the application context, so the toast stays on screen after this activity
            // finishes just below.
            Toast toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 10);
            toast.setView(view);
            toast.show();
            ((MemoryCleanActivity) activity).finish();
        }
    }
}
