package com.duowan.groundhog.mctools.activity.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selbezo.model.entity.community.MTopic;
import com.selbezo.util.StringUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicSpanHelper {

    /**
     * Returns null for a null topic or an empty title. For example, title "abc" gives "#abc#" with
     * one span covering offsets 0 to 5.
     */
    public static CharSequence buildTopicSpan(Context context, MTopic topic) {
        if (topic != null && !StringUtil.isEmpty(topic.title)) {
            TopicSpan topicSpan = new TopicSpan(context, topic.id);
            String title = "#" + topic.title + "#";
            SpannableString span = new SpannableString(title);
            span.setSpan(topicSpan, 0, title.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        } else {
            return null;
        }
    }

    /**
     * Puts a space before each topic and skips topics that yield no span. The LinkMovementMethod
     * is needed for taps to reach the ClickableSpans.
     */
    public static void appendTopics(Context context, TextView textView,
            List<MTopic> topics) {
        if (textView == null || topics == null || topics.size() == 0) {
            return;
        }
        for (MTopic mTopic : topics) {
            CharSequence topicSpan = buildTopicSpan(context, mTopic);
            if (topicSpan != null) {
                textView.append(" ");
                textView.append(topicSpan);
            }
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 将文本中的 &lt;a href="selbezo://800/id"&gt; 标签解析为可点击的话题，
     * flags[0] 为 true 时只保留标签文字
     */
    public static CharSequence parseTopicLinks(Context context, String text,
            boolean... flags) {
        if (!StringUtil.isEmpty(text)) {
            // The reluctant quantifiers make each match stop at the first closing "</a>", so two
            // anchors on one line are matched separately.
            Pattern pattern = Pattern.compile("<a [^>]*?>.*?</a>");
            Matcher matcher = pattern.matcher(text);
            SpannableStringBuilder sbs = new SpannableStringBuilder();
            int startPosition = 0;
            while (matcher.find()) {
                // Copies the plain text between the previous match and this one unchanged.
                sbs.append(text.substring(startPosition, matcher.start()));
                startPosition = matcher.end();
                String atag = matcher.group();
                String topicTitle = null;
                int articleGroupId = -1;
                // The first ">" ends the opening tag, and the first "</a>" ends the title, so the
                // title is the text between them.
                int sPos = atag.indexOf(">");
                int ePos = atag.indexOf("</a>");
                if (sPos > 0 && ePos > 0 && ePos > sPos) {
                    topicTitle = atag.substring(sPos + 1, ePos);
                    int sPos2 = atag.indexOf("href=\"selbezo://800/");
                    int ePos2 = atag.indexOf("\">");
                    if (sPos2 > 0 && ePos2 > 0 && ePos2 > sPos2) {
                        String blockIdString = atag.substring(
                                sPos2 + "href=\"selbezo://800/".length(), ePos2);
                        // A non-numeric id leaves articleGroupId at -1, so only the plain title is
                        // emitted.
                        try {
                            articleGroupId = Integer.valueOf(blockIdString
                                    .trim());
                        } catch (Exception e) {
                        }
                    }
                }
                if (topicTitle != null) {
                    // Passing true as the first flag keeps just the title text. With no flags, a
                    // valid id produces a clickable span.
                    if (articleGroupId >= 0
                            && (flags.length < 1 || !flags[0])) {
                        TopicSpan span = new TopicSpan(context, articleGroupId);
                        SpannableString spannableString = new SpannableString(
                                topicTitle);
                        spannableString.setSpan(span, 0, topicTitle.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sbs.append(spannableString);
                    } else {
                        sbs.append(topicTitle);
                    }
                }
            }
            // Appends the text after the last tag, or the whole string when nothing matched.
            sbs.append(text.substring(startPosition, text.length()));
            return sbs;
        } else {
            // Null or empty text is returned as given.
            return text;
        }
    }

    /**
     * 将话题span转换回 &lt;a href="selbezo://800/id"&gt; 标签
     */
    public static CharSequence spansToMarkup(CharSequence message) {
        // The spans are sorted by start and assumed non-overlapping; otherwise subSequence
        // would get a start past its end and throw. The spanned text is emitted verbatim, so a
        // "#abc#" span becomes <a ...>#abc#</a>.
        SpannableStringBuilder sbs = new SpannableStringBuilder();
        SpannableString str = new SpannableString(message);
        int length = str.length();
        TopicSpan[] spans = str.getSpans(0, length, TopicSpan.class);
        int startPosition = 0;
        if (spans != null && spans.length > 0) {
            sortBySpanStart(str, spans);
            for (TopicSpan topicSpan : spans) {
                int spanStart = str.getSpanStart(topicSpan);
                int spanEnd = str.getSpanEnd(topicSpan);
                sbs.append(message.subSequence(startPosition, spanStart));
                // The output has the form that parseTopicLinks reads, so the same range parses
                // back into a span with the same visible text.
                sbs.append(String.format(
                        "<a href=\"selbezo://800/%d\">%s</a>",
                        topicSpan.articleGroupId,
                        message.subSequence(spanStart, spanEnd)));
                startPosition = spanEnd;
            }
        }
        sbs.append(message.subSequence(startPosition, message.length()));
        return sbs;
    }

    /**
     * 替换指定range的内容为topic
     * 
     * @param start 开始位置
     * @param end 结束位置
     */
    public static CharSequence insertTopic(Context context,
            CharSequence message, int start, int end, MTopic topic) {
        // Returns null for a null message and otherwise works on a copy of it.
        CharSequence result = null;
        if (message != null) {
            SpannableStringBuilder sbs = new SpannableStringBuilder(message);
            CharSequence topicSpan = buildTopicSpan(context, topic);
            // A start outside the message appends the topic, an equal end inserts it at start, and
            // a larger end replaces that range. For example, "hello" with start 2 and end 9 has
            // its end clamped to 5, so "llo" is replaced. An end below start leaves the copy
            // unchanged.
            if (start < 0 || start >= message.length()) {
                sbs.append(topicSpan);
            } else if (end == start) {
                sbs.insert(start, topicSpan);
            } else if (end > start) {
                if (end > message.length()) {
                    end = message.length();
                }
                sbs.replace(start, end, topicSpan);
            }
            result = sbs;
        }
        return result;
    }
    
    /**
     * Swaps every existing topic span in the message for a fresh span built from the given topic
     * and copies the text between spans as it is.
     */
    public static CharSequence replaceTopicSpans(Context context,
            CharSequence message, MTopic topic) {
        SpannableStringBuilder sbs = new SpannableStringBuilder();
        SpannableString str = new SpannableString(message);
        int length = str.length();
        TopicSpan[] spans = str.getSpans(0, length, TopicSpan.class);
        int startPosition = 0;
        if (spans != null && spans.length > 0) {
            sortBySpanStart(str, spans);
            for (TopicSpan topicSpan : spans) {
                int spanStart = str.getSpanStart(topicSpan);
                int spanEnd = str.getSpanEnd(topicSpan);
                sbs.append(str.subSequence(startPosition, spanStart));
                sbs.append(buildTopicSpan(context, topic));
                startPosition = spanEnd;
            }
        }
        sbs.append(message.subSequence(startPosition, message.length()));
        return sbs;
    }

    /**
     * Widens the requested range to cover every span that getSpans returns for it, then drops the
     * widened range. For example, a span over 3 to 8 and a range of 5 to 6 remove all of 3 to 8,
     * so no partial topic is left.
     */
    public static CharSequence removeTopicSpans(CharSequence message,
            int startPosition, int endPosition) {
        SpannableStringBuilder sbs = new SpannableStringBuilder();
        SpannableString str = new SpannableString(message);
        TopicSpan[] spans = str.getSpans(startPosition, endPosition,
                TopicSpan.class);
        if (spans != null && spans.length > 0) {
            for (TopicSpan topicSpan : spans) {
                int spanStart = str.getSpanStart(topicSpan);
                int spanEnd = str.getSpanEnd(topicSpan);
                if (spanStart < startPosition) {
                    startPosition = spanStart;
                }
                if (spanEnd > endPosition) {
                    endPosition = spanEnd;
                }
            }
        }
        sbs.append(message.subSequence(0, startPosition));
        sbs.append(message.subSequence(endPosition, message.length()));
        return sbs;
    }

    /**
     * Subtracting starts cannot overflow, since both are offsets within the same text.
     */
    private static void sortBySpanStart(final Spannable str, TopicSpan[] spans) {
        Arrays.sort(spans, new Comparator<TopicSpan>() {
            @Override
            public int compare(TopicSpan a, TopicSpan b) {
                return str.getSpanStart(a) - str.getSpanStart(b);
            }
        });
    }

    /**
     * Counts only strict overlaps, so touching an edge does not count. For a span over 3 to 8, the
     * range 8 to 8 gives false, 5 to 5 gives true and 2 to 4 gives true. A null message or an end
     * below start gives false.
     */
    public static boolean hasTopicSpanInRange(CharSequence message,
            int startPosition, int endPosition) {
        boolean rst = false;
        if (message != null && endPosition >= startPosition) {
            SpannableString str = new SpannableString(message);
            TopicSpan[] spans = str.getSpans(startPosition, endPosition,
                    TopicSpan.class);
            int count = 0;
            if (spans != null && spans.length > 0) {
                for (TopicSpan topicSpan : spans) {
                    int spanStart = str.getSpanStart(topicSpan);
                    int spanEnd = str.getSpanEnd(topicSpan);
                    if (startPosition < spanEnd && endPosition > spanStart) {
                        count++;
                    }
                }
            }
            rst = count > 0;
        }
        return rst;
    }

    public static class TopicSpan extends ClickableSpan {

        private Context context;
        /**
         * Read directly by spansToMarkup when writing the href id.
         */
        private long articleGroupId;

        public TopicSpan(Context context, long articleGroupId) {
            this.context = context;
            this.articleGroupId = articleGroupId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws every topic in one fixed color without the default link underline.
            ds.setColor(Color.parseColor("#80C26A"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // A span built with a null context ignores taps.
            if (context != null) {
                Intent i = new Intent(context, MTopicDetailActivity.class);
                i.putExtra("articleGroupId",
                        articleGroupId);
                context.startActivity(i);
            }
        }
    }
}
