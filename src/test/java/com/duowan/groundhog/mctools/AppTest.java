/*
 * Base class that gives every app test a running local server and a mounted storage card. It also
 * provides helpers that write the server's files, read what the app posted, start activities and
 * read their visible texts. The server starts once per class before the application is created,
 * then again on a fresh data folder before each test, so documents never carry from one test to
 * the next; it stops after the class. settle is the common wait, called after any action that may
 * start background work and before asserting.
 */
package com.duowan.groundhog.mctools;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app starts from the manifest (MyApplication) with the local server
 * on a fresh data folder and a mounted storage card; helpers write its documents, start screens and read what they show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The current test's server folder; doc, raw and posted resolve their paths under it, and it
     * changes with each test.
     */
    protected File data;

    /** Requests the app makes while it starts go to an empty server too. */
    @BeforeClass
    public static void startEarly() throws IOException {
        LocalServer.start(Files.createTempDirectory("server").toFile());
    }

    @Before
    public void startServer() throws IOException, InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks with 50000 free and available for the storage directory, so code
        // that checks space before writing finds room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        data = Files.createTempDirectory("server").toFile();
        LocalServer.start(data);
        // Lets work the app queued at start-up run against the new folder before the test body
        // begins.
        settle();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** A JSON reply for path (sent encoded as the app's protocol does). */
    protected void doc(String path, String json) throws IOException {
        // Only here is .json appended; raw keeps the exact path.
        write(new File(data, path + ".json"), json);
    }

    /** A file served as it is (downloads, and replies the code reads unencoded). */
    protected void raw(String path, String body) throws IOException {
        write(new File(data, path), body);
    }

    /** What was POSTed to path, "" when nothing. */
    protected String posted(String path) throws IOException {
        // Example: posted("charge/order") reads posted/charge/order.log under the data folder.
        File f = new File(data, "posted/" + path + ".log");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    protected static void write(File file, String text) throws IOException {
        // Missing parent folders are created first, so nested paths can be written; an existing
        // file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The game's folder on external storage: games/com.mojang. */
    protected static File gameDir() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang");
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Signs a user in as a finished login leaves it: the user kept by MyApplication and the
     * server's login cookie.
     */
    protected static void signIn(long userId, String nickName) {
        app().setUserInfo(new com.google.gson.Gson().fromJson(
                "{\"userId\":" + userId + ",\"nickName\":\"" + nickName + "\"}",
                com.selbezo.model.entity.loginentity.UserInfo.class));
        app().setLoggedIn(true);
        // commit writes synchronously, so the cookie is stored before the next step runs.
        app().getSharedPreferences("user_cookie", 0).edit().putString("selbezoKey", "key" + userId).commit();
    }

    /** Starts a screen with extras given as name, value pairs, and lets it load. */
    protected static <T extends Activity> T start(Class<T> cls, Object... extras) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        // Stops at the last complete pair, so a trailing name without a value is ignored. Boxed
        // values pick the matching putExtra, for example an Integer becomes an int extra; any
        // other value is cast to Serializable and fails with ClassCastException if it is not.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            Object v = extras[i + 1];
            String k = (String) extras[i];
            if (v instanceof Integer) intent.putExtra(k, (Integer) v);
            else if (v instanceof Long) intent.putExtra(k, (Long) v);
            else if (v instanceof Boolean) intent.putExtra(k, (Boolean) v);
            else if (v instanceof String) intent.putExtra(k, (String) v);
            else intent.putExtra(k, (Serializable) v);
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        settle();
        return activity;
    }

    /**
     * Runs what the main looper has and what background work posts back: two seconds, then on
     * (a minute at most) until the app's threads have been still twice in a row, however busy the machine.
     */
    protected static void settle() throws InterruptedException {
        // Runs at least 20 rounds of 100 ms, about two seconds. After that it goes on while fewer
        // than two rounds in a row found nothing working, up to 600 rounds, about a minute.
        // Example: work seen in round 25 resets still to 0, so the loop ends after quiet rounds 26
        // and 27.
        for (int i = 0, still = 0; i < 20 || (still < 2 && i < 600); i++) {
            // Advancing the main looper's clock runs due and delayed messages; the real sleep lets
            // background threads make progress meanwhile.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            still = working() ? 0 : still + 1;
        }
    }

    /** Whether a thread the app started runs, an AsyncTask waits, or the main looper has work due. */
    private static boolean working() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Twenty spare slots, because threads may start between activeCount and enumerate, and
        // enumerate drops any that do not fit.
        Thread[] threads = new Thread[Thread.activeCount() + 20];
        int n = Thread.currentThread().getThreadGroup().enumerate(threads);
        for (int i = 0; i < n; i++) {
            Thread.State state = threads[i].getState();
            // Threads that are WAITING or TIMED_WAITING count as still, so parked pool threads do
            // not keep settle looping.
            if (threads[i] != Thread.currentThread() && !threads[i].getName().equals("HTTP-Dispatcher")
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        // AsyncTask work also counts through the pool's active count and queue, even when its
        // threads are parked.
        return tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Every text shown on the activity's window, one a line. */
    protected static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        // Unlike AppStart's printer, an empty text still adds an empty line.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The activity a click or call started, started in turn. */
    protected static Activity next(Activity from) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns null when nothing was started. Otherwise the intent is taken off the shadow's
        // queue, so a second call returns the activity started after it.
        if (intent == null) {
            return null;
        }
        try {
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().visible().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
