/*
 * Draws a two-state switch from three bitmaps: a track image for on, one for off, and a sliding
 * knob, and flips it by touch. init decodes the bitmaps and derives the sizes that onDraw and
 * onTouch share. onDraw picks the track and the knob position from nowX, touching and checked.
 * onTouch updates those fields as the gesture goes and, on release, tells the OnChangedListener of
 * the new state. setChecked sets the state from code without telling the listener.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selbezo.util.Logger2;
import com.duowan.groundhog.mctools.R;

public class WiperSwitch extends View implements View.OnTouchListener {
    private OnChangedListener listener;

    private Bitmap onBitmap;// 开关打开时背景

    private Bitmap offBitmap;// 开关关闭时背景

    private Bitmap maskBitmap;// 滑动开关

    private int onWidth = 0;// 开关bitmap大小

    private int offHeight = 0;

    private int maskHeight = 0;

    private int maskWidth = 0;

    private int maskTop = 0;

    private int maskHalfWidth = 0;

    /**
     * Fixed view height in pixels; the tracks are drawn a quarter of this height from the top.
     */
    private int height = 80;// 高度，根据资源句柄不同，可能需要修改

    private boolean touching = false;// 是否正在touch滑块。

    private boolean checked = false;// 是否打开按钮

    private boolean previousChecked = false;// 前一个打开状态

    /**
     * The latest touch x while dragging, or the resting position after a release or setChecked;
     * onDraw compares it with the track midpoint.
     */
    private float nowX; // 现在位置

    private float downX;

    Context context;

    public WiperSwitch(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // In the layout editor no bitmaps are loaded, and onDraw returns early for the same
        // reason.
        if (isInEditMode()) return;
        onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wiper_on);
        offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wiper_off);
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wiper_kaiguang);
        onWidth = onBitmap.getWidth();
        offHeight = offBitmap.getHeight();
        maskHeight = maskBitmap.getHeight();
        maskWidth = maskBitmap.getWidth();
        maskHalfWidth = maskWidth / 2;
        // Centres the knob vertically on the track: with height 80, track height 40 and knob
        // height 60, the track sits at 20..60 and maskTop = 20 - 10 = 10, so the knob spans
        // 10..70.
        maskTop = (height / 4) - ((maskHeight - offHeight) / 2);
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) return;
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float x = 0;
        // The track flips once nowX passes the track's middle: with a 100 px track and a 20 px
        // half knob, the threshold is 50 + 20 = 70.
        if (nowX < (onWidth / 2) + maskHalfWidth) {
            // The track is shifted right by half a knob so the knob can overhang both of its ends.
            canvas.drawBitmap(offBitmap, maskHalfWidth, height / 4, paint);
        } else {
            canvas.drawBitmap(onBitmap, maskHalfWidth, height / 4, paint);
        }
        // 如果正在touch滑块
        if (touching) {
            // While dragging, the knob jumps to one end instead of following the finger: it goes
            // right only once x passes the track's right end plus a half knob. With a 100 px track
            // and a 40 px knob, x = 100 - 20 + 20 = 100, so the knob covers 100..140.
            if (nowX >= onWidth + maskHalfWidth) {
                x = onWidth - (maskWidth / 2) + maskHalfWidth;
            } else
                x = 0;
        } else {
            if (checked) {
                x = onWidth - (maskWidth / 2) + maskHalfWidth;
            } else
                x = 0;
        }
        canvas.drawBitmap(maskBitmap, x, maskTop, paint);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Any size the caller sets is replaced: the width is the track plus half a knob on each
        // side (100 + 40 = 140 px), and the height is the fixed height.
        params.width = onWidth + (maskHalfWidth * 2);
        params.height = height;
        super.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                nowX = event.getX();
                Logger2.log("switch", "come into ACTION_MOVE nowX=" + nowX);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag and puts the knob back where the current state has it.
                Logger2.log("switch", "come into ACTION_CANCEL nowX=" + nowX);
                touching = false;
                nowX = checked ? onBitmap.getWidth() / 2 + maskHalfWidth : 0;
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                previousChecked = checked;
                // A release at or past the track midpoint turns the switch on and parks nowX on
                // the 'on' side of the threshold.
                if (event.getX() >= onBitmap.getWidth() / 2 + maskHalfWidth) {
                    checked = true;
                    nowX = onBitmap.getWidth() / 2 + maskHalfWidth;
                } else {
                    checked = false;
                    nowX = 0;
                }
                // If the release position would keep the old state, the state is flipped instead,
                // so any tap toggles; each release therefore ends opposite to previousChecked, and
                // the listener below is called on every release.
                if (previousChecked == checked) {
                    if (checked) {
                        checked = false;
                        nowX = 0;
                    } else {
                        checked = true;
                        nowX = onBitmap.getWidth() / 2 + maskHalfWidth;
                    }
                }
                if (listener != null) {
                    if (previousChecked != checked) listener.onChanged(this, checked);
                }
                Logger2.log("switch", "come into ACTION_UP nowX=" + nowX);
                break;
            case MotionEvent.ACTION_DOWN:
                // A press outside twice the track width or three times the knob height returns
                // false before touching is set, so there is no drag state and no redraw.
                int maxY = maskHeight * 3;
                int maxX = onWidth * 2;
                float x = event.getX(), y = event.getY();
                if (x >= maxX || y > maxY) {
                    return false;
                }
                touching = true;
                downX = event.getX();
                nowX = downX;
                Logger2.log("switch", "come into ACTION_UP nowX=" + nowX);
                break;
        }
        // Every handled event redraws, so the knob and track follow the updated fields right away.
        invalidate();
        return true;
    }

    /**
     * 绑定一个监听
     */
    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public interface OnChangedListener {
        void onChanged(WiperSwitch wiperSwitch, boolean checkState);
    }

    /**
     * 设置开关界面 改变滑动条的显示
     */
    public void setChecked(boolean checked) {
        // Only moves the knob and sets the state; no OnChangedListener is called.
        if (checked) {
            nowX = offBitmap.getWidth();
        } else {
            nowX = 0;
        }
        this.checked = checked;
        invalidate();
    }

    public boolean getChecked() {
        return checked;
    }
}
