// Stand-in for support-v4 under another name (served as support-fragment 28): Fragment, over the real Fragment;
// NorratiaTabBar takes it, and getHostActivity() is getActivity() as the activity chain's bottom BaseActivity.
package norratia.support.lib.app;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    public BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }
}
