/*
 * Queries the media store's external image table for file paths, covering either all images or one
 * folder chosen by bucket display name, and lists folders with an image count for each. Every
 * query sorts by modification time, newest first, reads the rows in a loop and closes the cursor
 * in finally. An exception while reading is swallowed, so the caller gets whatever rows were
 * collected before it, possibly an empty list.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.imagechoose;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class ImageFinder {

    Context context;

    public ImageFinder(Context context) {
        this.context = context;
    }

    /**
     * @Desc 获得图片路径集合
     */
    public ArrayList<String> getImagePaths() {
        // The intent only carries a data URI: getData returns the external images content URI, and
        // nothing is started.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri uri = intent.getData();
        ArrayList<String> imagePaths = new ArrayList<String>();
        // Only the file path column is fetched, so getString(0) reads it.
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver()
                .query(uri, projection, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
        try {
            while (cursor.moveToNext()) {
                String imagePath = cursor.getString(0);
                imagePaths.add(new File(imagePath).getAbsolutePath());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return imagePaths;

    }

    /**
     * @Desc 获得指定文件夹中的图片路径集合
     */
    public ArrayList<String> getImagePathsByBucket(String bucketName) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri uri = intent.getData();
        ArrayList<String> imagePaths = new ArrayList<String>();
        String[] projection = { MediaStore.Images.Media.DATA };
        // The bucket name goes in as a bound argument; String.valueOf turns a null name into the
        // text "null" rather than passing null.
        String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME+"=?";
        String[] selectionArgs = { String.valueOf(bucketName) };
        Cursor cursor = context.getContentResolver()
                .query(uri, projection, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
        try {
            while (cursor.moveToNext()) {
                String imagePath = cursor.getString(0);
                imagePaths.add(new File(imagePath).getAbsolutePath());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return imagePaths;

    }

    /**
     * @Desc 获得图片文件夹集合
     */
    public ArrayList<FolderInfo> getImageBuckets() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Uri uri = intent.getData();
        ArrayList<FolderInfo> imageBuckets = new ArrayList<FolderInfo>();
        // Column order matters below: index 0 is the bucket name, 1 a file path from the group and
        // 2 the per-group count as text.
        String[] projection= new String[]{
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                "COUNT(*) AS count"
        };
        // 借助 selection 拼出 GROUP BY，按文件夹分组统计
        Cursor cursor2 = context.getContentResolver().query(uri, projection, "1 = 1) GROUP BY (" + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
        try {
            while (cursor2.moveToNext()) {
                String imagePath = cursor2.getString(0);
                String absolutePath =new File(imagePath).getAbsolutePath();
                // FolderInfo gets the path column first, then the absolute form of the bucket name
                // with its first character dropped, then the count string.
                FolderInfo folderInfo =  new FolderInfo(cursor2.getString(1),absolutePath.substring(1),cursor2.getString(2));
                imageBuckets.add(folderInfo);
            }
        } catch (Exception e) {

        } finally {
            if (cursor2 != null) {
                cursor2.close();
                cursor2 = null;
            }
        }
        return imageBuckets;
    }

}
