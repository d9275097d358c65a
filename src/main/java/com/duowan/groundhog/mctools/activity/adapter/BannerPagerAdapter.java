/*
 * Turns a list of recommendation items into image pages for a ViewPager and acts as that pager's
 * page listener. setItems rebuilds the page views, wrapping them with a copy of the last item in
 * front and of the first item behind when there are two or more items. toItemIndex maps any page
 * back to its item, both for clicks and for the indicator callback. onPageSelected makes the loop
 * seamless by jumping off the copies.
 */
package com.duowan.groundhog.mctools.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.model.entity.McResourceRecommendItems;
import com.selbezo.model.entity.McResourceRecommendPictureEntity;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 推荐位轮播：首尾各多加一页用于循环滑动，选中页的下标（从0开始）回调给指示点。
 */
public class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    protected Activity activity;
    protected String sourceTag;
    private ViewPager pager;
    private ArgsCallback indicatorCallback;
    private List<McResourceRecommendItems> items = new ArrayList<McResourceRecommendItems>();
    /**
     * Holds one view per page, including the two copies, so its size is the page count. The views
     * are reused by instantiateItem rather than rebuilt.
     */
    private LinkedList<View> pageViews = new LinkedList<View>();

    public BannerPagerAdapter(Activity activity, String sourceTag, ViewPager pager, ArgsCallback indicatorCallback) {
        this.activity = activity;
        this.sourceTag = sourceTag;
        this.pager = pager;
        this.indicatorCallback = indicatorCallback;
        // Installs this adapter as the pager's single change listener, replacing any listener set
        // before.
        pager.setOnPageChangeListener(this);
    }

    /**
     * An empty or null list keeps the pages already shown.
     */
    public void setItems(List<McResourceRecommendItems> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        items.clear();
        items.addAll(list);
        // For 3 items A, B and C the pages become C, A, B, C, A. A single item gives one page and
        // no copies.
        pageViews.clear();
        if (items.size() > 1) {
            addPage(items.get(items.size() - 1));
        }
        for (McResourceRecommendItems item : items) {
            addPage(item);
        }
        if (items.size() > 1) {
            addPage(items.get(0));
        }
        notifyDataSetChanged();
    }

    private void addPage(McResourceRecommendItems item) {
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // Only the first picture is shown. An item without pictures leaves an empty image.
        List<McResourceRecommendPictureEntity> pictures = item.getExtFieldValueShowViews();
        if (pictures != null && !pictures.isEmpty() && pictures.get(0) != null) {
            ImageLoader.displayImage(activity, pictures.get(0).getUrl(), view);
        }
        pageViews.add(view);
    }

    /**
     * Page p maps to item p-1 when the end pages are doubled, item p otherwise.
     */
    private int toItemIndex(int page) {
        // Trace with 3 items: page 0 gives 2, pages 1 to 3 give 0 to 2, and page 4 gives 0.
        if (items.size() <= 1) {
            return page;
        }
        if (page < 1) {
            return items.size() - 1;
        }
        if (page > items.size()) {
            return 0;
        }
        return page - 1;
    }

    protected void onBannerClick(McResourceRecommendItems data, int currentItem) {
        if (data != null && data.getContentRecModuleItems() != null
                && !StringUtil.isEmpty(data.getContentRecModuleItems().getRelatedUrl())) {
            McLauncherUtil.handleUrlScheme((Context) activity, data.getContentRecModuleItems().getRelatedUrl());
        }
        // The event is logged on every click, even when the item has no link to open.
        StatisticsUtil.onEvent(activity, "banner_click/" + sourceTag + "->page:" + currentItem, "");
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The same view object comes back each time this page is created, so its old parent must
        // let it go before it is added again.
        View view = pageViews.get(position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is worked out at click time from the captured page position, so a
                // click on a copy opens the real item it mirrors.
                int index = toItemIndex(position);
                if (index >= 0 && index < items.size()) {
                    onBannerClick(items.get(index), index);
                }
            }
        });
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes every page count as changed, so after setItems the pager rebuilds all pages
        // instead of keeping stale views.
        return POSITION_NONE;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Landing on a doubled end page jumps without animation to the real page at the other end.
     */
    @Override
    public void onPageSelected(int position) {
        if (items.size() > 1) {
            if (position < 1) {
                // With 3 items, landing on page 0 jumps to page 3 and landing on page 4 jumps to
                // page 1, both without animation, so the user never rests on a copy.
                position = items.size();
                pager.setCurrentItem(position, false);
            } else if (position > items.size()) {
                position = 1;
                pager.setCurrentItem(position, false);
            }
        }
        if (indicatorCallback != null && !items.isEmpty()) {
            // The indicator receives the item index, 0 for the first item, not the page number.
            indicatorCallback.handle(toItemIndex(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
