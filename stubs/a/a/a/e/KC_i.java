// Stand-in for support-v4 under obfuscated names (served as support-core-ui 28): KC_i = ViewPager, the top of
// the pager chain; KC_i.e = OnPageChangeListener {a(int) state changed, a(int, float, int) scrolled, b(int) selected}.
package a.a.a.e;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class KC_i extends ViewPager {
    public KC_i(Context context) {
        super(context);
    }

    public KC_i(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface e extends ViewPager.OnPageChangeListener {
        void a(int state);

        void a(int position, float positionOffset, int positionOffsetPixels);

        void b(int position);

        @Override
        default void onPageScrollStateChanged(int state) {
            a(state);
        }

        @Override
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            a(position, positionOffset, positionOffsetPixels);
        }

        @Override
        default void onPageSelected(int position) {
            b(position);
        }
    }
}
