// Stand-in for support-v4 under another name (served as support-fragment 28): Fragment, in the one fragment chain.
package norratia.support.lib.app;

public class BaseFragment extends app.media.ui.BaseFragment {
    public BaseActivity getHostActivity() {
        return (BaseActivity) getActivity();
    }
}
