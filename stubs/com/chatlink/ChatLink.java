// Stand-in for the ChatLink (KakaoLink-style) share SDK (not served): the chat app is never available,
// so sending fails with ChatLinkException and promptInstall opens nothing.
package com.chatlink;

import android.app.Activity;
import android.content.Context;

public class ChatLink {
    private static ChatLink instance;

    public static synchronized ChatLink getInstance(Context context) throws ChatLinkException {
        if (instance == null) {
            instance = new ChatLink();
        }
        return instance;
    }

    public static ChatLinkMessageBuilder createMessageBuilder() {
        return new ChatLinkMessageBuilder();
    }

    public static boolean isAvailable(Context context) {
        return false;
    }

    public void sendMessage(String message, Activity activity) throws ChatLinkException {
        throw new ChatLinkException("chat app not installed");
    }

    public void promptInstall(Activity activity) throws ChatLinkException {
    }
}
