/*
 * Keeps a process-wide list of UploadListener instances guarded by the class lock. addListener
 * skips an instance that is already present, so each one is held once and a single removeListener
 * call detaches it.
 */
package com.norratia.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the screens that follow the upload of a recorded video.
 */
public final class NorratiaListeners {
    private static final List<UploadListener> listeners = new ArrayList<UploadListener>();

    public static synchronized void addListener(UploadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

}
