/*
 * Handles taps on video-section banners by reusing the shared banner pager and overriding only the
 * click. A banner with a related URL opens through the app's URL-scheme launcher. Otherwise the
 * video detail screen opens for the related id. Every tap is logged as a statistics event.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.duowan.groundhog.mctools.activity.adapter.BannerPagerAdapter;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.model.entity.McResourceRecommendItems;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;

public class VideoBannerPagerAdapter extends BannerPagerAdapter{

	public VideoBannerPagerAdapter(Activity activity, String sourceTag,ViewPager vp, ArgsCallback refreshCallback) {
		super(activity, sourceTag, vp, refreshCallback);
	}

	/**
	 * Null data or a null module item skips navigation, but the click is still logged with the
	 * source tag and the page index.
	 */
	@Override
	protected void onBannerClick(McResourceRecommendItems data,int currentItem) {
		//banner的点击
		if (data != null && data.getContentRecModuleItems() != null && !StringUtil.isEmpty(data.getContentRecModuleItems().getRelatedUrl())) {
			McLauncherUtil.handleUrlScheme((Context) activity, data.getContentRecModuleItems().getRelatedUrl());
		}else if (data != null && data.getContentRecModuleItems() != null) {
			VideoDetailActivity.start(activity, data.getContentRecModuleItems().getRelatedId());
		}
		StatisticsUtil.onEvent(activity, "banner_click/" + this.sourceTag + "->page:" + currentItem,"");
	
	}

}
