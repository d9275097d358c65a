// Stand-in for support-v4 under another name (served as support-fragment 28): FragmentActivity, the bottom of the
// activity chain.
package norratia.support.lib.app;

public class BaseActivity extends app.media.lib.ui.BaseActivity {
}
