package com.norratia.android.core;

import com.norratia.android.NorratiaMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One recorded gameplay session kept in its own directory: the recorded clips (clip0, clip1, ...),
 * the merged video and the optional merged voice track, plus what the share screen sends with it.
 */
public final class VoiceTrack {
    public String localId;
    public String directoryPath;
    public int clipCount = 0;
    public long lengthMicros = 0;
    public double duration = 0.0;
    public boolean ready = false;
    public boolean uploaded = false;
    public String title;
    public String serverId;
    public String extraInfo;
    public boolean extraFlag = false;
    public List<NorratiaMetadata> metadata = new ArrayList<NorratiaMetadata>();

    public VoiceTrack(String localId, String directoryPath) {
        this.localId = localId;
        this.directoryPath = directoryPath;
    }

    /**
     * The index is not checked against clipCount; any int produces a name, for example clip-1.
     */
    public String getClipPath(int index) {
        return directoryPath + "/clip" + index;
    }

    public String getMergedOutputPath() {
        return directoryPath + "/video.mp4";
    }

    public File getOutputFile() {
        return new File(getMergedOutputPath());
    }

    public String getMergedPath() {
        return directoryPath + "/voice.wav";
    }

    public String getVideoUri() {
        return "file://" + getMergedOutputPath();
    }

    public String getVoiceUri() {
        return "file://" + getMergedPath();
    }

    /**
     * A voice track exists once the voice clips were merged into voice.wav.
     */
    public boolean hasVoiceTrack() {
        // The file system is checked on each call, so the answer changes as soon as voice.wav is
        // written or deleted.
        return new File(getMergedPath()).exists();
    }
}
