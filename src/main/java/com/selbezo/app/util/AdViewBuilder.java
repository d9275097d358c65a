/*
 * Builds McAdView banners in code and adds them to a parent container, converting every height and
 * margin from dp to pixels with DisplayUtil.dip2px. createClickableAd wires a click handler that
 * first reports a resource statistic and then hands the URL to McLauncherUtil. The other two
 * builders give the ad the fixed view id 1, and createAdWithDivider also adds a 1 dp line laid out
 * below that id. All params are RelativeLayout ones, and the BELOW rule only takes effect when the
 * parent is a RelativeLayout.
 */
package com.selbezo.app.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbezo.app.widget.McAdView;
import com.selbezo.util.DisplayUtil;

/**
 * 广告视图构建器
 */
public class AdViewBuilder {

    /**
     * 创建可点击的广告视图
     *
     * @param context      上下文
     * @param parent       父容器
     * @param url          点击跳转URL
     * @param height       广告高度(dp)
     * @param leftMargin   左边距(dp)
     * @param topMargin    上边距(dp)
     * @param rightMargin  右边距(dp)
     * @param bottomMargin 下边距(dp)
     * @param resourceId   资源ID（用于统计）
     * @return 广告视图
     */
    public static McAdView createClickableAd(final Context context, ViewGroup parent, final String url,
                                             int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin,
                                             final int resourceId) {
        // The view is built with a null attribute set because it is created in code, not inflated
        // from XML.
        McAdView adView = new McAdView(context, null);
        adView.setAdIvOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 埋点资源统计
                GameUtils.reportResourceStat(context, 2, resourceId,
                        300, 1, null);
                McLauncherUtil.handleUrlScheme(context, url);

            }
        });
        // Width always matches the parent; only the height comes from the dp argument after
        // conversion to pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, height));
        params.setMargins(DisplayUtil.dip2px(context, leftMargin),
                DisplayUtil.dip2px(context, topMargin),
                DisplayUtil.dip2px(context, rightMargin),
                DisplayUtil.dip2px(context, bottomMargin));
        adView.setLayoutParams(params);
        // addView without params uses the layout params already set on the view just above.
        parent.addView(adView);
        return adView;
    }

    /**
     * 创建带分隔线的广告视图
     *
     * @param context      上下文
     * @param parent       父容器
     * @param height       广告高度(dp)
     * @param leftMargin   左边距(dp)
     * @param topMargin    上边距(dp)
     * @param rightMargin  右边距(dp)
     * @param bottomMargin 下边距(dp)
     * @return 广告视图
     */
    public static McAdView createAdWithDivider(Context context, ViewGroup parent,
                                               int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        McAdView adView = new McAdView(context, null);
        // The divider's BELOW rule points at this id; two such ads in one parent would share id 1
        // and make that rule ambiguous.
        adView.setId(1);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, height));
        adParams.setMargins(DisplayUtil.dip2px(context, leftMargin),
                DisplayUtil.dip2px(context, topMargin),
                DisplayUtil.dip2px(context, rightMargin),
                DisplayUtil.dip2px(context, bottomMargin));
        // Here the params go in with addView instead of being set on the view first; the effect is
        // the same.
        parent.addView(adView, adParams);

        TextView vLine = new TextView(context);
        // The divider is exactly 1 dp tall and shares the ad's left and right margins but has no
        // vertical margins, so in a RelativeLayout it sits right after the ad's bottom margin.
        RelativeLayout.LayoutParams vLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 1));
        vLineParams.setMargins(
                DisplayUtil.dip2px(context, leftMargin),
                0,
                DisplayUtil.dip2px(context, rightMargin),
                0);
        vLineParams.addRule(RelativeLayout.BELOW, 1);
        vLine.setBackgroundColor(Color.parseColor(""));
        parent.addView(vLine, vLineParams);
        return adView;
    }

    /**
     * 创建普通广告视图
     *
     * @param context      上下文
     * @param parent       父容器
     * @param height       广告高度(dp)
     * @param leftMargin   左边距(dp)
     * @param topMargin    上边距(dp)
     * @param rightMargin  右边距(dp)
     * @param bottomMargin 下边距(dp)
     * @return 广告视图
     */
    public static McAdView createAd(Context context, ViewGroup parent,
                                    int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        McAdView adView = new McAdView(context, null);
        // Same fixed id 1 as in createAdWithDivider, so sibling views can place themselves
        // relative to this ad by that id.
        adView.setId(1);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, height));
        adParams.setMargins(DisplayUtil.dip2px(context, leftMargin),
                DisplayUtil.dip2px(context, topMargin),
                DisplayUtil.dip2px(context, rightMargin),
                DisplayUtil.dip2px(context, bottomMargin));
        parent.addView(adView, adParams);
        return adView;
    }
}
