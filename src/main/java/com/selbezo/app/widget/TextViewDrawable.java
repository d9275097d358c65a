/*
 * Changes one compound drawable of a TextView and keeps the other three as they are.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose compound drawables can be set one at a time.
 */
public class TextViewDrawable extends TextView {

    public TextViewDrawable(Context context) {
        super(context);
    }

    public TextViewDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewDrawable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Puts drawable at index 0 left, 1 top, 2 right or 3 bottom, at its own size; the others stay.
     */
    public void setCompoundDrawableAt(int index, Drawable drawable) {
        // getCompoundDrawables gives left, top, right and bottom, the same order
        // setCompoundDrawables takes.
        Drawable[] drawables = getCompoundDrawables();
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's current bounds, so it is given its
            // intrinsic size first. A null drawable clears that side.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        drawables[index] = drawable;
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
