// Stand-in for support-v4 under another name (served as support-fragment 28): FragmentActivity, the top of the
// activity chain over the real FragmentActivity (NorratiaActivity, at its bottom, passes as every name in it).
package app.media.core.fragment;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
