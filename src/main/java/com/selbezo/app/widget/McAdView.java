/*
 * Inflates a layout holding one ad image and loads an image URL into it, with rounded corners when
 * a radius is given. Clicks are handled by a listener attached directly to that image.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selbezo.app.util.ImageLoader;
import com.selbezo.util.StringUtil;

import com.duowan.groundhog.mctools.R;

/**
 * mc广告框
 *
 */
public class McAdView extends RelativeLayout {

    private ImageView adImage;

    /**
     * The only constructor takes an AttributeSet, so the view is built by XML inflation; inflating
     * with this as root attaches the layout's views to this RelativeLayout.
     */
    public McAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_mc_ad, this);
        adImage = (ImageView)findViewById(R.id.ad_iv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void loadAd(Context context, String url, float cornerPx) {
        // An empty URL returns without touching the image, so any earlier picture stays shown.
        if(StringUtil.isEmpty(url)) {
            return;
        }

        // A positive radius in pixels goes through SquareTransformation; zero or a negative value
        // loads the image as is.
        if(cornerPx > 0) {
            ImageLoader.displayTransformed(context, url, adImage, true, new ImageLoader.SquareTransformation(cornerPx));
        } else {
            ImageLoader.displayImageFlagged(context, url, adImage, true);
        }
    }

    /**
     * Attached to the image rather than to this view, so taps outside the image are not reported.
     */
    public void setAdIvOnClickListener(View.OnClickListener listener) {
        adImage.setOnClickListener(listener);
    }

}
