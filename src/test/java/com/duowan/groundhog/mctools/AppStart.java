/*
 * Runs the app as a manual tool rather than as an assertion test. A static setup starts the local
 * server before Robolectric creates the application. The single test then optionally calls a
 * static hook, launches the launcher or a named activity with string extras, and clicks views by
 * id name, following each activity a click starts. After each step it prints every visible text.
 * At the end it draws the last screen into a PNG and stops the server. All input comes from system
 * properties, so runs differ only by their -D flags.
 */
package com.duowan.groundhog.mctools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the manifest declares it (MyApplication, then the launcher activity) and prints
 * what the screen shows after each step; writes target/screen.png (360x640).
 * -Dactivity=class another activity, -Dextras=k=v,... its intent extras, -Dclick=id1,id2 views to
 * click in turn by id name, -Dserver=folder the local server's data folder (an empty one when not
 * given), -Dcall=pkg.Class.method,text,... a static method run first with the app and the texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    /** Before the app starts, so that what it asks for at its start goes there too. */
    @BeforeClass
    public static void startServer() throws Exception {
        // An empty property means a fresh temporary folder, so the app sees a server with no
        // documents.
        String folder = System.getProperty("server", "");
        File data = folder.isEmpty() ? java.nio.file.Files.createTempDirectory("server").toFile() : new File(folder);
        System.out.println("server: " + LocalServer.start(data) + " on " + data);
    }

    @Test
    public void start() throws Exception {
        // An unset property splits to one empty string, which the check below treats as no call.
        // Example: -Dcall=pkg.Setup.seed,a,b invokes static seed(Context, String, String) on
        // pkg.Setup with the application, "a" and "b".
        String[] call = System.getProperty("call", "").split(",");
        if (!call[0].isEmpty()) {
            // The parameter types must match the method exactly: the application Context first,
            // then one String per remaining item; otherwise getMethod throws
            // NoSuchMethodException.
            Class<?>[] types = new Class<?>[call.length];
            Object[] args = new Object[call.length];
            types[0] = Context.class;
            args[0] = RuntimeEnvironment.getApplication();
            for (int i = 1; i < call.length; i++) {
                types[i] = String.class;
                args[i] = call[i];
            }
            int dot = call[0].lastIndexOf('.');
            Class.forName(call[0].substring(0, dot)).getMethod(call[0].substring(dot + 1), types).invoke(null, args);
        }
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
        }
        // Each item is split at its first '=', so values may contain '='; items with no key,
        // including the empty one from an unset property, are skipped. Example: a=1=2 puts extra a
        // with value 1=2.
        for (String kv : System.getProperty("extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
            }
        }
        // The class is loaded from the intent's component, so the launcher intent and a named
        // class take the same path.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().visible().get();
        AppTest.settle();
        print("start", activity);
        for (String id : System.getProperty("click", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            // getIdentifier returns 0 for an unknown name, and then no lookup is made and the
            // click is skipped with a message.
            int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
            View view = res == 0 ? null : activity.getWindow().getDecorView().findViewById(res);
            if (view == null) {
                System.out.println("no view " + id);
                continue;
            }
            view.performClick();
            AppTest.settle();
            // When the click started another activity, that activity is built and becomes the
            // screen for later clicks and for the screenshot.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().visible().get();
                AppTest.settle();
            }
            print("click " + id, activity);
        }
        View root = activity.getWindow().getDecorView();
        // A view not yet laid out has width or height 0, and a bitmap cannot be zero-sized, so
        // each side is kept at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalServer.stop();
    }

    static void print(String step, Activity activity) {
        System.out.println("== " + step + ": " + activity.getClass().getName() + " title: " + activity.getTitle());
        texts(activity.getWindow().getDecorView());
    }

    /**
     * A hidden view is skipped with its whole subtree; empty texts are not printed.
     */
    private static void texts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
