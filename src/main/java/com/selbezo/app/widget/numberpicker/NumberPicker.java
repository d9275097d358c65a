/*
 * Draws a vertical wheel of integers and changes the value from touch input. Setters keep minValue
 * <= value <= maxValue, and each change triggers a redraw. During a drag, scrollOffset holds the
 * finger's distance from the down point. onDraw shifts the rows by that offset, and ACTION_UP
 * turns it into whole rows of value change and then clears it. Height comes from rowHeight times
 * the number of visible rows.
 */
package com.selbezo.app.widget.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Wheel number picker: shows the selected value in the middle row (followed by the label) with
 * its neighbours above and below. Dragging scrolls the values and settles on the nearest one; a
 * tap on a neighbour row selects it.
 */
public class NumberPicker extends View {

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private int visibleItems = 3;
    private String label = "";

    /**
     * The selected row uses a larger, darker text than the neighbour rows in normalPaint.
     */
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A 40 dp row, fixed at construction, used for measuring, drawing and converting drag distance
     * into steps.
     */
    private final int rowHeight;

    /**
     * Y of ACTION_DOWN, the origin that scrollOffset is measured from.
     */
    private float downY;
    private float scrollOffset;
    /**
     * Set once the finger moves more than a quarter row; it decides whether ACTION_UP counts as a
     * drag or a tap.
     */
    private boolean dragged;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dp helper truncates to whole pixels.
        rowHeight = dp(40);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
        selectedPaint.setColor(0xFF333333);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        normalPaint.setColor(0xFFAAAAAA);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setMinValue(int minValue) {
        // Raising the minimum above the maximum pulls the maximum up with it, so the range is
        // never empty.
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        // Clamps the current value into the new range again.
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        // Lowering the maximum below the minimum pulls the minimum down as well.
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        setValue(value);
    }

    /**
     * The value is kept between the min and max values.
     */
    public void setValue(int value) {
        // For example, with min 0 and max 10, setValue(15) stores 10 and setValue(-3) stores 0.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    /**
     * Text drawn after the selected value, e.g. a unit.
     */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    /**
     * Number of rows shown; an even count gets one more row so the selection stays in the middle.
     */
    public void setVisibaleItems(int count) {
        // ORing with 1 makes the count odd: 4 becomes 5 and 3 stays 3. Zero or a negative count
        // ends up at 1.
        visibleItems = Math.max(1, count | 1);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(dp(80), widthMeasureSpec);
        // Padding is added to the rows' height; the width asks for 80 dp unless the parent decides
        // otherwise.
        int height = resolveSize(rowHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Draws one row more than half the visible rows on each side, so a row sliding in during a
        // drag is already painted. With 3 rows, half is 2.
        int half = visibleItems / 2 + 1;
        // Splits the drag into whole rows and a remainder. With rowHeight 100 and scrollOffset
        // 130, shift is 1 and rest is 30, so value - 1 is drawn 30 px below the middle.
        int shift = Math.round(scrollOffset / rowHeight);
        float rest = scrollOffset - shift * rowHeight;
        int center = value - shift;
        for (int i = -half; i <= half; i++) {
            int v = center + i;
            // Rows outside the range are left blank instead of wrapping around.
            if (v < minValue || v > maxValue) {
                continue;
            }
            float y = centerY + i * rowHeight + rest;
            // Only the row at the middle slot gets the label and the selected paint, even while it
            // is shifted by the remainder.
            boolean selected = i == 0;
            Paint paint = selected ? selectedPaint : normalPaint;
            String text = selected ? v + label : String.valueOf(v);
            // Subtracting half of ascent plus descent centres the glyphs vertically on y instead
            // of resting them on it as a baseline.
            canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragged = false;
                // Stops a scrolling parent from taking the gesture, so vertical moves stay with
                // the picker.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset = event.getY() - downY;
                // Moves under a quarter row still redraw the offset, but on release they count as
                // a tap.
                if (Math.abs(scrollOffset) > rowHeight / 4f) {
                    dragged = true;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    // Applies the same rounding as onDraw, so it settles on the row the user sees
                    // in the middle: a 130 px drag down with 100 px rows selects value - 1.
                    setValue(value - Math.round(scrollOffset / rowHeight));
                } else {
                    // A tap above or below the middle row moves by the rows between.
                    float centerY = getHeight() / 2f;
                    // For example, a tap 100 px below the centre with 100 px rows selects value +
                    // 1. Out-of-range results are clamped by setValue.
                    setValue(value + Math.round((event.getY() - centerY) / rowHeight));
                    performClick();
                }
                // Clearing the offset makes the next draw show the new value in the middle with no
                // shift.
                scrollOffset = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the drag without changing the value.
                scrollOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
