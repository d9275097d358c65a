// Stand-in for the ChatLink share SDK (not served): SDK error.
package com.chatlink;

public class ChatLinkException extends Exception {
    public ChatLinkException(String message) {
        super(message);
    }
}
