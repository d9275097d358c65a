/*
 * Shrinks bitmaps by re-encoding them as JPEG at falling quality until the encoded bytes fit a
 * kilobyte budget, then either decodes those bytes into a new Bitmap or hands back the byte stream
 * itself. Other helpers write a bitmap to a .jpg file, draw a drawable resource into the
 * lower-right corner of a copy of a bitmap, decode a file, and copy a file's decoded dimensions
 * into a ContributeImageItem. Sizes are compared as whole kilobytes from integer division.
 */
package com.selbezo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.selbezo.model.entity.ContributeImageItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtils {
    /**
     * Encodes at quality 100, then lowers quality by 5 per pass while the output exceeds 120 KB.
     * When quality would reach 0 the loop breaks, so quality 5 is the lowest tried and the result
     * can still exceed 120 KB. The returned Bitmap is decoded from the final bytes and is a
     * different object from img, which is left as it was.
     */
    public static Bitmap compressToSize(Bitmap img) {
        if (img == null) {
            return null;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, 100, os);

        int options = 100;
        // Integer division rounds down, so 123,900 bytes counts as 120 KB and stops the loop.
        while (os.toByteArray().length / 1024 > 120) {
            options -= 5;
            if (100 < options || options <= 0) {
                break;
            }
            os.reset();
            img.compress(Bitmap.CompressFormat.JPEG, options, os);
        }
        Logger2.log("BitmapUtil", os.toByteArray().length / 1024 + "");
        Bitmap btmp = BitmapFactory.decodeStream(
                new ByteArrayInputStream(os.toByteArray()), null, null);
        return btmp;
    }

    /**
     * Returns img itself when its quality-100 JPEG is under 80 KB. In every other case the
     * returned Bitmap comes from compressToSize(img).
     */
    public static Bitmap compressForUpload(Bitmap img) {
        if (img == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        img.compress(Bitmap.CompressFormat.JPEG, 100, os);

        if (os.toByteArray().length / 1024 > 1024) {
            os.reset();
            img.compress(Bitmap.CompressFormat.JPEG, 50, os);
        } else if (os.toByteArray().length / 1024 < 80) {
            return img;
        }

        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
        // allocates no pixels.
        BitmapFactory.decodeStream(is, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // A 1920x1080 image takes the width branch: be = (int)(1920 / 480f) = 4. A square image
        // matches neither branch, so be stays 1.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        is = new ByteArrayInputStream(os.toByteArray());
        BitmapFactory.decodeStream(is, null, newOpts);
        // 对原图进行质量压缩
        return compressToSize(img);
    }

    /**
     * Starts at quality 85 and steps down by 10 while the output exceeds 100 KB. The check comes
     * before re-encoding, so the last bytes kept are from the step above minQuality. With
     * minQuality 50 it tries 85, 75, 65 and 55, then 45 breaks and the quality-55 bytes are
     * decoded. Returns null for null input or when any step throws.
     */
    public static Bitmap compressWithMinQuality(Bitmap img, int minQuality) {
        Bitmap btmp = null;

        if (img == null) {
            return btmp;
        }

        ByteArrayOutputStream os = null;
        ByteArrayInputStream is = null;
        try {
            os = new ByteArrayOutputStream();

            int options = 85;
            img.compress(Bitmap.CompressFormat.JPEG, options, os);

            while (os.toByteArray().length / 1024 > 100) {
                options -= 10;
                if (options <= minQuality) {
                    break;
                }

                os.reset();
                img.compress(Bitmap.CompressFormat.JPEG, options, os);
            }
            is = new ByteArrayInputStream(os.toByteArray());
            btmp = BitmapFactory.decodeStream(is, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return btmp;
    }

    /**
     * Same loop as compressWithMinQuality but starting at 95 with steps of 5, returning the open
     * stream so the caller can read or write its bytes. With minQuality 80 it tries 95, 90 and 85;
     * 80 then breaks, leaving the quality-85 encoding.
     */
    public static ByteArrayOutputStream compressToStream(Bitmap img,
                                                         int minQuality) {
        if (img == null) {
            return null;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        int options = 95;
        img.compress(Bitmap.CompressFormat.JPEG, options, os);

        while (os.toByteArray().length / 1024 > 100) {
            options -= 5;
            if (options <= minQuality) {
                break;
            }

            os.reset();
            img.compress(Bitmap.CompressFormat.JPEG, options, os);
        }
        return os;
    }

    /**
     * Writes bitmap as fileName + ".jpg" at quality 50, replacing any file of that name and
     * creating folder if needed. Recycling runs in the finally block, so with recycle set the
     * bitmap is recycled even when the write fails. A null bitmap or folder returns before that
     * block, so nothing is recycled then.
     */
    public static void saveBitmap(File folder, String fileName, Bitmap bitmap,
                                  boolean recycle) {
        if (bitmap == null || folder == null) {
            return;
        }
        try {
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File file = new File(folder, fileName + ".jpg");
            while (file.exists()) {
                file.delete();
            }

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (recycle && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    static Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

    /**
     * Copies bmBase into a mutable ARGB_8888 bitmap and draws the resource image at alpha 180 near
     * its lower-right corner. On success bmBase is recycled, so the caller must not use it
     * afterwards. If any step throws, bmBase itself is returned.
     */
    public static Bitmap addWatermark(Context ctx, int waterMarkResId, Bitmap bmBase) {
        Bitmap ret;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            ret = bmBase.copy(Bitmap.Config.ARGB_8888, true);
            BitmapFactory.decodeResource(ctx.getResources(), waterMarkResId, options);
            int bmWidth = options.outWidth;
            int bmHeight = options.outHeight;

            int w = ret.getWidth();
            int h = ret.getHeight();
            if (bmWidth > w / 2) {
                bmHeight = w / 2 * bmHeight / bmWidth;
                bmWidth = w / 2;
            }
            if (bmHeight > h / 2) {
                bmWidth = h / 2 * bmWidth / bmHeight;
                bmHeight = h / 2;
            }
            options.inJustDecodeBounds = false;
            options.outWidth = bmWidth;
            options.outHeight = bmHeight;
            Bitmap bmWater;
            bmWater = BitmapFactory.decodeResource(ctx.getResources(), waterMarkResId, null);

            Bitmap bmpWaterMark = Bitmap.createBitmap(ret);
            Canvas canvas = new Canvas(bmpWaterMark);
            Paint p = new Paint();
            // Margins depend on the base width: under 1024 px both are 14, from 1024 up to 1919 px
            // both are 18, and from 1920 px on both are 24.
            int margin = 14, wmBottomMargin = 18;
            if (w < 1920 && w >= 1024){
                margin = 18;
            }else if (w < 1024){
                wmBottomMargin = 14;
            }else {
                margin = 24;
                wmBottomMargin = 24;
            }
            p.setAlpha(180);
            // Math.abs keeps the offsets non-negative when the watermark is larger than the base:
            // w = 100, a 150 px wide mark and margin 14 give abs(-64) = 64.
            canvas.drawBitmap(bmWater, Math.abs(w - bmWater.getWidth() - margin),
                    Math.abs(h - bmWater.getHeight() - wmBottomMargin), p);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            bmWater.recycle();
            bmWater.recycle();
            bmBase.recycle();
            ret.recycle();
            return bmpWaterMark;
        } catch (Exception e) {
            e.printStackTrace();
            ret = bmBase;
            return ret;
        }
    }

    /**
     * 解码文件
     */
    public static Bitmap decodeFile(File f) {
        // Returns null for a null or missing file, and the decoder also returns null for content
        // it cannot decode.
        if (f == null)
            return null;
        if (f.exists()) {
            return BitmapFactory.decodeFile(f.getAbsolutePath());
        }

        return null;
    }

    /**
     * Decodes the whole image only to read its size. When the file is missing or cannot be
     * decoded, imgItem is left unchanged.
     */
    public static void readImageSize(File targetFile, ContributeImageItem imgItem) {
        if (targetFile == null || imgItem == null) {
            return;
        }
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(new FileInputStream(targetFile));
            if (bmp != null) {
                imgItem.setImageHeight(bmp.getHeight());
                imgItem.setImageWidth(bmp.getWidth());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
