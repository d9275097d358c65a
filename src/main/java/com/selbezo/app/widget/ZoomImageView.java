/*
 * Shows one bitmap through its own transform matrix and lets the user pan with one finger,
 * pinch-zoom with two, and double-tap to switch between a fit scale and a fixed tenfold zoom.
 * fitImageToView must run after a BitmapDrawable is set and the view size is known; it loads the
 * bitmap, sets minScale and the first matrix, and until then onDraw draws nothing. currentMatrix
 * is what gets drawn, savedMatrix is a snapshot taken at gesture start, and workMatrix holds a
 * candidate that the corner-based helpers check before it is copied into currentMatrix. On
 * release, constrainToBounds centres the image or pulls it to the view edges, and a tap with no
 * movement is reported to OnImageClickListener.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    /**
     * Upper zoom bound, shared by every instance; both the pinch limit and the double-tap zoom use
     * it.
     */
    private static float maxScale = 10.0f;

    private Bitmap bitmap;

    private PointF startPoint = new PointF();

    private PointF midPoint = new PointF();

    private Matrix currentMatrix = new Matrix();

    private Matrix workMatrix = new Matrix();

    private Matrix savedMatrix = new Matrix();

    /**
     * Gesture state: 0 idle, 1 one-finger pan, 2 two-finger pinch.
     */
    private int mode = 0;

    /**
     * Fit scale from fitImageToView; the lower bound for pinching and the scale a double tap
     * returns to.
     */
    private float minScale;

    private int viewWidth;

    private int viewHeight;

    private int imageWidth;

    private int imageHeight;

    /**
     * Distance between the two fingers when the pinch started, the base of each scale ratio.
     */
    private float oldDist;

    /**
     * Stays true only if no movement past 1 px, no second finger and no double tap has happened
     * since the press.
     */
    private boolean isClick;

    private boolean zoomed = false;

    private OnImageClickListener clickListener;

    /**
     * Event time of the previous press, used to detect a double tap.
     */
    private long lastClickTime = 0;

    public ZoomImageView(Context context) {
        super(context);
        bitmap = null;
    }

    public void fitImageToView(int viewWidth, int viewHeight) {

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // The drawable must be a BitmapDrawable; without a bitmap the view keeps the image matrix
        // and leaves bitmap null, so nothing is drawn.
        bitmap = ((BitmapDrawable) this.getDrawable()).getBitmap();
        if (bitmap == null) {
            currentMatrix = this.getImageMatrix();
            return;
        }
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();

        float scale;
        // The smaller of the two ratios fits the whole image: a 1080 x 1920 view and a 2000 x 1000
        // image give 0.54 and 1.92, so minScale is 0.54 and the vertical offset is (1920 - 540) /
        // 2 = 690.
        float scaleX = (float) viewWidth / (float) imageWidth;
        float scaleY = (float) viewHeight / (float) imageHeight;

        scale = scaleX < scaleY ? scaleX : scaleY;
        minScale = scale;
        float offsetX = (viewWidth - (scale * imageWidth)) / 2;
        float offsetY = (viewHeight - (scale * imageHeight)) / 2;

        this.setScaleType(ScaleType.MATRIX);
        workMatrix.reset();
        workMatrix.postScale(scaleX, scaleX);
        workMatrix.postTranslate(0, offsetY);
        currentMatrix.set(workMatrix);
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ImageView's own drawing is replaced; the bitmap is drawn only through currentMatrix.
        if (bitmap == null) return;
        canvas.save();
        canvas.drawBitmap(bitmap, currentMatrix, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float scale;
        // Masking out the pointer index lets the second-finger down and up events match their
        // cases whichever finger it is.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                isClick = true;
                mode = 1;
                startPoint.x = event.getX();
                startPoint.y = event.getY();
                savedMatrix.set(currentMatrix);

                //双击判断
                if (event.getEventTime() - lastClickTime < 300) {
                    doubleTapZoom(event.getX(), event.getY());
                    isClick = false;
                }
                lastClickTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the fingers are more than 10 px apart, which keeps the
                // later ratio from dividing by a tiny distance.
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    mode = 2;
                    isClick = false;
                    savedMatrix.set(currentMatrix);
                    midPoint(midPoint, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 2) {
                    float newDist = spacing(event);
                    // Scale is the current finger spacing over the starting spacing, applied to
                    // the snapshot around the midpoint: 200 px growing to 300 px gives 1.5.
                    // Changes within 1% are ignored.
                    scale = newDist / oldDist;
                    if ((scale > 1.01) || (scale < 0.99)) {
                        workMatrix.set(savedMatrix);
                        workMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        // A candidate that is too small or too large is dropped, and currentMatrix
                        // keeps the last accepted scale.
                        if (isScaleValid()) {
                            currentMatrix.set(workMatrix);
                            invalidate();
                        }
                    }
                } else if (mode == 1) {
                    // Just scrolling
                    if (!((event.getX() > startPoint.x && !isAtEdge(1)) || (event.getX() < startPoint.x && !isAtEdge(0))
                            || (event.getY() > startPoint.y && !isAtEdge(3)) || (event.getY() < startPoint.y && !isAtEdge(2)))) {
                        // When the finger moves only toward edges the image has already reached,
                        // the parent may take over the gesture and this event is declined.
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                    // Otherwise the parent is kept from stealing the drag while the image pans.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    float scroll = distanceTo(event, startPoint);
                    // Moves of 1 px or less are ignored, so a small wobble does not cancel a
                    // click.
                    if (1 < scroll) {
                        isClick = false;
                        workMatrix.set(savedMatrix);
                        // The horizontal and vertical deltas are tried one at a time, and each is
                        // kept only if canScroll allows that direction; otherwise workMatrix goes
                        // back to savedMatrix, which holds the last accepted step.
                        workMatrix.postTranslate(event.getX() - startPoint.x, 0);
                        if (event.getX() > startPoint.x) {
                            if (canScroll(1)) // left
                                savedMatrix.set(workMatrix);
                            else
                                workMatrix.set(savedMatrix);
                        } else {
                            if (canScroll(0)) // right
                                savedMatrix.set(workMatrix);
                            else
                                workMatrix.set(savedMatrix);
                        }
                        workMatrix.postTranslate(0, event.getY() - startPoint.y);
                        if (event.getY() > startPoint.y) {
                            if (canScroll(3)) // up
                                savedMatrix.set(workMatrix);
                            else
                                workMatrix.set(savedMatrix);
                        } else {
                            if (canScroll(2)) // down
                                savedMatrix.set(workMatrix);
                            else
                                workMatrix.set(savedMatrix);
                        }
                        currentMatrix.set(workMatrix);
                        invalidate();
                        // The start point moves to this event, so the next move applies only its
                        // own delta.
                        startPoint.x = event.getX();
                        startPoint.y = event.getY();
                        savedMatrix.set(currentMatrix);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the pinch; the finger left down does not pan
                // until a new press, since mode is 0.
                mode = 0;
                break;
            case MotionEvent.ACTION_UP:
                mode = 0;
                constrainToBounds();
                if (isClick && clickListener != null) {
                    clickListener.onImageClick();
                }
                break;
        }
        return true;
    }

    private void constrainToBounds() {
        // Works per axis: if the image is larger than the view, any gap at the near or far edge is
        // closed; if it is smaller, the image is centred. A 600 px wide image at 100..700 in a
        // 1000 px view moves by (1000 - 600) / 2 - 100 = 100, to 200..800.
        workMatrix.set(currentMatrix);
        float[] mappedXPoints = new float[4];
        float[] mappedYPoints = new float[4];
        getCornerPoints(mappedXPoints, mappedYPoints);
        if ((mappedXPoints[1] - mappedXPoints[0]) > viewWidth) {
            if (mappedXPoints[0] > 0) {
                workMatrix.postTranslate(-mappedXPoints[0], 0);
                currentMatrix.set(workMatrix);
                invalidate();
            } else if (mappedXPoints[1] < viewWidth) {
                workMatrix.postTranslate(viewWidth - mappedXPoints[1], 0);
                currentMatrix.set(workMatrix);
                invalidate();
            }
        } else {
            if ((mappedXPoints[1] - mappedXPoints[0]) < (viewWidth - 1)) {
                workMatrix.postTranslate(((viewWidth - (mappedXPoints[1] - mappedXPoints[0])) / 2) - mappedXPoints[0], 0);
                currentMatrix.set(workMatrix);
                invalidate();
            }
        }
        if ((mappedYPoints[2] - mappedYPoints[0]) > viewHeight) {
            if (mappedYPoints[0] > 0) {
                workMatrix.postTranslate(0, -mappedYPoints[0]);
                currentMatrix.set(workMatrix);
                invalidate();
            } else if (mappedYPoints[2] < viewHeight) {
                workMatrix.postTranslate(0, viewHeight - mappedYPoints[2]);
                currentMatrix.set(workMatrix);
                invalidate();
            }
        } else {
            if ((mappedYPoints[2] - mappedYPoints[0]) < (viewHeight - 1)) {
                workMatrix.postTranslate(0, ((viewHeight - (mappedYPoints[2] - mappedYPoints[0])) / 2) - mappedYPoints[0]);
                currentMatrix.set(workMatrix);
                invalidate();
            }
        }

    }

    private void getCornerPoints(float[] mappedXPoints, float[] mappedYPoints) {
        // With no bitmap the arrays are left untouched, all zeros for the fresh arrays the callers
        // pass.
        if (bitmap == null) return;
        float[] points = new float[9];
        workMatrix.getValues(points);

        // Maps the bitmap corners through the affine part of the matrix (x' = sx*x + kx*y + tx, y'
        // = ky*x + sy*y + ty), in the order top-left, top-right, bottom-left, bottom-right.
        mappedXPoints[0] = points[Matrix.MSCALE_X] * 0 + points[Matrix.MSKEW_X] * 0 + points[Matrix.MTRANS_X];
        mappedYPoints[0] = points[Matrix.MSKEW_Y] * 0 + points[Matrix.MSCALE_Y] * 0 + points[Matrix.MTRANS_Y];

        mappedXPoints[1] = points[Matrix.MSCALE_X] * bitmap.getWidth() + points[Matrix.MSKEW_X] * 0 + points[Matrix.MTRANS_X];
        mappedYPoints[1] = points[Matrix.MSKEW_Y] * bitmap.getWidth() + points[Matrix.MSCALE_Y] * 0 + points[Matrix.MTRANS_Y];

        mappedXPoints[2] = points[Matrix.MSCALE_X] * 0 + points[Matrix.MSKEW_X] * bitmap.getHeight() + points[Matrix.MTRANS_X];
        mappedYPoints[2] = points[Matrix.MSKEW_Y] * 0 + points[Matrix.MSCALE_Y] * bitmap.getHeight() + points[Matrix.MTRANS_Y];

        mappedXPoints[3] = points[Matrix.MSCALE_X] * bitmap.getWidth() + points[Matrix.MSKEW_X] * bitmap.getHeight() + points[Matrix.MTRANS_X];
        mappedYPoints[3] = points[Matrix.MSKEW_Y] * bitmap.getWidth() + points[Matrix.MSCALE_Y] * bitmap.getHeight() + points[Matrix.MTRANS_Y];
    }

    private boolean isAtEdge(int direction) {
        float[] mappedXPoints = new float[4];
        float[] mappedYPoints = new float[4];
        getCornerPoints(mappedXPoints, mappedYPoints);
        // An edge counts as reached within a 3 px tolerance; for example, direction 1 is true once
        // the image's left edge is at or right of -3, so dragging right would reveal nothing more.
        if ((1 == direction && mappedXPoints[0] > -3)// LTR
                || (0 == direction && mappedXPoints[1] < viewWidth + 3)// RTL
                || (3 == direction && mappedYPoints[0] > -3)// TTB
                || (2 == direction && mappedYPoints[2] < viewHeight + 3))// BTT
            return true;
        else
            return false;
    }

    private boolean canScroll(int direction) {
        float[] mappedXPoints = new float[4];
        float[] mappedYPoints = new float[4];
        getCornerPoints(mappedXPoints, mappedYPoints);
        // Refuses when the image leaves a gap inside the view on both axes; otherwise allows a
        // direction only while the image edge on that side still covers the view. For example,
        // direction 1 needs both left corners at or left of 0.
        if (((mappedXPoints[0] > 0 || mappedXPoints[2] > 0) || (mappedXPoints[1] < viewWidth || mappedXPoints[3] < viewWidth))
                && ((mappedYPoints[0] > 0 || mappedYPoints[1] > 0) || (mappedYPoints[2] < viewHeight || mappedYPoints[3] < viewHeight))) {
            return false;
        } else {
            if (0 == direction) { // RTL
                if (mappedXPoints[1] >= viewWidth && mappedXPoints[3] >= viewWidth)
                    return true;
                else
                    return false;
            } else if (1 == direction) { // LTR
                if (mappedXPoints[0] <= 0 && mappedXPoints[2] <= 0)
                    return true;
                else
                    return false;
            } else if (2 == direction) { // BTT
                if (mappedYPoints[2] >= viewHeight && mappedYPoints[3] >= viewHeight)
                    return true;
                else
                    return false;
            } else if (3 == direction) { // TTB
                if (mappedYPoints[0] <= 0 && mappedYPoints[1] <= 0)
                    return true;
                else
                    return false;
            } else
                return false;
        }
    }

    private boolean isScaleValid() {
        float[] mappedXPoints = new float[4];
        float[] mappedYPoints = new float[4];
        getCornerPoints(mappedXPoints, mappedYPoints);
        // Only the width, the length of the top edge, decides validity, with 1 px of slack: a 1000
        // px image with minScale 0.54 may span 539 to 10001 px.
        double width = Math.sqrt(((mappedXPoints[0] - mappedXPoints[1]) * (mappedXPoints[0] - mappedXPoints[1]))
                + ((mappedYPoints[0] - mappedYPoints[1]) * (mappedYPoints[0] - mappedYPoints[1])));
        double height = Math.sqrt(((mappedXPoints[0] - mappedXPoints[2]) * (mappedXPoints[0] - mappedXPoints[2]))
                + ((mappedYPoints[0] - mappedYPoints[2]) * (mappedYPoints[0] - mappedYPoints[2])));
        if ((width < ((imageWidth * minScale) - 1)) || (width > ((imageWidth * maxScale) + 1)))
            return false;
        else
            return true;
    }

    /**
     * Distance between the first two pointers; it reads pointer index 1, so it is only called with
     * two fingers down.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        x = x < 0 ? -x : x;
        float y = event.getY(0) - event.getY(1);
        y = y < 0 ? -y : y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Midpoint of the first two pointers, the pivot for pinch scaling.
     */
    private static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private static float distanceTo(MotionEvent event, PointF point) {
        float x = point.x - event.getX();
        x = x < 0 ? -x : x;
        float y = point.y - event.getY();
        y = y < 0 ? -y : y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 双击缩放
     */
    private void doubleTapZoom(float x, float y) {
        // Toggles between the fit scale and maxScale, centring the image in the view each time; a
        // 2000 px wide image at 10x in a 1080 px view gets offsetX = (1080 - 20000) / 2 = -9460.
        if (zoomed) {
            float offsetX = (viewWidth - (minScale * imageWidth)) / 2;
            float offsetY = (viewHeight - (minScale * imageHeight)) / 2;
            workMatrix.reset();
            workMatrix.postScale(minScale, minScale);
            workMatrix.postTranslate(offsetX, offsetY);
            currentMatrix.set(workMatrix);
            invalidate();
            zoomed = false;
        } else {
            float offsetX = (viewWidth - (maxScale * imageWidth)) / 2;
            float offsetY = (viewHeight - (maxScale * imageHeight)) / 2;
            workMatrix.reset();
            workMatrix.postScale(maxScale, maxScale);
            workMatrix.postTranslate(offsetX, offsetY);
            currentMatrix.set(workMatrix);
            invalidate();
            zoomed = true;
        }
    }

    /**
     * 请使用本方法设置点击listener
     */
    public void setOnClickListenerNative(OnImageClickListener listener) {
        // onTouchEvent handles every event itself without calling super, so taps reach callers
        // through this listener.
        clickListener = listener;
    }

    public interface OnImageClickListener {
        public void onImageClick();
    }

}
