package com.duowan.groundhog.mctools.activity.mycontribute;

/**
 * 投稿/回帖文本处理。
 */
public class ContributeTextUtil {

    /**
     * Drops every line break (\r and \n); null stays null.
     */
    public static String removeLineBreaks(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\r", "").replace("\n", "");
    }
}
