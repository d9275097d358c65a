/*
 * Runs the share screen for a recorded video. onCreateView restores the video from saved state or
 * fetches it, builds one toggle icon per configured share target (each target's on/off state is
 * kept in shared preferences under "shareOn" plus the target name), and shows either a waiting
 * state or the playable thumbnail. Pressing share runs SubmitClickListener, which locks the form,
 * turns each switched-on target into a ShareModel and starts a service with the built intent.
 * Upload and share callbacks are matched to the shown video by its local capture id. shareTo hands
 * each source's model to its target, holding LINE back until onLineResult when email is also
 * chosen.
 */
package com.norratia.android.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.media.lib.ui.BaseFragment;
import app.media.util.MediaUtils;

import com.google.gson.Gson;
import com.norratia.android.AuthListener;
import com.norratia.android.Norratia;
import com.norratia.android.NorratiaConfig;
import com.norratia.android.NorratiaListeners;
import com.norratia.android.UiEventDispatcher;
import com.norratia.android.VideoStatusListener;
import com.norratia.android.core.VideoStatusNotifier;
import com.norratia.android.core.VoiceTrack;
import com.norratia.android.media.FontLoader;
import com.norratia.android.server.model.intents.ReplayVideoPlayerIntentModel;
import com.norratia.android.server.model.sdk.ShareModel;
import com.norratia.android.server.service.intents.ShareIntentBuilder;
import com.norratia.android.share.EmailShareTarget;
import com.norratia.android.share.FacebookShareTarget;
import com.norratia.android.share.KakaoTalkShareTarget;
import com.norratia.android.share.LineShareTarget;
import com.norratia.android.share.NicoNicoShareTarget;
import com.norratia.android.share.ShareTarget;
import com.norratia.android.share.ShareTargets;
import com.norratia.android.share.TwitterShare;
import com.norratia.android.share.YouTubeShare;
import com.norratia.android.ui.ReplayActivity;
import com.norratia.android.ui.dialog.NoConnectionDialog;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.adapter.ShadeOnTouchListener;
import com.norratia.android.ui.input.TitleInputFilter;
import com.norratia.android.ui.views.RoundedImageView;
import com.norratia.auth.oauth.model.AuthSession;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Receives auth, UI-event and video-status callbacks for itself; the listeners registered in
 * onCreateView and on submit are removed in onDestroy.
 */
public final class ShareFragment extends BaseFragment implements AuthListener, UiEventDispatcher.Listener, VideoStatusListener {

    /**
     * Package-private views so the nested listeners can reach them through a fragment reference.
     */
    RoundedImageView thumbnail;
    Button shareButton;
    EditText titleField;
    EditText descriptionField;
    View titleDivider;
    ToggleButton voiceOverlayToggle;

    /**
     * Parallel arrays: shareTargets[i] is drawn by shareTargetViews[i], and that index i is what
     * setShareEnabled, toggleShare and ShareTargetClickListener pass around.
     */
    ShareTarget shareTargets[];
    ImageView shareTargetViews[];

    /**
     * Assigned by showVideo or by state restore; the upload callbacks compare its localId with the
     * incoming capture id to ignore events for other videos.
     */
    VoiceTrack video; // video currently set up for sharing

    private View rootView;
    private ImageView thumbnailPlayOverlay;
    private TextView voiceOverlayStatus;

    /**
     * Ends at 3 after a full onCreateView (state read, listeners added, targets built); the catch
     * block logs the value reached.
     */
    private int progressStep; // a debugging aid – update cumulatively in onCreateView so we know where things are getting stuck (if they do)

    /**
     * Filled in onCreateView from each target's source; if two targets share a source, the later
     * one replaces the earlier, and shareTo dispatches only to sources found here.
     */
    private HashMap<ShareModel.Source, ShareTarget> targetsBySource = new HashMap<ShareModel.Source, ShareTarget>();

    // Video to share
    private VoiceTrack videoToShare = null;

    /**
     * The three voice flags are read from config or the video at creation time, saved and restored
     * with the instance state, and drive what updateVoiceOverlay shows.
     */
    private boolean voDevEnabled = false;
    private boolean voPlayerEnabled = false;
    private boolean voTrackExists = false;

    /**
     * Set by shareTo when a batch holds both LINE and EMAIL; the pending fields keep the LINE
     * share until onLineResult sends it and clears them.
     */
    private boolean lineAndEmail = false;
    private String pendingLineId = null;
    private String pendingLineDescription = null;
    private ShareModel pendingLineModel = null;

    /**
     * Opens ReplayActivity for the shown video, passing its URIs as a JSON model.
     */
    final class ReplayClickListener implements View.OnClickListener {

        private ShareFragment owner;
        private Activity activity;

        /**
         * The Activity is kept so the replay is started for a result from that Activity rather
         * than from the fragment.
         */
        ReplayClickListener(Activity a) {
            owner = ShareFragment.this;
            this.activity = a;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ReplayActivity.class);
            ReplayVideoPlayerIntentModel model = new ReplayVideoPlayerIntentModel();
            model.video_uri = owner.video.getVideoUri();
            // The voice URI is added only when the video has a voice track, the player setting
            // allows voice overlay and the toggle is checked; SubmitClickListener applies the same
            // three-way test.
            if (owner.video.hasVoiceTrack() && NorratiaConfig.isVoiceOverlayPlayerEnabled() && owner.voiceOverlayToggle.isChecked()) {
                model.voice_uri = owner.video.getVoiceUri();
            }
            // The model is serialized with Gson and sent as the "serialized" extra, so the replay
            // screen has to parse the same field names.
            intent.putExtra("serialized", new Gson().toJson(model));
            activity.startActivityForResult(intent, 0);
        }

    }

    /**
     * Builds the share request for the video passed in and starts the upload/share service. In the
     * only construction shown, both owner and fragment are this fragment.
     */
    final class SubmitClickListener implements View.OnClickListener {

        private ShareFragment owner;
        private ShareFragment fragment;
        private VoiceTrack video;

        SubmitClickListener(ShareFragment f, VoiceTrack v) {
            this.owner = ShareFragment.this;
            this.fragment = f;
            this.video = v;
        }

        @Override
        public void onClick(View v) {
            // When offline, a dialog is shown and the form is left unlocked, so the user can press
            // share again.
            boolean netAvailable = MediaUtils.isNetworkConnected();
            if (!netAvailable) {
                new NoConnectionDialog().show(owner.getActivity().getFragmentManager(), null);
                return;
            }

            //disable all UI elements
            fragment.titleField.setFocusable(false);
            // Fields, button and target icons stay locked until uploaderDone turns them back on.
            fragment.titleField.setFocusableInTouchMode(false);
            fragment.titleField.setEnabled(false);
            fragment.descriptionField.setFocusable(false);
            fragment.descriptionField.setFocusableInTouchMode(false);
            fragment.descriptionField.setEnabled(false);
            fragment.shareButton.setText(MediaUtils
                    .getResourceId("string", "norratiaUploading"));
            fragment.shareButton.setEnabled(false);
            // The loop bound comes from owner but the array indexed is fragment's; both refer to
            // the same fragment here.
            for (int i = 0; i < owner.shareTargetViews.length; i++) {
                fragment.shareTargetViews[i].setEnabled(false);
            }

            // Read data from EditText components
            String title = fragment.titleField.getEditableText().toString();
            // An empty title becomes null so that each target's default title can apply below.
            if (title != null && title.length() == 0) {
                title = null;
            }
            String description = fragment.descriptionField.getEditableText().toString();
            // An empty description becomes null before the general default replaces it.
            if (description != null && description.length() == 0) {
                description = null;
            }

            // The general default is applied first, so the per-target description defaults below
            // take effect only if this default is itself null.
            if (description == null) {
                description = NorratiaConfig.getDefaultDescription();
            }

            // Construct share intent
            ShareIntentBuilder shareIntentModel = new ShareIntentBuilder();

            // Grab SharedPreferences and copy data from toggle settings
            SharedPreferences settings = Norratia.getSharedPreferences();
            // Each non-null target whose stored toggle is on yields one ShareModel. For example,
            // if only "shareOn" plus the Twitter target name is true, the builder receives a
            // single TWITTER model.
            for (int i = 0; i < owner.shareTargets.length; i++) {
                if (owner.shareTargets[i] == null) {
                    continue;
                }
                // This is the same key that setShareEnabled writes, so the icons and this loop
                // read the same state.
                if (settings.getBoolean("shareOn" +
                        owner.shareTargets[i].getName(), false)) {
                    ShareModel model = new ShareModel();
                    if (owner.shareTargets[i] instanceof EmailShareTarget) {
                        model.source = ShareModel.Source.EMAIL;
                        model.title = (title != null) ? title : NorratiaConfig.getDefaultEmailTitle();
                        model.description = (description != null) ? description : NorratiaConfig.getDefaultEmailDescription();
                    } else if (owner.shareTargets[i] instanceof FacebookShareTarget) {
                        model.source = ShareModel.Source.FACEBOOK;
                        model.title = (title != null) ? title : NorratiaConfig.getDefaultTitle();
                        model.description = (description != null) ? description : NorratiaConfig.getDefaultFacebookDescription();
                        // An access token is attached only when a valid session exists; without
                        // one the model is sent with no token.
                        AuthSession session = FacebookShareTarget.getValidFacebookToken();
                        if (session != null) {
                            model.access_token = session.getAccessToken();
                        }
                    } else if (owner.shareTargets[i] instanceof LineShareTarget) {
                        model.source = ShareModel.Source.LINE;
                        // LINE gets a title only; its description arrives later through shareTo's
                        // description argument.
                        model.title = (title == null) ? NorratiaConfig.getDefaultTitle() : title;
                    } else if (owner.shareTargets[i] instanceof NicoNicoShareTarget) {
                        model.source = ShareModel.Source.NICO_NICO;
                        // The game name is put in brackets in front of the title. With a game name
                        // "Foo" and no title typed, the result is "[Foo] " followed by the default
                        // title.
                        model.title = "[" + NorratiaConfig.getGameName() + "] " +
                                ((title != null) ? title : NorratiaConfig.getDefaultTitle());
                        model.description = (description != null) ? description : NorratiaConfig.getDefaultNicoNicoDescription();
                        // Both access and refresh tokens are copied when a session is present.
                        final AuthSession session = NicoNicoShareTarget.getValidNicoNicoToken();
                        if (session != null) {
                            model.access_token = session.getAccessToken();
                            model.refresh_token = session.getRefreshToken();
                        }
                    } else if (owner.shareTargets[i] instanceof TwitterShare) {
                        model.source = ShareModel.Source.TWITTER;
                        model.title = (title != null) ? title : NorratiaConfig.getDefaultTwitterTitle();
                        model.description = (description != null) ? description : NorratiaConfig.getDefaultTwitterDescription();
                    } else if (owner.shareTargets[i] instanceof YouTubeShare) {
                        model.source = ShareModel.Source.YOUTUBE;
                        model.title = "[" + NorratiaConfig.getGameName() + "] " +
                                ((title != null) ? title : NorratiaConfig.getDefaultTitle());
                        model.description = (description != null) ? description : NorratiaConfig.getDefaultYouTubeDescription();
                        // The YouTube session is loaded from storage and supplies both access and
                        // refresh tokens when present.
                        AuthSession session = YouTubeShare.loadToken();
                        if (session != null) {
                            model.access_token = session.getAccessToken();
                            model.refresh_token = session.getRefreshToken();
                        }
                    } else if (owner.shareTargets[i] instanceof KakaoTalkShareTarget) {
                        model.source = ShareModel.Source.KAKAOTALK;
                        // KakaoTalk also treats an empty string as no title, although the empty
                        // case was already turned into null above.
                        model.title = (title == null || title.isEmpty()) ?
                                NorratiaConfig.getDefaultKakaoTalkTitle() : title;
                    }
                    // A target that matches none of the types above keeps a null source and is
                    // left out of the request.
                    if (model.source != null)
                        shareIntentModel.addShareModel(model);
                }
            }
            // The request-wide title may be null here, while the description already holds the
            // default.
            shareIntentModel.setTitle(title);
            shareIntentModel.setDescription(description);

            //set the video directory
            shareIntentModel.setDirectoryPath(video.directoryPath);

            //set the local video id
            shareIntentModel.setLocalId(video.localId);

            //set the voice overlay
            boolean vo = false;
            // Voice overlay is requested only under the same three conditions that the replay
            // listener checks.
            if (video.hasVoiceTrack() && NorratiaConfig.isVoiceOverlayPlayerEnabled() &&
                    owner.voiceOverlayToggle.isChecked()) {
                vo = true;
            }
            shareIntentModel.setVoiceOverlay(vo);

            // Copy relevant data from existing VideoMetadata
            shareIntentModel.setMetadata(video.metadata);
            // The server id is copied so that an already uploaded video can be shared without
            // uploading it again.
            shareIntentModel.setServerId(video.serverId);
            shareIntentModel.setExtraInfo(video.extraInfo);
            shareIntentModel.setExtraFlag(video.extraFlag);

            // Check if uploading was finished already & act accordingly
            if (!video.uploaded || video.serverId == null) {
                // When the video is not yet uploaded or has no server id, a loading overlay is
                // placed over "mainlayout" until uploaderDone hides it; otherwise the builder is
                // told to share immediately.
                WebPageHelper.showLoading((ViewGroup)owner.getActivity()
                        .findViewById(MediaUtils.getResourceId("id", "mainlayout")));
            } else {
                // Already uploaded: share immediately
                shareIntentModel.shareNow();
            }

            // Subscribe to video uploading events
            NorratiaListeners.addListener(owner);

            // The intent is built only after every setter above, so it carries the whole request;
            // the listener was added first so that upload events for this video are not missed.
            Intent intent = shareIntentModel.buildIntent();
            fragment.getActivity().startService(intent);
        }

    }


    /*
     * UI View setup
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole setup sits in one try block; any exception is logged with progressStep and the
        // method returns null instead of a view.
        try {
            // Create the root View for this fragment
            progressStep = 0;

            // Rebuilds both the pending video and the displayed video from the keys that onSaveInstanceState()
            // writes. Missing strings fall back to "" and missing metadata falls back to "[]".
            if (savedInstanceState != null) {
                videoToShare = new VoiceTrack(
                        savedInstanceState.getString("video_share_local_id", ""),
                        savedInstanceState.getString("video_share_directory_path", "")
                );
                videoToShare.ready = savedInstanceState.getBoolean("video_share_ready", false);
                videoToShare.uploaded = savedInstanceState
                        .getBoolean("video_share_successfully_uploaded", false);
                videoToShare.title = savedInstanceState.getString("video_share_title", null);
                // One Gson type token is used to parse both metadata lists.
                Type videoMetadataType = new NorratiaMetadataListTypeToken().getType();
                videoToShare.metadata = new Gson().fromJson(savedInstanceState
                        .getString("video_share_metadata", "[]"), videoMetadataType);
                videoToShare.duration = savedInstanceState.getDouble("video_share_duration", 0.0);
                videoToShare.serverId = savedInstanceState
                        .getString("video_share_server_id", null);

                video  = new VoiceTrack(
                        savedInstanceState.getString("video_local_id", ""),
                        savedInstanceState.getString("video_directory_path", "")
                );
                video.ready = savedInstanceState.getBoolean("video_ready", false);
                video.uploaded = savedInstanceState.getBoolean("video_successfully_uploaded", false);
                video.title = savedInstanceState.getString("video_title", null);
                video.metadata = new Gson().fromJson(savedInstanceState
                        .getString("video_metadata", "[]"), videoMetadataType);
                video.duration = savedInstanceState.getDouble("video_duration", 0.0);
                video.serverId = savedInstanceState.getString("video_server_id", null);

                // Missing flags read as false, which hides or disables the voice overlay controls.
                voDevEnabled = savedInstanceState.getBoolean("vo_dev_enabled");
                voPlayerEnabled = savedInstanceState.getBoolean("vo_player_enabled");
                voTrackExists = savedInstanceState.getBoolean("vo_track_exists");
                lineAndEmail = savedInstanceState.getBoolean("line_and_email");
                // A restored state that reports a voice track reloads the native library; if
                // loading fails the track is treated as absent.
                if (voTrackExists) {
                    try {
                        System.loadLibrary("kamcordcore");
                    } catch (Throwable e) {
                        Norratia.NorratiaLog.warn("Couldn't load libkamcordcore! Disabling voice track.");
                        e.printStackTrace();
                        voTrackExists = false;
                    }
                }
            } else {
                // On a fresh start the video comes from Norratia, and voTrackExists is false when
                // there is no video.
                videoToShare = Norratia.getVideoToShare();
                voDevEnabled = NorratiaConfig.isVoiceOverlayDeveloperEnabled();
                voPlayerEnabled = NorratiaConfig.isVoiceOverlayPlayerEnabled();
                voTrackExists = videoToShare != null && videoToShare.hasVoiceTrack();
            }

            progressStep++;

            // The fragment registers for UI, video-status and auth events here; onDestroy removes
            // all of them.
            UiEventDispatcher.addListener(this);
            VideoStatusNotifier.addListener(this);
            Norratia.getAuthCenter().addAuthListener(this);

            progressStep++;

            // Layouts and ids are looked up by name at runtime through MediaUtils.getResourceId,
            // so renaming a resource breaks lookups without any compile error.
            rootView = inflater.inflate(MediaUtils
                            .getResourceId("layout", "z_norratia_fragment_share"), container,
                    false);

            // Initialize the internal variables for components inside the layout
            thumbnail = (RoundedImageView) rootView.findViewById(MediaUtils
                    .getResourceId("id", "thumbnailButton"));
            thumbnailPlayOverlay = (ImageView) rootView.findViewById(MediaUtils
                    .getResourceId("id", "thumbnailPlayOverlay"));
            shareButton = (Button) rootView.findViewById(MediaUtils
                    .getResourceId("id", "share"));
            shareButton.setTypeface(FontLoader
                    .loadTypeface(FontLoader.FontStyle.SEMIBOLD));
            titleField = (EditText) rootView.findViewById(MediaUtils
                    .getResourceId("id", "title"));
            descriptionField = (EditText) rootView
                    .findViewById(MediaUtils.getResourceId("id",
                                    "description"));
            titleDivider = rootView.findViewById(MediaUtils
                    .getResourceId("id", "titleDescriptionDivider"));

            // For the one app id compared here, the description field and its divider are hidden;
            // submit then always sends the default description because the field stays empty.
            if (NorratiaConfig.getAppId() == 382815495L) {
                descriptionField.setVisibility(View.GONE);
                titleDivider.setVisibility(View.GONE);
            }

            titleField.setOnFocusChangeListener(new ShareTitleFocusListener());
            titleField.addTextChangedListener(new ShareTitleWatcher(this));
            // setFilters replaces any filters set in the layout with TitleInputFilter alone.
            InputFilter[] titleFilters = new InputFilter[1];
            titleFilters[0] = new TitleInputFilter();
            titleField.setFilters(titleFilters);

            descriptionField.setOnFocusChangeListener(new ShareDescriptionFocusListener());
            descriptionField.addTextChangedListener(new ShareDescriptionWatcher());

            voiceOverlayStatus = (TextView) rootView.findViewById(MediaUtils
                    .getResourceId("id", "voiceOverlayStatus"));
            voiceOverlayToggle = (ToggleButton) rootView.findViewById(MediaUtils
                    .getResourceId("id", "voiceOverlayToggle"));
            // This runs before the checked-change listener is attached, so the setChecked call
            // inside it does not fire ShareVoiceOverlayToggleListener.
            updateVoiceOverlay();
            voiceOverlayToggle.setOnCheckedChangeListener(new ShareVoiceOverlayToggleListener(this));

            FrameLayout touchInterceptor = (FrameLayout) rootView
                    .findViewById(MediaUtils.getResourceId("id", "touchInterceptor"));
            touchInterceptor.setOnTouchListener(new ShareTouchInterceptorListener(this));

            // Set up the target models
            int[] targetIds = NorratiaConfig.getShareTargetIds();
            // The array is sized from the configured ids, and each slot is resolved with
            // ShareTargets.getTargetById.
            shareTargets = new ShareTarget[targetIds.length];
            for (int i = 0; i < shareTargets.length; i++) {
                shareTargets[i] = ShareTargets.getTargetById(targetIds[i]);
                targetsBySource.put(shareTargets[i].getSource(), shareTargets[i]);
            }

            // Set up and add the share targets UI
            shareTargetViews = new ImageView[targetIds.length];
            GridLayout shareTargetsContainer = (GridLayout) rootView
                    .findViewById(MediaUtils.getResourceId("id", "shareTargetsContainer"));
            // ncols is used for margins; with no column count set, getColumnCount can be 0, and
            // that case is handled below.
            int ncols = shareTargetsContainer.getColumnCount();
            int nrows = shareTargetsContainer.getRowCount();
            for (int i = 0; i < shareTargetViews.length; i++) {
                shareTargetViews[i] = new ImageView(getActivity());
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = MediaUtils
                        .getDimenResource("norratiaShareTargetButtonSize");
                lp.height = MediaUtils
                        .getDimenResource("norratiaShareTargetButtonSize");
                // A right margin is added unless the cell ends a row or is the last icon. With 3
                // columns and 5 icons, icons 0, 1 and 3 get it, while 2 and 4 do not.
                if ((ncols == 0 || ((i+1) % ncols) != 0) &&
                        i < shareTargetViews.length - 1) {
                    lp.rightMargin = MediaUtils
                            .getDimenResource("norratiaShareTargetButtonSpacing");
                }
                // Every icon gets a bottom margin, including the last row.
                lp.bottomMargin = MediaUtils
                        .getDimenResource("norratiaShareTargetButtonSpacing");
                shareTargetViews[i].setLayoutParams(lp);
                shareTargetViews[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
                shareTargetViews[i].setOnTouchListener(new ShadeOnTouchListener());
                shareTargetsContainer.addView(shareTargetViews[i]);
            }

            // Set up onClick behaviors for toggles
            refreshShareStates();
            for (int i = 0; i < shareTargetViews.length; i++) {
                // Each listener gets its index so it can toggle the matching shareTargets entry.
                shareTargetViews[i].setOnClickListener(new ShareTargetClickListener(this, i));
            }

            progressStep++;

            /*
             *  Manage the layout transition between configured-for-wait and configured-for-share
             */
            if (!videoToShare.ready) {
                // A video that is not ready shows the placeholder thumbnail and a disabled
                // "working" button; localVideoReady later calls showVideo to switch the layout.
                thumbnail.setVisibility(View.VISIBLE);
                thumbnailPlayOverlay.setVisibility(View.GONE);
                shareButton.setText(MediaUtils
                        .getResourceId("string", "norratiaWorking"));
                shareButton.setEnabled(false);
            } else {
                showVideo(videoToShare);
            }

            return rootView;
        } catch (Exception e) {
            Norratia.NorratiaLog.error("ShareFragment", "There was an error in onCreateView, " +
                    "progress = " + progressStep);
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final void onLineResult(int resultCode) {
        // Only the one result code compared here is handled; any other code does nothing.
        if (resultCode == 12345) {
            // The held-back LINE share is sent only if it belongs to the video still shown; the
            // pending fields are then cleared so it cannot be sent twice.
            if (lineAndEmail && video.localId != null && video.localId.equals(pendingLineId)) {
                targetsBySource.get(ShareModel.Source.LINE).share(this, pendingLineDescription,
                        pendingLineModel);
                lineAndEmail = false;
                pendingLineId = null;
                pendingLineDescription = null;
                pendingLineModel = null;
            }
            // The keyboard is hidden on this result code even when no LINE share was pending.
            MediaUtils.hideKeyboard(getActivity(), getView());
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Writes each stored toggle back through setShareEnabled, which repaints the icon; a missing
     * key counts as off. Any failure is logged and swallowed.
     */
    private void refreshShareStates() {
        try {
            SharedPreferences settings = Norratia.getSharedPreferences();
            for (int i = 0; i < shareTargets.length; i++) {
                if (shareTargets[i] == null) {
                    continue;
                }
                setShareEnabled(i, settings.getBoolean("shareOn" +
                        shareTargets[i].getName(), false));
            }
        } catch (Throwable e) {
            Norratia.NorratiaLog.error("Something went wrong in onResume()!");
            e.printStackTrace();
        }
    }

    /**
     * Sets up the voice overlay controls in one of three ways. When the developer setting is off,
     * both controls are hidden. When a track exists, the toggle mirrors the player setting. With
     * no track, a status line is shown, and it acts as a clickable enable link only while the
     * player setting is off.
     */
    private void updateVoiceOverlay() {
        // The old click listener is cleared first so that the enable link works only in the state
        // that sets it again.
        voiceOverlayStatus.setOnClickListener(null);

        voiceOverlayStatus.setText(MediaUtils.getResourceId("string", "norratiaVoiceOverlay"));

        if (voDevEnabled) {
            if (voTrackExists) {
                voiceOverlayToggle.setChecked(voPlayerEnabled);
            } else {
                if (!voPlayerEnabled) {
                    voiceOverlayStatus.setText(MediaUtils
                            .getResourceId("string", "norratiaEnableVoiceOverlay"));
                    voiceOverlayStatus.setOnClickListener(new ShareVoiceOverlayEnableListener(this));
                    voiceOverlayStatus.setOnTouchListener(new ShadeOnTouchListener());
                } else {
                    voiceOverlayStatus.setText(MediaUtils
                            .getResourceId("string", "norratiaVoiceOverlayEnabledExclamation"));
                }
                voiceOverlayToggle.setVisibility(View.GONE);
            }
        } else {
            rootView.findViewById(MediaUtils.getResourceId("id", "voiceOverlayStatus"))
                    .setVisibility(View.GONE);
            voiceOverlayToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the UI thread, persists the flag with apply(), and swaps the icon's background and
     * image to match; a null target is skipped.
     */
    private void setShareEnabled(final int index, final boolean enabled) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (shareTargets[index] == null) {
                    return;
                }
                Norratia.getSharedPreferences().edit()
                        .putBoolean("shareOn" + shareTargets[index].getName(), enabled).apply();
                if (enabled) {
                    shareTargetViews[index].setBackgroundResource(MediaUtils.getResourceId("drawable", "norratia_card_background_green"));
                } else {
                    shareTargetViews[index].setBackgroundResource(MediaUtils.getResourceId("drawable", "norratia_card_background"));
                }
                shareTargetViews[index].setImageResource(shareTargets[index].getIconResId(enabled));
            }
        });
    }

    // Flips the stored share toggle at index; returns true when it got switched on
    boolean toggleShare(int index) {
        if (shareTargets[index] != null) {
            // The current stored value is read, and the opposite is written. For example, stored
            // false leads to setShareEnabled(index, true) and a return of true; a null target
            // returns false without any change.
            boolean enabled = Norratia.getSharedPreferences()
                    .getBoolean("shareOn" + shareTargets[index].getName(), false);
            setShareEnabled(index, !enabled);
            if (!enabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized because the ready callback and onCreateView can both call it. It records the
     * video, loads the thumbnail on a new thread, and enables share with a submit listener bound
     * to this video.
     */
    final synchronized void showVideo(VoiceTrack video) {
        this.video = video;

        // The thumbnail is decoded off the UI thread by ShareThumbnailLoader.
        new Thread(new ShareThumbnailLoader(this, video)).start();
        thumbnail.setOnClickListener(new ReplayClickListener(getActivity()));

        final ShareFragment fragment = this;
        thumbnail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public final boolean onTouch(View v, MotionEvent e) {
                float x = e.getX();
                float y = e.getY();
                // A touch outside the view's bounds restores full alpha; every path returns false,
                // so the click listener still receives the tap.
                if (x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()) {
                    // touch is outside the thumbnail
                    fragment.thumbnail.setImageAlpha(255);
                    return false;
                }
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While the thumbnail is pressed it is dimmed to half opacity (128 of
                        // 255).
                        fragment.thumbnail.setImageAlpha(128);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        fragment.thumbnail.setImageAlpha(255);
                        break;
                    default:
                        return false;
                }
                return false;
            }
        });
        // A new submit listener is created on each call, so share always uses the most recently
        // shown video.
        shareButton.setOnClickListener(new SubmitClickListener(this, video));
        shareButton.setOnTouchListener(new ShadeOnTouchListener());
        shareButton.setText(MediaUtils.getResourceId("string", "norratiaShareButton"));
        shareButton.setEnabled(true);
        thumbnail.setVisibility(View.VISIBLE);
        thumbnailPlayOverlay.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the local video fails: hides the thumbnail and text fields and leaves a disabled
     * "no video" button.
     */
    final void showUnavailable() {
        thumbnail.setVisibility(View.INVISIBLE);
        thumbnailPlayOverlay.setVisibility(View.GONE);
        titleField.setVisibility(View.INVISIBLE);
        descriptionField.setVisibility(View.INVISIBLE);
        shareButton.setText(MediaUtils
                .getResourceId("string", "norratiaNoVideoAvailable"));
        shareButton.setEnabled(false);
    }

    /*
     * UiEventDispatcher.Listener callback
     */
    @Override
    public final void onVoiceStateChanged() {
        // Only the player flag is re-read; the developer flag and the track flag keep their
        // creation-time values.
        voPlayerEnabled = NorratiaConfig.isVoiceOverlayPlayerEnabled();
        updateVoiceOverlay();
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys must match the ones onCreateView reads. A null video writes no keys, and
        // restore then builds it from "" ids and "[]" metadata.
        if (videoToShare != null) {
            savedInstanceState.putString("video_share_local_id", videoToShare.localId);
            savedInstanceState.putString("video_share_directory_path", videoToShare.directoryPath);
            savedInstanceState.putBoolean("video_share_ready", videoToShare.ready);
            savedInstanceState
                    .putBoolean("video_share_successfully_uploaded", videoToShare.uploaded);
            savedInstanceState.putString("video_share_title", videoToShare.title);
            // Metadata is stored as Gson JSON and parsed back with the same type token.
            savedInstanceState.putString("video_share_metadata",
                    new Gson().toJson(videoToShare.metadata));
            savedInstanceState.putDouble("video_share_duration", videoToShare.duration);
            savedInstanceState.putString("video_share_server_id", videoToShare.serverId);
        }
        if (video != null) {
            savedInstanceState.putString("video_local_id", video.localId);
            savedInstanceState.putString("video_directory_path", video.directoryPath);
            savedInstanceState.putBoolean("video_ready", video.ready);
            savedInstanceState
                    .putBoolean("video_successfully_uploaded", video.uploaded);
            savedInstanceState.putString("video_title", video.title);
            savedInstanceState.putString("video_metadata",
                    new Gson().toJson(video.metadata));
            savedInstanceState.putDouble("video_duration", video.duration);
            savedInstanceState.putString("video_server_id", video.serverId);
        }
        savedInstanceState.putBoolean("vo_dev_enabled", voDevEnabled);
        savedInstanceState.putBoolean("vo_player_enabled", voPlayerEnabled);
        savedInstanceState.putBoolean("vo_track_exists", voTrackExists);
        savedInstanceState.putBoolean("line_and_email", lineAndEmail);
        super.onSaveInstanceState(savedInstanceState);
    }

    /*
     * VideoStatusListener callbacks
     */

    @Override
    public final void localVideoFailed(final VoiceTrack video) {
        // The callback switches to the UI thread before it touches any views.
        final ShareFragment fragment = this;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                fragment.showUnavailable();
            }
        });
    }

    @Override
    public final void localVideoReady(final VoiceTrack video) {
        final ShareFragment fragment = this;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                fragment.showVideo(video);
            }
        });
    }

    @Override
    public final void onAuthChange(final String s, final boolean active) {
        // Only deactivation is handled: the first target whose name equals s is switched off and
        // persisted. Activation leaves the toggles unchanged, and errors are logged.
        final ShareFragment fragment = this;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    if (!active) {
                        int index = -1;
                        for (int i = 0; i < fragment.shareTargets.length; i++) {
                            if (fragment.shareTargets[i] != null &&
                                    fragment.shareTargets[i].getName().equals(s)) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            setShareEnabled(index, false);
                        }
                    }
                } catch (Throwable e) {
                    Norratia.NorratiaLog.error("Something went wrong during an authentication change!");
                }
            }
        });
    }

    @Override
    public final void onUsernameUpdate(String s) {
        // NOOP
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-reading preferences on resume picks up toggle changes made while the fragment was
        // paused.
        refreshShareStates();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /*
     * VideoStatusListener callbacks
     */
    @Override
    public final void receivedVideoId(String captureId, String videoId) {
        // The server id is recorded only when it belongs to the shown video, so a later submit can
        // share without uploading again.
        if (video.localId != null && video.localId.equals(captureId)) {
            video.serverId = videoId;
        }
    }

    /*
     * Unsubscribe from all event sources
     */
    @Override
    public final void onDestroy() {
        // Removes all four subscriptions, including the NorratiaListeners one that submit adds and
        // that uploaderDone may already have removed.
        super.onDestroy();
        NorratiaListeners.removeListener(this);
        UiEventDispatcher.removeListener(this);
        VideoStatusNotifier.removeListener(this);
        Norratia.getAuthCenter().removeAuthListener(this);
    }

    @Override
    public final void shareTo(List<ShareModel> targets, String captureId,
                              String description) {
        // Events for other capture ids are ignored.
        if (video.localId != null && video.localId.equals(captureId)) {
            // Models are grouped by source; when two share a source, the later one wins.
            HashMap<ShareModel.Source, ShareModel> modelsBySource =
                    new HashMap<ShareModel.Source, ShareModel>();
            for (ShareModel target: targets) {
                modelsBySource.put(target.source, target);
            }
            // LINE is held back only when both LINE and EMAIL were requested and both have targets
            // here. Example: a batch of LINE, EMAIL and TWITTER sends email and Twitter now and
            // stores LINE for onLineResult.
            if (modelsBySource.containsKey(ShareModel.Source.LINE) &&
                    modelsBySource.containsKey(ShareModel.Source.EMAIL) &&
                    targetsBySource.containsKey(ShareModel.Source.LINE) &&
                    targetsBySource.containsKey(ShareModel.Source.EMAIL)) {
                lineAndEmail = true;
                pendingLineId = captureId;
                pendingLineDescription = description;
                pendingLineModel = modelsBySource.get(ShareModel.Source.LINE);
            }
            // Each remaining source that has a target is shared now; sources with no target are
            // skipped.
            for (ShareModel.Source s: modelsBySource.keySet()) {
                if ((lineAndEmail && s == ShareModel.Source.LINE) ||
                        !targetsBySource.containsKey(s)) {
                    continue;
                }
                targetsBySource.get(s).share(this, description, modelsBySource.get(s));
            }
        }
    }

    /*
     * VideoStatusListener upload callbacks
     */
    @Override
    public final void uploadFinished(String s) {
        // NOOP
    }

    @Override
    public final void videoUploadFinished(String s) {
        // NOOP
    }

    @Override
    public final void voiceUploadFinished(String s) {
        // NOOP
    }

    @Override
    public final void uploadProgressed(String s, float v) {
        // NOOP
    }

    @Override
    public final void uploadStarted(String s, int i) {
        // NOOP
    }

    @Override
    public final void uploaderDone(String captureId, final boolean success) {
        // The upload result is recorded only for the shown video, and the UI is updated on the UI
        // thread.
        if (video.localId != null && video.localId.equals(captureId)) {
            video.uploaded = success;

            final ShareFragment fragment = this;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // The overlay is hidden and the form unlocked, undoing what submit locked.
                        WebPageHelper.hideLoading((ViewGroup)fragment.getActivity()
                                .findViewById(MediaUtils.getResourceId("id", "mainlayout")));
                        fragment.shareButton.setEnabled(true);
                        fragment.titleField.setEnabled(true);
                        fragment.titleField.setFocusable(true);
                        fragment.titleField.setFocusableInTouchMode(true);
                        fragment.descriptionField.setEnabled(true);
                        fragment.descriptionField.setFocusable(true);
                        fragment.descriptionField.setFocusableInTouchMode(true);
                        for (int i = 0; i < shareTargetViews.length; i++) {
                            fragment.shareTargetViews[i].setEnabled(true);
                        }

                        // Unsubscribes the listener that submit added, so the next submit adds it
                        // again.
                        NorratiaListeners.removeListener(fragment);

                        // Success restores the share label, and failure shows retry; in both cases
                        // the same submit listener handles the next press.
                        if (success) {
                            fragment.shareButton.setText(MediaUtils
                                    .getResourceId("string", "norratiaShareButton"));
                        } else {
                            fragment.shareButton.setText(MediaUtils
                                    .getResourceId("string", "norratiaRetry"));
                        }
                    } catch (Throwable e) {
                        Norratia.NorratiaLog.error("Something went wrong when finishing uploading!");
                    }
                }
            });
        }
    }

    @Override
    public final void voiceUploadStarted(String s) {
        // NOOP
    }

    @Override
    public final void videoUploadStarted(String captureId) {
        // For the shown video, the loading overlay is placed over "mainlayout" once the upload
        // starts; errors are logged and swallowed.
        if (video.localId != null && video.localId.equals(captureId)) {
            final ShareFragment fragment = this;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        WebPageHelper.showLoading((ViewGroup)fragment.getActivity()
                                .findViewById(MediaUtils.getResourceId("id", "mainlayout")));
                    } catch (Throwable e) {
                        Norratia.NorratiaLog.error("Something went wrong when starting uploading!");
                    }
                }
            });
        }
    }

}
