// Stand-in for support-v4 under another name (served as support-core-ui 28): ViewPager, the top of the pager
// chain over the real ViewPager.
package norratia.support.lib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PageScrollCallbacks extends ViewPager {
    public PageScrollCallbacks(Context context) {
        super(context);
    }

    public PageScrollCallbacks(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
