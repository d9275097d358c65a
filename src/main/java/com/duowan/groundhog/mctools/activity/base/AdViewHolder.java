/*
 * Caches a row's McAdView so a recycled row can reuse it.
 */
package com.duowan.groundhog.mctools.activity.base;

import com.selbezo.app.widget.McAdView;

/**
 * Row holder for an image ad built by AdViewBuilder.
 */
public class AdViewHolder {
    public McAdView adView;
}
