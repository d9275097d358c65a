/*
 * A progress bar that draws its percentage text centered over the normal bar. setProgress
 * refreshes the cached text and onDraw paints it.
 */
package com.selbezo.core.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class BaseProgressBar extends ProgressBar {
    private String progressText;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        setTextProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        // Fills the text lazily when setProgress was never called before the first draw.
        if (this.progressText == null) {
            setTextProgress(getProgress());
        }
        textPaint.getTextBounds(this.progressText, 0, this.progressText.length(), rect);
        // getTextBounds gives a box relative to the text origin, so subtracting its center from
        // the view center places the middle of the text at the middle of the bar.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.progressText, x, y, this.textPaint);
    }

    private void setTextProgress(int progress) {
        // Scales against getMax: a progress of 30 with a max of 200 gives 15%, truncated toward
        // zero.
        this.progressText = String.valueOf((int) ((((float) progress) * 1.0f) / ((float) getMax()) * 100.0f)) + "%";
    }

    protected BaseProgressBar() {
        super(null);
    }

    public BaseProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
