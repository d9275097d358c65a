/*
 * Lets a TextView with clickable spans sit in a clickable row. SpanClickMovementMethod handles
 * only touches on a span and sets spanTouched, and onTouchEvent reports a touch as handled only
 * when that flag was set, so all other touches reach the parent.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView with clickable spans that does not take the taps outside its spans, so a list row
 * holding it still gets its own clicks. Use it with SpanClickMovementMethod.
 */
public class SpanStrTextView extends TextView {

    private boolean spanTouched;

    public SpanStrTextView(Context context) {
        super(context);
    }

    public SpanStrTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanStrTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset before each event, so the flag reflects only this event.
        spanTouched = false;
        boolean handled = super.onTouchEvent(event);
        // With any other movement method, TextView's own result is kept.
        if (getMovementMethod() instanceof SpanClickMovementMethod) {
            return spanTouched;
        }
        return handled;
    }

    /**
     * Movement method that handles a touch only when it lands on a ClickableSpan, clicking it on
     * the finger's lift.
     */
    public static class SpanClickMovementMethod extends LinkMovementMethod {
        /**
         * One shared instance, created on first use; it holds no per-view state.
         */
        private static SpanClickMovementMethod instance;

        public static SpanClickMovementMethod getInstance() {
            if (instance == null) {
                instance = new SpanClickMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Moves and cancels are refused, so a drag that starts on a span is left to the
            // parent.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Turns the touch point into layout coordinates by removing the padding and adding the
            // scroll offset.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
            // A tap past the end of a line's text still maps to an offset on that line. Taps right
            // of getLineRight are therefore refused, even when a span ends the line.
            if (spans.length == 0 || x > layout.getLineRight(line)) {
                Selection.removeSelection(buffer);
                return false;
            }
            // Down selects the span's text and up clicks it, so a span is highlighted while
            // pressed and clicked on release.
            if (action == MotionEvent.ACTION_UP) {
                spans[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
            }
            if (widget instanceof SpanStrTextView) {
                ((SpanStrTextView) widget).spanTouched = true;
            }
            return true;
        }
    }
}
