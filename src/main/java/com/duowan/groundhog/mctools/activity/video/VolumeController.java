/*
 * Mutes and unmutes the music stream through AudioManager: on API 23 and later it uses
 * adjustStreamVolume with the mute or unmute direction, and below that the older setStreamMute.
 * Both methods do nothing for a null context.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class VolumeController {

    public static void mute(Context context) {
        if (context == null)
            return;
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            // A flags value of 0 means no volume panel is shown and no sound is played.
            audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } else {
            audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    public static void unmute(Context context) {
        if (context == null)
            return;
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            audioMgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }
}
