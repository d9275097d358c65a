/*
 * Shrinks image files to JPEG, or to PNG for oversized GIFs, on external storage, or copies them
 * when they are already small enough. The two maxKb methods write into the fixed mctools/user
 * folder and derive JPEG quality from the size limit divided by the file size. compressForUpload
 * writes into a folder the caller names and takes its quality from 8000 divided by the size in KB.
 * Paths that copy rather than re-encode go through copyImage, which turns WEBP sources into JPEG.
 * Decoding goes through two-pass helpers that read bounds first, then downsample with an
 * inSampleSize and ask for RGB_565.
 */
package com.selbezo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressUtil {

    /**
     * 根据需求的高宽以及图片实际的高宽计算SampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        // This reads outHeight and outWidth, so options must already hold the result of a
        // bounds-only decode.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // The larger rounded ratio wins, so the side that overshoots most decides: 4000x3000
            // against 1000x1000 gives ratios 4 and 3, so 4.
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    /**
     * Writes distFileName under mctools/user on external storage and returns that File even when
     * decoding failed. quality is a 0 to 1 fraction, and width and height only matter when the
     * file has to be downsampled.
     */
    public static File compressImageWithQuality(String srcPath,String distFileName,int maxKb,float quality,int width,int height){
        Bitmap bitmap = null;
        File srcFile = new File(srcPath);
        File dirPath = null;
        try {
        	dirPath = new File(Environment.getExternalStorageDirectory(), "mctools/user");
        	if(!dirPath.exists()){
        		dirPath.mkdirs();
        	}
            FileInputStream is = new FileInputStream(new File(srcPath));

            //原始图片大小（KB）
            double fileSize = is.available() / 1024;
            float scale;
            if (fileSize < maxKb)    //如果原始大小已经小于最大KB，不需要压缩，直接复制
            {
                is.close();
                String dstPath = new File(dirPath, distFileName).getAbsolutePath();
                copyImage(srcPath,dstPath);
                return new File(dirPath, distFileName);
            }

            //计算压缩比例
            scale = (float) ((double) maxKb / fileSize);

            // scale is the allowed fraction of the current size, so maxKb 200 on a 1000 KB file
            // gives 0.2. Below the requested quality the image is downsampled to width by height
            // and keeps that quality; otherwise it is decoded at full size and scale becomes the
            // quality, so 500 on 600 KB gives about 0.83, which is JPEG 83.
            if (scale < quality)   //太大的图先用采样缩放
            {
                bitmap = decodeSampledBitmap(srcPath, width, height);
            } else {                //否则直接解析图片
                // The stream is still at its start, because available() consumes nothing.
                bitmap = BitmapFactory.decodeStream(is);
                quality = scale;
            }
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }


        // An earlier file with the same name is deleted so no stale bytes remain in the result.
        File distFile = new File(dirPath, distFileName);
        if (distFile.exists())
        {
            distFile.delete();
        }

        try {
            distFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(distFile);

        		// If there is no decoded bitmap, the output stays a new empty file.
        		if(bitmap!=null){
        		    // The 0 to 1 fraction is scaled to the 0 to 100 range that compress expects.
        		    bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (quality * 100), fos);
        		}
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Recycling in finally frees the pixel memory whether or not the write succeeded.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return distFile;

    }



    /**
     * Works like compressImageWithQuality but always decodes at full resolution, with JPEG quality
     * set only by maxKb over the file size: 300 on 1200 KB gives 25.
     */
    public static File compressImageFile(String srcPath,String distFileName,int maxKb){
        Bitmap bitmap = null;
        File distFile = null;
        float quality = 0.8f;
        File dirPath = null;
        try {

        	dirPath = new File(Environment.getExternalStorageDirectory(), "mctools/user");
        	if(!dirPath.exists()){
        		dirPath.mkdirs();
        	}
            FileInputStream is = new FileInputStream(new File(srcPath));

            //原始图片大小（KB）
            double fileSize = is.available() / 1024;
            if (fileSize < maxKb)    //如果原始大小已经小于最大KB，不需要压缩，直接复制
            {
                is.close();
                String dstPath = new File(dirPath, distFileName).getAbsolutePath();
                copyImage(srcPath,dstPath);
                return new File(dirPath, distFileName);
            }

            //计算压缩比例
            quality = (float) ((double) maxKb / fileSize);

            //直接解析图片
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }


        distFile = new File(dirPath, distFileName);
        if (distFile.exists())
        {
            distFile.delete();
        }

        try {
            distFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(distFile);

        		if(bitmap!=null){
        		    bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (quality * 100), fos);
        		}
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return distFile;

    }

        /**
         * Copies srcPath to dstPath unless both are the same non-blank path. On ICE_CREAM_SANDWICH
         * and later, a source that ImageTypeUtil reports as WEBP is re-encoded as JPEG instead,
         * and any exception while detecting or converting falls back to a plain copy.
         */
        private static void copyImage(String srcPath,String dstPath){
           if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
               try {
                   ImageTypeUtil.ImageType type = ImageTypeUtil.getImageType(srcPath);
                   if(type== ImageTypeUtil.ImageType.WEBP){
                       convertWebpToJpeg(srcPath,dstPath);
                   }else{
                       if(!StringUtil.isEmpty(srcPath) && srcPath.equals(dstPath)){
                           return;
                       }
                       FileUtils.copyFile(new File(srcPath),new File(dstPath));
                   }
               } catch (Exception e) {
            	   if(!StringUtil.isEmpty(srcPath) && srcPath.equals(dstPath)){
                       return;
                   }
                   FileUtils.copyFile(new File(srcPath),new File(dstPath));
               }
           }else{
        	   if(!StringUtil.isEmpty(srcPath) && srcPath.equals(dstPath)){
                   return;
               }
               FileUtils.copyFile(new File(srcPath),new File(dstPath));
           }
        }

    /**
     * 压缩上传图片
     *
     * @param imagePath 原始文件路径
     * @param distpath  目标目录（相对于外部存储）
     * @param distFileName  目标文件名
     */
    public static File compressForUpload(Context ctx, String imagePath, String distpath, String distFileName) {
        // Returns null for a blank path or folder and for a missing source; otherwise the target
        // is distFileName inside distpath under external storage.
        if (StringUtil.isEmpty(imagePath) || StringUtil
            .isEmpty(distpath)) {
            return null;
        }
        // 原始文件
        File srcFile = new File(imagePath);
        if (!srcFile.exists()) {
            return null;
        }

        // 压缩之后目标文件
        File dirPath = new File(Environment.getExternalStorageDirectory(),
        		distpath);
        if(!dirPath.exists()){
        	dirPath.mkdirs();
        }
        File distFile = new File(dirPath,distFileName);
        // Size is in whole KB from the file length, so 150000 bytes gives 146.
        long fileSizeKb = srcFile.length() / 1024;

        //判断gif的图片
        if(imagePath.substring(imagePath.lastIndexOf("/")+1).toLowerCase().contains(".gif")){

        	if(fileSizeKb <= 1*1024){
        		// A GIF of up to 1024 KB comes back as the source file itself, so the caller gets
        		// the original path and no copy in distpath.
        		return srcFile;
        	}else if(ctx != null){
        		// Larger GIFs continue into the still-image path below, and the toast only shows
        		// when a context is given.
        		ToastUtil.showToast(ctx.getApplicationContext(),"GIF图大于1MB，将被压缩成静态图片");
        	}

        }

        
        // Files of up to 100 KB are copied unchanged, except that copyImage converts WEBP to JPEG.
        if (fileSizeKb <= 100) {
        	copyImage(srcFile.getAbsolutePath(),distFile.getAbsolutePath());
        	return distFile;
        }

        // Quality falls as size grows, with a floor of 50: 120 KB gives 66, while 400 KB gives 20,
        // which is raised to 50.
        int quality = (int) (8000 / (double)fileSizeKb);
        quality = quality < 50 ? 50 : quality;

        // decodeScaledBitmap keeps the width near 1200 pixels or less.
        Bitmap bitmap = decodeScaledBitmap(imagePath);

        try {
            FileOutputStream fos = new FileOutputStream(distFile);
            
        if(imagePath.substring(imagePath.lastIndexOf("/")+1).toLowerCase().contains(".gif")){
        	// Oversized GIFs are written as PNG, a lossless format on which the quality value has
        	// no effect.
        	bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
        }else{
        	
				if (imagePath.substring(imagePath.lastIndexOf("/") + 1)
						.toLowerCase().contains(".png")) {
					// A PNG source is drawn over a white background before JPEG encoding, because
					// JPEG stores no transparency.
					Bitmap destBitmap = Bitmap.createBitmap(bitmap.getWidth(),
							bitmap.getHeight(), Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(destBitmap);
					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(bitmap, 0, 0, null);
					bitmap = destBitmap;
				}
        		
        		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        }
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // The target File is returned even when encoding threw, so it may be missing or
        // incomplete.
        return distFile;
    }



    /**
     * Decodes in two passes. The bounds pass reads only the dimensions, then an image wider than
     * 1200 pixels is sampled by ceil(width / 1200), so 3000 wide gives 3. Returns null if the real
     * decode throws, since the bounds pass yields no bitmap.
     */
    public static Bitmap decodeScaledBitmap(String path) {


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap b = BitmapFactory.decodeFile(path,options);
        if (options.outWidth > 1200) {
            options.inSampleSize = (int) Math.ceil((options.outWidth/1200f));
        }
        // RGB_565 takes two bytes per pixel instead of four and has no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        try {
            b = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {

        }
        return b;

    }



	/**
	 * Re-encodes any image that can be decoded at srcWebpPath as JPEG at quality 80 and creates
	 * missing parent folders; errors are only printed.
	 */
	public static void convertWebpToJpeg(String srcWebpPath, String dstJpegPath) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			 bitmap = BitmapFactory.decodeFile(srcWebpPath, options);
			 File destFile = new File(dstJpegPath);
			 if(!destFile.getParentFile().exists()){
				 destFile.getParentFile().mkdirs();
			 }
			 FileOutputStream writer = new FileOutputStream(destFile);
			 bitmap.compress(Bitmap.CompressFormat.JPEG, 80, writer);
			 writer.flush();
			 writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}

    /**
     * 根据需求的高宽对图片进行采样解码
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // The bounds pass fills outWidth and outHeight, which calculateInSampleSize turns into the
        // sample size for the real decode; the RGB_565 preference carries over to that decode.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        return BitmapFactory.decodeFile(path, options);
    }

}
