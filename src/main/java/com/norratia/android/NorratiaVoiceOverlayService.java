/*
 * Each start of the service runs notifyListeners and then stops the service. notifyListeners calls
 * every registered NorratiaVoiceOverlayServiceListener and afterwards
 * UiEventDispatcher.dispatchVoiceStateChanged. The static list is shared by the add, remove and
 * notify paths under the class lock.
 */
package com.norratia.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice overlay switch service. Starting it announces that the voice overlay setting changed;
 * the screens that registered (settings, share) then read the setting again.
 */
public class NorratiaVoiceOverlayService extends Service {
    public interface NorratiaVoiceOverlayServiceListener {
        void onVoiceOverlayStateChanged();
    }

    private static final List<NorratiaVoiceOverlayServiceListener> listeners =
            new ArrayList<NorratiaVoiceOverlayServiceListener>();

    public static synchronized void addListener(NorratiaVoiceOverlayServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(NorratiaVoiceOverlayServiceListener listener) {
        listeners.remove(listener);
    }

    public static void notifyListeners() {
        List<NorratiaVoiceOverlayServiceListener> copy;
        // The copy is taken under the same lock as add and remove, and the callbacks run outside
        // it. A listener that removes itself during its callback therefore cannot break the loop.
        synchronized (NorratiaVoiceOverlayService.class) {
            copy = new ArrayList<NorratiaVoiceOverlayServiceListener>(listeners);
        }
        for (NorratiaVoiceOverlayServiceListener listener : copy) {
            listener.onVoiceOverlayStateChanged();
        }
        UiEventDispatcher.dispatchVoiceStateChanged();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        notifyListeners();
        // Stopping by this startId leaves the service running if a later start has already
        // arrived. START_NOT_STICKY keeps the system from recreating it after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
