// Stand-in for support-v4 under another name (served as support-core-ui 28): ViewPager, the bottom of the pager
// chain (CustomViewPager extends it and NorratiaTabBar takes it as the other PageScrollCallbacks).
package app.media.core.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PageScrollCallbacks extends norratia.support.lib.widget.PageScrollCallbacks {
    public PageScrollCallbacks(Context context) {
        super(context);
    }

    public PageScrollCallbacks(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
