// Stand-in for support-v4 under another name (served as support-fragment 28): Fragment, in the one fragment chain.
package app.media.support.fragment;

public class BaseFragment extends sdk.support.core.app.BaseFragment {
}
