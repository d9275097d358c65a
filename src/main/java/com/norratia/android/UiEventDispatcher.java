/*
 * Keeps a static list of Listener objects guarded by the class lock, in which add skips
 * duplicates. Dispatch iterates a snapshot copied under that lock, so callbacks run unlocked and
 * may add or remove listeners without breaking the loop.
 */
package com.norratia.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes UI events that arrive outside a screen (an activity result from LINE, a voice overlay
 * switch) on to the screens that registered.
 */
public final class UiEventDispatcher {
    public interface Listener {
        void onLineResult(int resultCode);

        void onVoiceStateChanged();
    }

    private static final List<Listener> listeners = new ArrayList<Listener>();

    public static synchronized void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The copy is made while holding the lock; callers iterate the copy and never the shared list.
     */
    private static synchronized List<Listener> snapshot() {
        return new ArrayList<Listener>(listeners);
    }

    public static void dispatchVoiceStateChanged() {
        for (Listener l : snapshot()) l.onVoiceStateChanged();
    }
}
