// Stand-in for the ChatLink share SDK (not served): builds a message as plain text.
package com.chatlink;

public class ChatLinkMessageBuilder {
    private final StringBuilder text = new StringBuilder();

    public ChatLinkMessageBuilder addText(String s) {
        append(s);
        return this;
    }

    public ChatLinkMessageBuilder addWebLink(String label, String url) {
        append(label + " " + url);
        return this;
    }

    private void append(String s) {
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(s);
    }

    public String build() throws ChatLinkException {
        return text.toString();
    }
}
