/*
 * Collects upload and share settings through setters and turns them into one explicit Intent in
 * buildIntent. The setters only store values, so they can be called in any order and any number of
 * times before building; the last value wins, except addShareModel, which appends. Strings never
 * set go in as null extras and flags never set as false. Building resets nothing, so a second
 * buildIntent gives an intent with the same values.
 */
package com.norratia.android.server.service.intents;

import android.content.Intent;

import com.google.gson.Gson;
import com.norratia.android.NorratiaConfig;
import com.norratia.android.NorratiaMetadata;
import com.norratia.android.server.model.sdk.ShareModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the intent that hands a recorded video to the SDK's upload service: where the video
 * is, what to send with it and where to share it once uploaded. The intent carries the action
 * ACTION_SHARE and the app's package; the values travel as extras ("share_models" and
 * "metadata" as JSON).
 */
public final class ShareIntentBuilder {
    public static final String ACTION_SHARE = "com.norratia.android.action.SHARE_VIDEO";

    /**
     * Final and created empty, so the share_models extra is always a JSON array, "[]" when nothing
     * was added.
     */
    private final List<ShareModel> shareModels = new ArrayList<ShareModel>();
    /**
     * May stay null; buildIntent then sends an empty array in its place.
     */
    private List<NorratiaMetadata> metadata;
    private String title;
    private String description;
    private String directoryPath;
    private String localId;
    private String serverId;
    private String extraInfo;
    private boolean extraFlag;
    private boolean voiceOverlay;
    private boolean shareNow;

    public void addShareModel(ShareModel model) {
        // Duplicates are kept; adding the same model twice puts it in the array twice.
        shareModels.add(model);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setVoiceOverlay(boolean voiceOverlay) {
        this.voiceOverlay = voiceOverlay;
    }

    public void setMetadata(List<NorratiaMetadata> metadata) {
        this.metadata = metadata;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    /**
     * The video is already uploaded: only the sharing is left to do.
     */
    public void shareNow() {
        // Sent as the share_now extra and stays true for every later buildIntent on this builder.
        this.shareNow = true;
    }

    public Intent buildIntent() {
        Intent intent = new Intent(ACTION_SHARE);
        // setPackage limits delivery to components of the app's own package, so another app that
        // registers the same action does not receive the intent.
        intent.setPackage(NorratiaConfig.getApplicationContext().getPackageName());
        // A Gson with default settings serializes both lists to JSON text.
        Gson gson = new Gson();
        intent.putExtra("share_models", gson.toJson(shareModels));
        // A null metadata list is replaced by an empty one, so the extra reads "[]" rather than
        // "null".
        intent.putExtra("metadata", gson.toJson(metadata != null ? metadata : new ArrayList<NorratiaMetadata>()));
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("directory_path", directoryPath);
        intent.putExtra("local_id", localId);
        intent.putExtra("server_id", serverId);
        intent.putExtra("extra_info", extraInfo);
        intent.putExtra("extra_flag", extraFlag);
        intent.putExtra("voice_overlay", voiceOverlay);
        intent.putExtra("share_now", shareNow);
        return intent;
    }
}
