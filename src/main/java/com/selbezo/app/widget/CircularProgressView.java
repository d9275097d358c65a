/*
 * Draws a translucent filled circle, a clockwise progress arc around it starting at the top, and a
 * centered label. Radius, stroke width and colors are read once from styled attributes and then
 * built into Paint objects by initPaints, which is why every constructor reads the attributes
 * first. setProgress triggers a redraw, and the label shows textStr when it is set, otherwise the
 * percentage.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.selbezo.util.StringUtil;

public class CircularProgressView extends View {
    /**
     * progress is divided by this, so 50 sweeps 180 degrees.
     */
    private int maxProgress = 100;
    private int progress = 0;
    private int fillColor;
    private int strokeColor;
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint textPaint;
    private float textWidth;
    private float textHeight;

    public CircularProgressView(Context context) {
        super(context);
        readAttributes(context, null);
        initPaints();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initPaints();
    }

    private float radius;
    private float arcRadius;
    private float strokeWidth;
    private String textStr;

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedAttrs = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircularProgressView, 0, 0);
        // getDimension returns pixels, so the fallbacks 80 and 10 are raw pixels.
        radius = typedAttrs.getDimension(0, 80);
        strokeWidth = typedAttrs.getDimension(1, 10);
        fillColor = typedAttrs.getColor(2, 0xFFFFFFFF);
        strokeColor = typedAttrs.getColor(3, 0xFFFFFFFF);
        // The arc path runs through the middle of the stroke, just outside the fill. With 80 and
        // 10 the path lies at 85, so the stroke covers 80 to 90 and meets the fill's edge.
        arcRadius = radius + strokeWidth / 2f;
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        // Alpha is applied after setColor, so it replaces the color's own alpha and the fill is
        // always drawn at 80/255.
        fillPaint.setAlpha(80);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setARGB(255, 255, 255, 255);
        // The text size is half the radius, which is 40 for the default radius of 80.
        textPaint.setTextSize(radius / 2);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Full line height, used in onDraw to place the baseline near the vertical center.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    private int centerX;
    private int centerY;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // 最底层绘制填充圆形
        float cx = centerX;
        float cy = centerY;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        // 绘制进度圆形线
        if (progress >= 0) {
            RectF oval = new RectF();
            oval.left = (centerX - arcRadius); // 左上角x
            oval.top = (centerY - arcRadius); // 左上角y
            oval.right = arcRadius * 2 + (centerX - arcRadius);
            oval.bottom = arcRadius * 2 + (centerY - arcRadius); // 右下角y
            // For example, 25 of 100 gives 90 degrees, swept clockwise from -90, which is the top
            // of the circle.
            float sweepAngle = ((float) this.progress / (float) this.maxProgress) * 360;
            canvas.drawArc(oval, -90, sweepAngle, false, strokePaint);
            String text;
            if(!StringUtil.isEmpty(textStr)) {
                text = textStr;
            } else {
                text = progress +"%";
            }
            textWidth = textPaint.measureText(text, 0, text.length());
            // The label is centered horizontally by its measured width, with the baseline a
            // quarter of the line height below the center.
            canvas.drawText(text, centerX - textWidth/2, centerY + textHeight/4, textPaint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Does not invalidate, so the new text appears on the next redraw, for example after
     * setProgress.
     */
    public void setTextStr(String text){
        this.textStr = text;
    }
}
