// Stand-in for support-v4 under another name (served as support-fragment 28): Fragment, in the fragment chain
// (its fragments are shown through WebPageHelper.showFragment).
package sdk.support.core.app;

public class BaseFragment extends app.media.core.fragment.BaseFragment {
}
