/*
 * Image span that carries a tag and a click listener, and sizes itself so the image sits
 * vertically centred on its text line. The span does not detect taps itself; dispatchClick passes
 * the view and the stored tag to the listener when one is set.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

public class ClickableImageSpan extends ImageSpan {
    public interface ClickListener {
        void onClick(View v, Object tag);
    }

    private Object tag;
    private ClickListener clickListener;

    public ClickableImageSpan(Context context, int resourceId) {
        super(context, resourceId);

    }

    public ClickableImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void dispatchClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view, tag);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.bottom - pfm.top;
            int drHeight = rect.bottom - rect.top;
            int quarterFontHeight = fontHeight / 4;
            int halfDrHeight = drHeight / 2;
            // Example: font top -40 and bottom 10 give fontHeight 50 and a quarter of 12. A 60 px
            // drawable gives a half of 30, so ascent is -42 and descent is 18, a 60 px line that
            // matches the image.
            fm.ascent = -(halfDrHeight + quarterFontHeight); // 上方
            fm.descent = halfDrHeight - quarterFontHeight; // 下方
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }

        // The reported width is the drawable's right bound, which equals its width when its bounds
        // start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Centres the drawable between top and bottom; for example, top 0, bottom 80 and a bounds
        // bottom of 60 give transY 10.
        int transY = top + (bottom - top - b.getBounds().bottom) / 2;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
