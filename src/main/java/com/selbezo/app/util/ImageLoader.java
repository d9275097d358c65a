/*
 * Wraps one lazily created Picasso instance behind static helpers that load images from URLs,
 * files or drawable resources into views, targets or synchronous bitmaps. Every helper builds its
 * request through createRequest, which picks the Picasso load by the source's runtime class,
 * forces RGB_565 decoding, turns memory caching off unless asked for, and adds rotation,
 * transformation and placeholder when given. applyTo then attaches the request to a view with or
 * without a callback. Network addresses pass through LocalDownloader, which rewrites each URI with
 * HttpEngine.localize before the OkHttp download. Most public helpers return at once on an empty
 * URL or a missing file.
 */
package com.selbezo.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.activity.comment.RoundedCornerTransform;
import com.selbezo.netapi.http.HttpEngine;
import com.selbezo.util.StringUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import com.duowan.groundhog.mctools.R;

import java.io.File;
import java.io.IOException;

/**
 * 图像加载
 */
public class ImageLoader {

	/**
	 * These three marker interfaces add nothing to Picasso's Transformation, Target and Callback;
	 * they let callers use ImageLoader's own type names.
	 */
	public interface ImageTransformation extends Transformation {
	}

	public interface BitmapTarget extends Target {
	}

	public interface ImageCallback extends Callback {
	}

	/** Picasso's downloader, fetching each address as HttpEngine.localize gives it. */
	public static class LocalDownloader extends OkHttpDownloader {
		public LocalDownloader(Context context) {
			super(context);
		}

		@Override
		public Response load(Uri uri, int networkPolicy) throws IOException {
			// The rewritten string is parsed back into a Uri, and the network policy is passed
			// through unchanged.
			return super.load(Uri.parse(HttpEngine.localize(uri.toString())), networkPolicy);
		}
	}

	/**
	 * Built on the first call to picasso(Context) and kept for the life of the process.
	 */
	private static Picasso picasso;

	/** The app's Picasso, set up once with the LocalDownloader. */
	private static synchronized Picasso picasso(Context context) {
		// The method is synchronized, so concurrent first calls still build only one instance.
		if (picasso == null) {
			picasso = new Picasso.Builder(context).downloader(new LocalDownloader(context)).build();
		}
		return picasso;
	}

	/**
	 * 前缀补全
	 *
	 * @param url
	 * @return 完整地址
	 */
	public static String toAbsoluteUrl(String url) {
		// Null, empty and already absolute http or https addresses are returned as they are, with
		// the scheme checked case-insensitively; anything else is treated as a path and appended
		// to the fixed image host, so "/a.png" becomes that host followed by "/a.png".
		if (StringUtil.isEmpty(url) || url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))
			return url;
		else
			return "http://img.picturehost.example" + url;
	}

	/**
	 * 加载图片
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 * @param useCache
	 *            是否使用内存缓存
	 * @return 位图
	 */
	public static Bitmap loadBitmap(final Context context, String url, boolean useCache) {
		// get() runs the request synchronously on the calling thread, and Picasso refuses it on
		// the main thread; an IOException is printed and turned into null.
		RequestCreator creator = createStringRequest(context, url, useCache, null, null, null);
		try {
			return creator.get();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 加载缩放压缩位图
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 * @param useCache
	 *            是否使用内存缓存
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @return 位图
	 */
	public static Bitmap loadResizedBitmap(final Context context, String url, boolean useCache, int width, int height) {
		RequestCreator creator = createStringRequest(context, url, useCache, null, null, null);
		// onlyScaleDown applies the resize only when the source is larger than width by height;
		// smaller images keep their own size.
		creator.resize(width, height).onlyScaleDown();
		try {
			return creator.get();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Goes through displayTransformedCallback with memory caching off and no rotation or
	 * transform.
	 */
	public static void displayImage(Context context, String url, ImageView view, ImageCallback callback) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		displayTransformedCallback(context, url, view, false, null, null, callback);
	}

	public static void displayIntoTarget(Context context, String url, BitmapTarget target) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Memory caching is off here; use displayIntoTargetFlagged with true to keep it.
		displayIntoTargetFlagged(context, url, target, false);
	}

	public static void displayIntoTargetFlagged(Context context, String url, BitmapTarget target, boolean useCache) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		RequestCreator creator = createStringRequest(context, url, useCache, null, null, null);
		// Picasso holds the target only weakly, so the caller must keep a strong reference until
		// the load finishes.
		creator.into(target);
	}

	/**
	 * 显示图片
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 * @param view
	 *            视图
	 * @param useCache
	 *            是否使用内存缓存
	 */
	public static void displayImageFlagged(Context context, String url, ImageView view, boolean useCache) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		RequestCreator creator = createStringRequest(context, url, useCache, null, null, null);
		creator.into(view);
	}

	public static void displayTransformed(Context context, String url, ImageView view, boolean useCache,
			ImageTransformation transform) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Same as displayImageFlagged plus the transform, which Picasso applies after decoding.
		RequestCreator creator = createStringRequest(context, url, useCache, null, transform, null);
		creator.into(view);
	}

	/**
	 * 显示图片
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 * @param view
	 *            视图
	 */
	public static void displayImage(Context context, String url, ImageView view) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		displayTransformedCallback(context, url, view, false, null, null, null);
	}

	public static void displayTransformedView(Context context, String url, ImageTransformation transform, ImageView view) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		displayTransformedCallback(context, url, view, false, null, transform, null);
	}

	/**
	 * rotation is in degrees, as Picasso's rotate takes it; null means no rotation.
	 */
	public static void displayRotated(Context context, String url, ImageView view, Float rotation, ImageCallback callback) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		displayTransformedCallback(context, url, view, false, rotation, null, callback);
	}

	/**
	 * 显示图片
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 * @param view
	 *            视图
	 * @param rotation
	 *            旋转度
	 * @param transform
	 *            变换
	 * @param placeholder
	 * @param callback
	 *            回调
	 */
	public static void displayWithPlaceholder(Context context, String url, ImageView view, Float rotation,
			ImageTransformation transform, Drawable placeholder, ImageCallback callback) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The placeholder shows while loading, and memory caching is always off here, unlike
		// displayWithOptions.
		RequestCreator creator = createStringRequest(context, url, false, rotation, transform, placeholder);
		applyTo(creator, view, callback);
	}

	/**
	 * 显示图片
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 * @param view
	 *            视图
	 * @param useCache
	 *            是否使用内存缓存
	 * @param rotation
	 *            旋转度
	 * @param transform
	 *            变换
	 * @param placeholder
	 * @param callback
	 *            回调
	 */
	public static void displayWithOptions(Context context, String url, ImageView view, boolean useCache, Float rotation,
			ImageTransformation transform, Drawable placeholder, ImageCallback callback) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		RequestCreator creator = createStringRequest(context, url, useCache, rotation, transform, placeholder);
		applyTo(creator, view, callback);
	}

	public static void displayTransformedCallback(Context context, String url, ImageView view, boolean useCache,
			Float rotation, ImageTransformation transform, ImageCallback callback) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Shared path for displayImage, displayTransformedView and displayRotated; it passes no
		// placeholder.
		RequestCreator creator = createStringRequest(context, url, useCache, rotation, transform, null);
		applyTo(creator, view, callback);
	}

	public static void displayResized(Context context, String url, ImageView view, int width, int height) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		RequestCreator creator = createStringRequest(context, url, false, null, null, null);
		creator.resize(width, height).onlyScaleDown();
		// With no callback, applyTo uses the plain into(view).
		applyTo(creator, view, null);
	}

	public static void displayResizedFlagged(Context context, String url, ImageView view, int width, int height,
			boolean useCache) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		RequestCreator creator = createStringRequest(context, url, useCache, null, null, null);
		creator.resize(width, height).onlyScaleDown();
		applyTo(creator, view, null);
	}

	/**
	 * 展示圆角图
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 * @param view
	 *            视图
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param radius
	 *            半径
	 */
	public static void displayCircle(Context context, String url, ImageView view, int width, int height, float radius) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		RoundedCornerTransform transform = new RoundedCornerTransform(radius);
		// Applies RoundedCornerTransform with the given radius and keeps memory caching on, which
		// the other URL helpers leave off unless asked.
		RequestCreator creator = createStringRequest(context, url, true, null, transform, null);
		creator.resize(width, height).onlyScaleDown();
		applyTo(creator, view, null);
	}

	/**
	 * 显示裁剪圆形图片
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 * @param view
	 *            视图
	 */
	@SuppressWarnings("deprecation")
	public static void displayAvatar(Context context, String url, ImageView view) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Crops to a circle and shows the default profile drawable while loading, with memory
		// caching on; getDrawable(int) is the deprecated overload, hence the suppression.
		RequestCreator creator = createStringRequest(context, url, true, null, new CropCircleTransformation(),
				context.getResources().getDrawable(R.drawable.user_profile_default));
		applyTo(creator, view, null);
	}

	/**
	 * 显示裁剪圆形图片
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 * @param view
	 *            视图
	 * @param callback
	 *            回调
	 */
	@SuppressWarnings("deprecation")
	public static void displayAvatar(Context context, String url, ImageView view, ImageCallback callback) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		RequestCreator creator = createStringRequest(context, url, true, null, new CropCircleTransformation(),
				context.getResources().getDrawable(R.drawable.user_profile_default));
		applyTo(creator, view, callback);
	}

	/**
	 * 显示旋转图片
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            地址
	 * @param view
	 *            视图
	 * @param rotation
	 *            旋转度
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param callback
	 *            回调
	 */
	public static void displayRotatedResized(Context context, String url, ImageView view, Float rotation, int width,
			int height, ImageCallback callback) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Exceptions thrown while building or starting the request, such as from a negative size,
		// are printed and swallowed, so the view is left as it was.
		try {
			RequestCreator creator = createStringRequest(context, url, false, rotation, null, null);
			creator.resize(width, height).onlyScaleDown();
			applyTo(creator, view, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void displayFileRotated(Context context, File file, ImageView view, Float rotation, int width,
			int height, ImageCallback callback) {
		// A null or missing file returns early; otherwise the file is read with the same options
		// as the URL helpers.
		if (file == null || !file.exists())
			return;
		try {
			RequestCreator creator = createFileRequest(context, file, false, rotation, null, null);
			creator.resize(width, height).onlyScaleDown();
			applyTo(creator, view, callback);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void displayFile(Context context, File file, ImageView view, int width, int height, ImageCallback callback) {
		if (file == null || !file.exists())
			return;
		RequestCreator creator = createFileRequest(context, file, false, null, null, null);
		creator.resize(width, height).onlyScaleDown();
		applyTo(creator, view, callback);
	}

	public static void displayFileFlagged(Context context, File file, ImageView view, int width, int height, boolean useCache,
			ImageCallback callback) {
		if (file == null || !file.exists())
			return;
		RequestCreator creator = createFileRequest(context, file, useCache, null, null, null);
		creator.resize(width, height).onlyScaleDown();
		applyTo(creator, view, callback);
	}

	/**
	 * There is no empty check here; a null resource falls through to the File branch of
	 * createRequest.
	 */
	public static void displayResourceSimple(Context context, Integer resource, ImageView view) {
		RequestCreator creator = createRequest(context, resource, false, null, null, null);
		applyTo(creator, view, null);
	}

	public static void displayResource(Context context, Integer resource, ImageView view, int width, int height,
			ImageCallback callback) {
		RequestCreator creator = createRequest(context, resource, false, null, null, null);
		creator.resize(width, height).onlyScaleDown();
		applyTo(creator, view, callback);
	}

	private static void applyTo(RequestCreator creator, ImageView view, ImageCallback callback) {
		// Picasso's into(view, callback) is used only when a callback exists; otherwise the plain
		// into(view) is used.
		if (callback != null) {
			creator.into(view, callback);
		} else {
			creator.into(view);
		}
	}

	private static RequestCreator createRequest(Context context, Object source, boolean useCache, Float rotation,
			ImageTransformation transform, Drawable placeholder) {
		RequestCreator creator = null;
		// Integer and String are matched by exact class; every other source, null included, goes
		// to the File load, so a source of any other type fails with ClassCastException.
		if (source != null && source.getClass().equals(Integer.class)) {
			creator = picasso(context).load((Integer) source);
		}else if (source != null && source.getClass().equals(String.class)) {
			creator = picasso(context).load((String) source);
		}  else {
			creator = picasso(context).load((File) source);
		}

		// NO_CACHE skips reading the memory cache and NO_STORE keeps the result out of it; only
		// the memory cache is affected, not the downloader's own caching.
		if (!useCache) {
			creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
		}
		// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888 but has no alpha; the corner and
		// circle transforms draw into new ARGB_8888 bitmaps, which restores transparency.
		creator.config(Bitmap.Config.RGB_565);

		if (rotation != null) {
			creator.rotate(rotation);
		}
		if (transform != null) {
			creator.transform(transform);
		}
		if (placeholder != null) {
			creator.placeholder(placeholder);
		}
		return creator;
	}

	private static RequestCreator createStringRequest(Context context, String url, boolean useCache, Float rotation,
			ImageTransformation transform, Drawable placeholder) {
		// This and createFileRequest only fix the static type of the source before delegating to
		// createRequest.
		return createRequest(context, url, useCache, rotation, transform, placeholder);
	}

	private static RequestCreator createFileRequest(Context context, File file, boolean useCache, Float rotation,
			ImageTransformation transform, Drawable placeholder) {
		return createRequest(context, file, useCache, rotation, transform, placeholder);
	}

	public static class SquareTransformation implements ImageTransformation {

		private float radius;

		public SquareTransformation(float radius) {
			this.radius = radius;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			// Picasso requires a transform that returns a new bitmap to recycle its input;
			// roundCorners always returns a new one, so the source is recycled here.
			Bitmap transformed = roundCorners(source, radius);
			if (transformed != source) {
				source.recycle();
			}
			return transformed;
		}

		@Override
		public String key() {
			return "square()";
		}
	}

	public static class CropCircleTransformation implements ImageTransformation {

		@Override
		public Bitmap transform(Bitmap source) {
			// Example: a 200 by 100 source gives size 100, x = 50 and y = 0, so the shader shifts
			// left by 50 and the circle is cut from the horizontal centre.
			int size = Math.min(source.getWidth(), source.getHeight());

			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap squared = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(squared);

			Paint paint = new Paint();

			// CLAMP tiling; the translation moves the centred square of the source to the canvas
			// origin so the circle samples from it.
			BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			if (x != 0 || y != 0) {
				Matrix matrix = new Matrix();
				matrix.setTranslate(-x, -y);
				shader.setLocalMatrix(matrix);
			}
			paint.setShader(shader);
			paint.setAntiAlias(true);

			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);
			// The source is recycled unconditionally because a new bitmap is always returned, as
			// Picasso's transform contract requires.
			source.recycle();
			return squared;
		}

		@Override
		public String key() {
			return "CropCircleTransformation()";
		}
	}

	/**
	 * 图片圆角
	 * 
	 * @param bitmap
	 *            位图
	 * @param radius
	 *            半径（0 取宽度，-1 取 0）
	 * @return 位图
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Bitmap output = null;
		if (radius == 0) {
			radius = w;
		} else if (radius == -1) {
			radius = 0;
		}

		// A rounded rectangle is drawn as a mask, then SRC_IN keeps the source pixels only where
		// the mask is opaque, leaving the corners transparent; the mask's grey never shows because
		// SRC_IN takes its colour from the source. The input bitmap is not recycled here, and
		// SquareTransformation does that itself.
		output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xffe0e0e0;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(rect);

		paint.setColor(color);
		paint.setAntiAlias(true);

		// Clears the canvas to fully transparent so pixels outside the rounded rectangle stay
		// clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, radius, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}
