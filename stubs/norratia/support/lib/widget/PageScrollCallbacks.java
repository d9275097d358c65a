// Stand-in for support-v4 under another name (served as support-core-ui 28): ViewPager, in the one pager chain.
package norratia.support.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PageScrollCallbacks extends a.a.a.e.KC_i {
    public PageScrollCallbacks(Context context) {
        super(context);
    }

    public PageScrollCallbacks(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
