// Stand-in for support-v4 under another name (served as support-fragment 28): Fragment, in the one fragment chain.
package app.media.ui;

public class BaseFragment extends app.media.lib.ui.BaseFragment {
}
