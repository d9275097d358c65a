/*
 * Keeps a process-wide list of VideoStatusListener instances guarded by the class lock.
 * addListener skips an instance already present, so one removeListener call is enough to detach
 * it.
 */
package com.norratia.android.core;

import com.norratia.android.VideoStatusListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered screens when a recorded video finished processing or failed.
 */
public final class VideoStatusNotifier {
    private static final List<VideoStatusListener> listeners = new ArrayList<VideoStatusListener>();

    public static synchronized void addListener(VideoStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(VideoStatusListener listener) {
        listeners.remove(listener);
    }

}
