// Stand-in for support-v4 under another name (served as support-fragment 28): Fragment, the top of the fragment
// chain over the real Fragment; WebPageHelper.showFragment takes it, and getBaseActivity() is getActivity() as the
// activity chain's BaseActivity.
package app.media.core.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    public app.media.core.activity.BaseActivity getBaseActivity() {
        return (app.media.core.activity.BaseActivity) getActivity();
    }
}
