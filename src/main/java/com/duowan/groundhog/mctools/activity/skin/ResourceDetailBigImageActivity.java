/*
 * Shows a full-screen pager of large images for the resource list passed in the intent, opening at
 * the requested page and drawing one dot per image under it. One ImageView per image is created up
 * front in onCreate, and the adapter hands these views to the pager by position. The first page to
 * be built also loads a small image into a placeholder view. The placeholder and the progress bar
 * are hidden when a large image finishes loading. The dot row is rebuilt on every page change, and
 * tapping any page closes the activity.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.model.entity.ResourcesImages;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class ResourceDetailBigImageActivity extends Activity {
	private ResourceDetailBigImageActivity activity;
	private LinearLayout dotContainer;

	private List<ResourcesImages> imageList;
	/**
	 * Holds one view per entry of imageList, in the same order, so a pager position indexes both
	 * lists.
	 */
	private List<View> pageViews = new ArrayList<View>();
    private int rotateDegrees;
    /**
     * Set in onCreate and cleared by the first instantiateItem call, so the placeholder image is
     * requested only once.
     */
    private boolean firstLoad;
    private int currentPosition;
    private ImageView placeholderView;
    private ProgressBar progressBar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_detail_big_image_activity);
		getWindowManager();
		Window window = getWindow();
		WindowManager.LayoutParams lps = window.getAttributes();
		// Zero decor padding plus MATCH_PARENT width and height make the window fill the screen.
		window.getDecorView().setPadding(0, 0, 0, 0);
		lps.width = WindowManager.LayoutParams.MATCH_PARENT;
		lps.height = WindowManager.LayoutParams.MATCH_PARENT;
		lps.windowAnimations = R.style.mydialog;
		window.setAttributes(lps);

		activity = this;
	    // May be null; getCount then returns 0 and no page views are built.
	    imageList = (List<ResourcesImages>) getIntent().getSerializableExtra("imageList");
	    getIntent().getStringExtra("title");
		String position = getIntent().getStringExtra("position");
		rotateDegrees = getIntent().getIntExtra("rotate",0);
		
		 // The position extra arrives as a string: "2" gives page 2, while a missing or
		 // non-numeric value such as null or "abc" throws and falls back to page 0.
		 try{
			   currentPosition = Integer.valueOf(position);
		 }catch(Exception e){
			 currentPosition = 0;
			 e.printStackTrace();
		 }

		firstLoad = true;
		placeholderView = (ImageView) findViewById(R.id.imgview);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		final ViewPager pager = (ViewPager) findViewById(R.id.images_pager);
		dotContainer = (LinearLayout) findViewById(R.id.game_ad_dot);

		// The views must exist before the adapter is attached, because instantiateItem reads
		// pageViews.get(i) for each page.
		if (imageList != null && imageList.size()>0) {
			for (int i = 0; i < imageList.size(); i++) {
				ImageView img = new ImageView(activity);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				img.setLayoutParams(layoutParams);
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				img.setVisibility(View.VISIBLE);
				pageViews.add(img);
			}
		}

		final ResourceDetailImagePagerAdapter adapter= new ResourceDetailImagePagerAdapter();
		pager.setAdapter(adapter);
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
		// Draws the dots for the starting page; after this, onPageSelected redraws them.
		updateDots();
		PushAgent.getInstance(this).onAppStart();
	}
	
	/**
	 * Rebuilds the whole dot row from scratch; with 3 images and currentPosition 1 it adds gray,
	 * orange, gray, and with a single image the row is left empty.
	 */
	private void updateDots(){
		if (dotContainer == null || imageList == null || imageList.size()<=0) {
			return;
		}
		dotContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
			if (imageList != null&& imageList.size()>1) {
				for (int i = 0; i < imageList.size(); i++) {
					ImageView imageView = (ImageView) inflater.inflate(
							R.layout.banner_image, null);
					if (currentPosition == i) {
						imageView.setImageResource(R.drawable.dot_orange);
					} else {
						imageView.setImageResource(R.drawable.dot_gray);
					}
					// Converts 4dp to pixels and applies it to the left and right of each dot.
					imageView.setPadding(ContributeHelper.dpToPx(activity, 4f),
							0, ContributeHelper.dpToPx(activity, 4f), 0);
					
					dotContainer.addView(imageView);
				}
			}
		
	}

	class ResourceDetailImagePagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView((ImageView) arg2);
		}

		@Override
		public int getCount() {
			return imageList == null ? 0 : imageList.size();
		}

		@Override
		public Object instantiateItem(final View v, final int i) {
			// Reuses the prebuilt view; i stays below pageViews.size() because getCount returns
			// imageList.size().
			final ImageView imageView = (ImageView) pageViews.get(i);
			final String url = imageList.get(i).getBigImageUrl();
			// Shown every time a page is built and hidden only in onSuccess, so a failed load
			// leaves it visible.
			progressBar.setVisibility(View.VISIBLE);
			if(firstLoad){
				placeholderView.setVisibility(View.VISIBLE);
				firstLoad = false;
				// The placeholder gets the small image rotated by 90 degrees and sized from the
				// second value of the screen size.
				ImageLoader.displayRotatedResized(activity, imageList.get(i).getSmallImageUrl(),placeholderView, 90f, DensityUtil.getScreenSize(activity)[1], 0,null);
			}

			// The large image is rotated by the intent's rotate extra, which defaults to 0.
			ImageLoader.displayRotatedResized(activity, url,imageView, Float.valueOf(rotateDegrees), DensityUtil.getScreenSize(activity)[1], 0,

			new ImageLoader.ImageCallback() {
				@Override
				public void onError() {
					ToastUtil.showToast(activity,"图片加载失败");
				}
				@Override
				public void onSuccess() {
					placeholderView.setVisibility(View.GONE);
		            progressBar.setVisibility(View.GONE);
				}
			});
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((ViewPager) v).addView(imageView, 0);
			// The view itself is the page key, so isViewFromObject can compare by identity.
			return imageView;
		}
		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

	}
}
