/*
 * Progress bar that draws its percentage as white, 20-pixel text centred over the bar. setProgress
 * recomputes the label, and onDraw paints it after the normal bar drawing.
 */
package com.duowan.groundhog.mctools.activity.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class BaseProgressBar extends ProgressBar {
    private Paint textPaint;
    private String progressText;

    public BaseProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public BaseProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BaseProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Overrides the base setter so the text label is refreshed with every progress change made
     * through it.
     */
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        setTextProgress(progress);
    }

    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the percentage text centered over the bar
        Rect rect = new Rect();
        textPaint.getTextBounds(progressText, 0, progressText.length(), rect);

        // getTextBounds measures relative to the baseline, so subtracting the bounds' centre
        // centres the text. On a 40px-high bar with bounds top -14 and bottom 0, centerY is -7 and
        // the baseline lands at y = 27.
        int x = this.getWidth() / 2 - rect.centerX();
        int y = this.getHeight() / 2 - rect.centerY();
        canvas.drawText(progressText, x, y, textPaint);
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(20);
    }

    private void setTextProgress(int progress) {
        // Truncates toward zero: progress 37 with max 200 gives 0.185 × 100, which is drawn as
        // 18%.
        progressText = String.valueOf((int) ((progress * 1.0f / getMax()) * 100)) + "%";
    }
}
