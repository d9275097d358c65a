/*
 * Static entry point of the SDK. init stores the host context and credentials in NorratiaConfig,
 * and it must run before anything reads the shared preferences, because getSharedPreferences goes
 * through that stored context. The class also exposes one process-wide AuthCenter that relays
 * sign-in changes to listeners, finishes web logins on a background thread and opens the login web
 * screen. Logging and tracking helpers are included, and all state lives in static fields for the
 * life of the process.
 */
package com.norratia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;

import com.norratia.android.core.VoiceTrack;
import com.norratia.android.share.ShareTarget;
import com.norratia.android.share.ShareTargets;
import com.norratia.android.ui.WebActivity;
import com.norratia.auth.oauth.model.AuthSession;
import com.norratia.auth.oauth.service.AuthCallback;
import com.norratia.auth.oauth.service.OAuth1Authenticator;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the video-share SDK. A host app calls init(context, developer key, developer
 * secret, app name) once, then opens NorratiaActivity (extras: "mode", "title", "constraints",
 * "sort_model") to show the feeds and the account screens.
 */
public final class Norratia {
    /**
     * Extra of VideoPlayerActivity: the clip id (int) of the video to play.
     */
    public static final String VIDEO_ID_KEY = "norratia_video_id";
    /**
     * Same value as Activity.RESULT_OK, so results from SDK screens compare directly with the
     * platform constant.
     */
    public static final int RESULT_OK = Activity.RESULT_OK;

    /**
     * Every SDK preference, such as the activity counters and the voice overlay switch, lives in
     * this one private file.
     */
    private static final String PREFERENCES_NAME = "NorratiaPreferences";

    /**
     * One instance for the whole process; a listener added here stays until it is removed.
     */
    private static final AuthCenter authCenter = new AuthCenter();
    private static VoiceTrack videoToShare;
    /**
     * Starts as UNSPECIFIED, which leaves the orientation to the system.
     */
    private static int activityOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    private Norratia() {
    }

    /**
     * Sets up the SDK for the host app: its context and its developer credentials.
     */
    public static void init(Context context, String developerKey, String developerSecret, String appName) {
        // The context is stored first, so getSharedPreferences and ActivityTracker work as soon as
        // init returns.
        NorratiaConfig.setContext(context);
        initKeyAndSecret(developerKey, developerSecret, appName);
    }

    public static void initKeyAndSecret(String developerKey, String developerSecret, String appName) {
        NorratiaConfig.setCredentials(developerKey, developerSecret, appName);
    }

    public static SharedPreferences getSharedPreferences() {
        // Before init no context is stored, so this throws NullPointerException. ActivityTracker
        // catches that.
        return NorratiaConfig.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static AuthCenter getAuthCenter() {
        return authCenter;
    }

    /**
     * The recorded video the share screen offers, or null when nothing was recorded.
     */
    public static VoiceTrack getVideoToShare() {
        return videoToShare;
    }

    public static int getActivityOrientation() {
        return activityOrientation;
    }

    public static String getDevice() {
        return Build.MODEL;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static void notifyViewDidAppear() {
        ActivityTracker.track(ActivityTracker.VIEW_APPEARED);
    }

    public static void notifyViewDidDisappear() {
        ActivityTracker.track(ActivityTracker.VIEW_DISAPPEARED);
    }

    /**
     * An error the SDK cannot recover from; it is logged and the current operation stops.
     */
    public static void fatalError(String message) {
        // Only logs at error level under the tag "Fatal". It neither throws nor returns a status.
        NorratiaLog.error("Fatal", message);
    }

    /**
     * Log of the SDK under the tag "Norratia" unless a tag is given.
     */
    public static final class NorratiaLog {
        /**
         * Default tag for the overloads that take no tag; the other overloads pass the caller's
         * tag straight to Log.
         */
        private static final String TAG = "Norratia";

        public static void debug(String message) {
            Log.d(TAG, message);
        }

        public static void debug(String tag, String message) {
            Log.d(tag, message);
        }

        public static void info(String message) {
            Log.i(TAG, message);
        }

        public static void info(String tag, String message) {
            Log.i(tag, message);
        }

        public static void warn(String message) {
            Log.w(TAG, message);
        }

        public static void warn(String tag, String message) {
            Log.w(tag, message);
        }

        public static void error(String message) {
            Log.e(TAG, message);
        }

        public static void error(String tag, String message) {
            Log.e(tag, message);
        }
    }

    /**
     * Sign-in state of the SDK account and of the sign-in services: listeners hear of every
     * change, and the web login's callback URL is finished here.
     */
    public static final class AuthCenter {
        /**
         * Guarded by the AuthCenter monitor. The contains check keeps one entry per listener, as
         * judged by equals.
         */
        private final List<AuthListener> listeners = new ArrayList<AuthListener>();

        public synchronized void addAuthListener(AuthListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public synchronized void removeAuthListener(AuthListener listener) {
            listeners.remove(listener);
        }

        /**
         * Listeners are called on a copy taken under the lock. A listener can therefore add or
         * remove listeners during a callback without a ConcurrentModificationException, and no
         * lock is held while the callbacks run.
         */
        private synchronized List<AuthListener> snapshot() {
            return new ArrayList<AuthListener>(listeners);
        }

        /**
         * Announces that the account with this name signed in or out.
         */
        public void setLoggedIn(String name, boolean loggedIn) {
            for (AuthListener listener : snapshot()) {
                listener.onAuthChange(name, loggedIn);
            }
        }

        /**
         * A service finished signing in and stored its user name; the screens showing the name
         * read it again.
         */
        public void setServiceState(String name, boolean pending) {
            // Only a finished sign-in (pending false) notifies listeners; pending true does
            // nothing.
            if (!pending) {
                for (AuthListener listener : snapshot()) {
                    listener.onUsernameUpdate(name);
                }
            }
        }

        /**
         * The web login reached its callback URL; the sign-in is finished off the UI thread.
         */
        public void handleUrl(final String url, final AuthCallback callback) {
            // Without a callback there is nothing to finish, so the URL is only logged.
            if (callback == null) {
                NorratiaLog.warn("No sign-in to finish for " + url);
                return;
            }
            // A new thread is started for each URL. Nothing here waits for it or reports its
            // outcome.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.completeSignIn(url);
                }
            }).start();
        }

        /**
         * OAuth 1 variant: the exchange is signed with the secret of the request token the login was
         * started with.
         */
        public void handleUrl(String url, AuthCallback callback, AuthSession requestToken) {
            // The secret is set only for an OAuth1Authenticator with a token. Any other callback,
            // or a null token, goes straight to the two-argument handleUrl.
            if (callback instanceof OAuth1Authenticator && requestToken != null) {
                ((OAuth1Authenticator) callback).requestTokenSecret = requestToken.getTokenSecret();
            }
            handleUrl(url, callback);
        }

        /**
         * A stored sign-in could not be renewed, so that service is signed out.
         */
        public void onRefreshFailed(AuthCallback authenticator) {
            // authenticator must not be null, because getProviderName is called on it first.
            String name = authenticator.getProviderName();
            NorratiaLog.warn("Could not renew the " + name + " sign-in, signing out.");
            // The first share target whose name equals the provider name is logged out, and the
            // method then returns without calling setLoggedIn. Listeners are told directly only
            // when no target matches.
            for (ShareTargets.ShareTargetType type : ShareTargets.ShareTargetType.values()) {
                ShareTarget target = ShareTargets.getTarget(type);
                if (target != null && name.equals(target.getName())) {
                    target.logout();
                    return;
                }
            }
            setLoggedIn(name, false);
        }

        /**
         * An OAuth 1 request token arrived: the web login is opened with it.
         */
        public void onTokenReceived(AuthSession requestToken, AuthCallback callback) {
            // A null callback is ignored silently, whereas handleUrl logs a warning in that case.
            if (callback == null) {
                return;
            }
            Context context = NorratiaConfig.getApplicationContext();
            Intent intent = new Intent(context, WebActivity.class);
            // NEW_TASK is required because the application context, not an activity, starts
            // WebActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extras carry the login URL, provider class, API key and secret, callback, the
            // serialized authenticator and the request token. WebActivity gets the whole login
            // state through the intent.
            intent.putExtra("loginUrl", callback.getAuthUrl(requestToken));
            intent.putExtra("class", callback.getProviderClass());
            intent.putExtra("apiKey", callback.getRequest().getApiKey());
            intent.putExtra("apiSecret", callback.getRequest().getApiSecret());
            intent.putExtra("callback", callback.getRequest().getCallback());
            intent.putExtra("oauth", callback.serialize());
            intent.putExtra("token", requestToken);
            context.startActivity(intent);
        }
    }
}
