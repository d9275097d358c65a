/*
 * Shares a video to KakaoTalk through the ChatLink library: share() runs on the fragment's UI
 * thread and sends a message with a title and a web link to the video. isInstalled() asks ChatLink
 * whether the app is available, isActivityRequired() returns true, and onActivity() asks ChatLink
 * to prompt an install. Sharing is reported as disabled and there is no login state.
 */
package com.norratia.android.share;

import app.media.lib.ui.BaseFragment;

import android.app.Activity;
import android.content.Context;

import com.chatlink.ChatLink;
import com.chatlink.ChatLinkException;
import com.chatlink.ChatLinkMessageBuilder;
import com.norratia.android.NorratiaConfig;
import com.norratia.android.server.model.sdk.ShareModel;

public final class KakaoTalkShareTarget extends ShareTarget
{
    private static KakaoTalkShareTarget instance;
    
    private KakaoTalkShareTarget() {
    }
    
    static KakaoTalkShareTarget getInstance() {
        if (KakaoTalkShareTarget.instance == null) {
            KakaoTalkShareTarget.instance = new KakaoTalkShareTarget();
        }
        return KakaoTalkShareTarget.instance;
    }
    
    public final boolean isSharingEnabled() {
        return false;
    }
    
    public final String getName() {
        return "KakaoTalk";
    }
    
    public final ShareModel.Source getSource() {
        return ShareModel.Source.KAKAOTALK;
    }
    
    public final void share(final BaseFragment fragment, final String videoId, final ShareModel shareModel) {
        // fragment.getActivity() is called again inside the runnable, for the context and for
        // sending, when it actually runs on the UI thread.
        fragment.getActivity().runOnUiThread((Runnable)new Runnable() {
            @Override
            public final void run() {
                try {
                    String title;
                    // A null or empty title falls back to the configured KakaoTalk default title,
                    // and to an empty string if that is unset.
                    if ((title = shareModel.title) == null || title.isEmpty()) {
                        title = NorratiaConfig.getDefaultKakaoTalkTitle();
                        if (title == null) {
                            title = "";
                        }
                    }
                    final ChatLink link = ChatLink.getInstance(fragment.getActivity().getApplicationContext());
                    final ChatLinkMessageBuilder builder = ChatLink.createMessageBuilder();
                    builder.addText(title);
                    // The visible link text omits the scheme while the target carries it; both end
                    // with the video id.
                    builder.addWebLink("www.norratia.com/v/" + videoId, "https://www.norratia.com/v/" + videoId);
                    link.sendMessage(builder.build(), fragment.getActivity());
                }
                catch (ChatLinkException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    public final boolean isLoggedIn() {
        return false;
    }
    
    public final void logout() {
    }
    
    public final void prepare(final Context context) {
    }
    
    @Override
    public final boolean isInstalled(final Context context) {
        try {
            // A ChatLinkException from either call is printed and reported as not installed.
            ChatLink.getInstance(context);
            return ChatLink.isAvailable(context);
        }
        catch (ChatLinkException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    @Override
    public final void onActivity(final Activity activity) {
        try {
            // Uses the application context for the instance but the activity for the install
            // prompt; failures are only printed.
            ChatLink.getInstance(activity.getApplicationContext()).promptInstall(activity);
        }
        catch (ChatLinkException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public final boolean isActivityRequired() {
        return true;
    }
}
