/*
 * A FrameLayout that derives one side from the other using aspectRatio, read as width divided by
 * height. Mode 0 measures normally, mode 1 sets the height from the width, and mode 2 sets the
 * width from the height. Both values come from XML attributes or setters, and each change calls
 * requestLayout so that onMeasure applies it.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.duowan.groundhog.mctools.R;

/**
 * 在FrameLayout布局上加入了自适应高宽的功能，主要产生控件高宽按固定比例变化效果。
 */
public class AutoAspectFrameLayout extends FrameLayout {

    public AutoAspectFrameLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        readAttributes(context, attrs);
    }

    public AutoAspectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public AutoAspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AutoAspectFrameLayout(Context context) {
        super(context);
    }

    /**
     * 0 means off, 1 means height follows width, 2 means width follows height; any other value
     * ends up measured normally.
     */
    private int autoAspect = 0;
    private float aspectRatio = 1f;

    private void readAttributes(Context context, AttributeSet attrs) {
        // Index 0 is the mode and index 1 is the ratio, defaulting to off and 1.0. The
        // one-argument constructor skips this, so those field defaults stay in place.
        TypedArray imageAttributes = context.obtainStyledAttributes(attrs, R.styleable.AutoAspectFrameLayout);
        autoAspect = imageAttributes.getInt(0, 0);
        aspectRatio = imageAttributes.getFloat(1, 1.0f);
        imageAttributes.recycle();
    }

    public void setAutoAspec(int aspec) {
        if (autoAspect != aspec) {
            autoAspect = aspec;
            requestLayout();
        }
    }

    public void setAspectRatio(float rate) {
        // A ratio set while the mode is 0 is dropped, so set the mode before the ratio.
        if (autoAspect == 0) {
            return;
        }
        aspectRatio = rate;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (autoAspect == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // An exact width drives the height: 300 px with ratio 1.5 gives an exact height of 200.
        if (specModeWidth == MeasureSpec.EXACTLY && autoAspect == 1) {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (specSizeWidth / aspectRatio), MeasureSpec.EXACTLY));
            return;
        }

        // An exact height drives the width: 200 px with ratio 1.5 gives an exact width of 300.
        if (specModeHeight == MeasureSpec.EXACTLY && autoAspect == 2) {
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (specSizeHeight * aspectRatio), MeasureSpec.EXACTLY),
                    heightMeasureSpec);
            return;
        }

        // When the driving side is not exact, the view is measured once to learn the size the
        // children give it. It is then measured again with the derived side fixed from that
        // result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        if (autoAspect == 1) {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (measuredWidth / aspectRatio), MeasureSpec.EXACTLY));
            return;
        }

        if (autoAspect == 2) {
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (measuredHeight * aspectRatio), MeasureSpec.EXACTLY),
                    heightMeasureSpec);
            return;
        }
    }
}
