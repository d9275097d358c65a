/*
 * Shows a full-screen pager that joins two image sources: large images fetched from the URLs in
 * the intent's list, then bitmaps that SkinCache holds for the given skinId. Positions below
 * imageListSize map to the URL list. Later positions map to skinBitmaps, offset by imageListSize.
 * totalCount is the sum of both sizes and serves as the page count. The dot row uses the same
 * mapping, and tapping a page closes the activity.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.skin.SkinCache;
import com.selbezo.model.entity.ResourcesImages;
import com.selbezo.util.BitmapUtils;
import com.umeng.message.PushAgent;

import java.util.List;

public class SkinBigImageActivity extends Activity {
	SkinBigImageActivity activity;
	LinearLayout dotContainer;

	List<ResourcesImages> imageList;
	/**
	 * Bitmaps read from SkinCache for skinId; may be null, which counts as zero pages.
	 */
	List<Bitmap> skinBitmaps;
	Integer skinId = null;
	int currentPosition = 0;
	/**
	 * Computed once in onCreate; the adapter count does not follow later changes to either list.
	 */
	int totalCount = 0;
	int imageListSize = 0;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_detail_big_image_activity);
		getWindowManager();
		Window window = getWindow();
		WindowManager.LayoutParams lps = window.getAttributes();
		lps.windowAnimations = R.style.mydialog;
		window.setAttributes(lps);

		activity = this;
		imageList = (List<ResourcesImages>) getIntent().getSerializableExtra("imageList");
		// A missing skinId extra reads as 0.
		skinId = getIntent().getIntExtra("skinId", 0);
		skinBitmaps = SkinCache.getInstance().getBitmapList(skinId);
		
		// For example, 2 URLs and 3 cached bitmaps give totalCount 5 and imageListSize 2.
		totalCount += imageList == null?0:imageList.size();
		totalCount += skinBitmaps == null?0:skinBitmaps.size();
	    imageListSize = imageList == null?0:imageList.size();
	    
	    
	    getIntent().getStringExtra("title");
		currentPosition = getIntent().getIntExtra("position",0);
		final ViewPager pager = (ViewPager) findViewById(R.id.images_pager);
		dotContainer = (LinearLayout) findViewById(R.id.game_ad_dot);
		pager.setAdapter(new SkinImagePagerAdapter());
		pager.setCurrentItem(currentPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int arg0) {
				currentPosition = arg0;
				updateDots();
			}
		});
		updateDots();
		PushAgent.getInstance(this).onAppStart();
	}
	
	private boolean isEmpty(List list){
		if(list == null || list.size() == 0){
			return true;
		}else{
			return false;
		}
	}
	
	private void updateDots(){
		// Nothing is drawn when both sources are empty or the container is missing.
		if (dotContainer == null || (isEmpty(imageList) && isEmpty(skinBitmaps))) {
			return;
		}
		dotContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
			// Dots appear only when there is more than one page across both lists.
			if (totalCount> 1) {
				if(imageList != null){
				for (int i = 0; i < imageList.size(); i++) {
					ImageView imageView = (ImageView) inflater.inflate(R.layout.banner_image, null);
					if (currentPosition == i) {
						imageView.setImageResource(R.drawable.dot_orange);
					} else {
						imageView.setImageResource(R.drawable.dot_gray);
					}
					dotContainer.addView(imageView);
				}
				}
				
				if(skinBitmaps != null){
					for (int i = 0; i < skinBitmaps.size(); i++) {
						ImageView imageView = (ImageView) inflater.inflate(R.layout.banner_image, null);
						// Cached-bitmap dots are offset by imageListSize: with imageListSize 2 and
						// currentPosition 3, the second bitmap dot is orange.
						if (currentPosition == (imageListSize+i)) {
							imageView.setImageResource(R.drawable.dot_orange);
						} else {
							imageView.setImageResource(R.drawable.dot_gray);
						}
						dotContainer.addView(imageView);
					}
				}
			}
		
	}

	class SkinImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return totalCount;
		}

		@Override
		public Object instantiateItem(final View v, final int i) {
			// A fresh view is created each time the pager builds a page; destroyItem removes it
			// again.
			ImageView imageView = new ImageView(activity);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// Positions below imageListSize load from a URL; the rest come from the cached
			// bitmaps.
			if( i < imageListSize){
				String url = imageList.get(i).getBigImageUrl();
				ImageLoader.displayTransformedView(activity, url,
					new ImageLoader.ImageTransformation() {
					@Override
					public Bitmap transform(Bitmap source) {
						// The source is recycled only when compression produced a separate bitmap,
						// because recycling the returned object would make the result unusable.
						Bitmap result = BitmapUtils.compressForUpload(source);
						if (result != source) {
							source.recycle();
						}
						return result;
					}

					@Override
					public String key() {
						// Fixed key handed to the loader together with this transformation.
						return "square()";
					}
				},imageView);
			}else{
				// Maps the position into skinBitmaps; an index out of range leaves the page blank
				// rather than throwing.
				int index = i - imageListSize;
				if(index >= 0 && index < skinBitmaps.size()){
				  imageView.setImageBitmap(skinBitmaps.get(index));
				}
			}
			((ViewPager) v).addView(imageView, 0);
			return imageView;
		}
		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView((ImageView) arg2);
		}

	}
}
