/*
 * Lets a TextView scroll its text as a marquee without real focus, by reporting focus from a flag
 * instead of the view's actual focus state. setMarqueeEnable switches the ellipsize mode and
 * pushes the flag through the focus callbacks, so the marquee starts or stops.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    private boolean marqueeEnabled = false;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Acts only on a change; since the flag starts false, a first call with false leaves the
     * ellipsize set in XML untouched.
     */
    public void setMarqueeEnable(boolean enable) {
        if (marqueeEnabled != enable) {
            marqueeEnabled = enable;
            if (marqueeEnabled) {
                setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                setEllipsize(TextUtils.TruncateAt.END);
            }
            // Replays a focus change with the new flag, so TextView starts or stops the marquee.
            onWindowFocusChanged(marqueeEnabled);
        }
    }

    @Override
    public boolean isFocused() {
        // TextView runs its marquee only for a focused or selected view, so this makes it run
        // whenever the flag is set.
        return marqueeEnabled;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Passes the flag instead of the real focus, so actual focus changes do not stop the
        // marquee.
        super.onFocusChanged(marqueeEnabled, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(marqueeEnabled);
    }

}
