// Stand-in for support-v4 under another name (served as support-fragment 28): Fragment, in the fragment chain
// (its fragment calls getBaseActivity() and is shown through WebPageHelper.showFragment).
package app.media.support.fragment;

public class BaseFragment extends app.media.core.fragment.BaseFragment {
}
