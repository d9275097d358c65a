// Stand-in for support-v4 under another name (served as support-fragment 28): the top of the one fragment
// chain over the real Fragment.
package app.media.core.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    public app.media.core.activity.BaseActivity getBaseActivity() {
        return (app.media.core.activity.BaseActivity) getActivity();
    }
}
