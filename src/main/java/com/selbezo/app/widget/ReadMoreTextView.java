/*
 * Trims long text to a few lines that end in a tappable link. setText records the full text. Then
 * onLayout, once the laid-out text has more lines than allowed, replaces it with a cut copy that
 * ends in READ_MORE as a ClickableSpan. The trimmed and trimming flags keep that second setText
 * from re-recording the text or trimming it again.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

/**
 * TextView that shows at most maxLines lines (3 when none is set); longer text is cut and ends
 * with a "全文" link, whose tap calls the OnReadMoreClickListener; other taps go to the parent.
 */
public class ReadMoreTextView extends SpanStrTextView {

    private static final int DEFAULT_MAX_LINES = 3;
    private static final String READ_MORE = "…全文";

    private CharSequence fullText = "";
    private boolean trimmed;
    private boolean trimming;
    /**
     * The line limit used for trimming. The view's own max lines is lifted, so layout can count
     * every line.
     */
    private int lines = DEFAULT_MAX_LINES;
    private OnReadMoreClickListener listener;

    public ReadMoreTextView(Context context) {
        super(context);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a positive, finite maxLines from the XML replaces the default of 3.
        int max = getMaxLines();
        if (max > 0 && max < Integer.MAX_VALUE) {
            lines = max;
        }
        setMaxLines(Integer.MAX_VALUE);
    }

    public void setOnReadMoreClickListener(OnReadMoreClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // During the internal trimming setText, fullText and trimmed are left alone. Any other
        // call starts over with the new text.
        if (!trimming) {
            fullText = text == null ? "" : text;
            trimmed = false;
        }
        super.setText(text, type);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        // Trimming runs once per text; after it, or when the text already fits, layout passes stop
        // here.
        if (trimmed || layout == null || layout.getLineCount() <= lines) {
            return;
        }
        // Cuts at the end of the last shown line, leaving room for the link.
        int end = Math.max(0, layout.getLineEnd(lines - 1) - READ_MORE.length() - 1);
        SpannableStringBuilder text = new SpannableStringBuilder(fullText.subSequence(0, end));
        int start = text.length();
        text.append(READ_MORE);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onReadMoreClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF48A0DC);
                ds.setUnderlineText(false);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        trimmed = true;
        trimming = true;
        // The transparent highlight hides the span selection that the movement method sets on
        // touch down.
        setHighlightColor(Color.TRANSPARENT);
        setMovementMethod(SpanClickMovementMethod.getInstance());
        setText(text);
        trimming = false;
    }

    public interface OnReadMoreClickListener {
        void onReadMoreClick(View readMore);
    }
}
