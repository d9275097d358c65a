/*
 * Image-loader transformation that copies each bitmap into a new ARGB_8888 bitmap with rounded
 * corners of the configured radius, and recycles the input.
 */
package com.duowan.groundhog.mctools.activity.comment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selbezo.app.util.ImageLoader;

public class RoundedCornerTransform implements ImageLoader.ImageTransformation {
    /**
     * Corner radius in pixels; 0 means use the bitmap width as the radius, and -1 means square
     * corners.
     */
    private float radius;

    public RoundedCornerTransform(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap shrinkBitmap) {
        Bitmap roundedBitmap = roundCorners(shrinkBitmap, radius);
        // roundCorners always creates a new bitmap, so the input is always recycled here and the
        // caller must not use it afterwards.
        if (roundedBitmap != shrinkBitmap) {
            shrinkBitmap.recycle();
        }

        return roundedBitmap;
    }

    private Bitmap roundCorners(Bitmap bitmap, float round) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (round == 0) {
            round = width;
        } else if (round == -1) {
            round = 0;
        }
        // 创建一个空白的Bitmap，和原始图片同等大小
        Bitmap output = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        // 创建画布
        Canvas canvas = new Canvas(output);
        final int color = 0xffe0e0e0;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        paint.setColor(color);
        // 画笔抗锯齿
        paint.setAntiAlias(true);
        // 画布颜色RGB值都是0,透明度是0，全透明
        canvas.drawARGB(0, 0, 0, 0);
        // 画圆角矩形
        canvas.drawRoundRect(rectF, round, round, paint);
        // With SRC_IN the image is kept only where the rounded rectangle was drawn, taking that
        // shape's alpha, so the grey fill acts only as a mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 画图片
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    @Override
    public String key() {
        return "square()";
    }
}
