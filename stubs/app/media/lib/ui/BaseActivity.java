// Stand-in for support-v4 under another name (served as support-fragment 28): FragmentActivity, in the activity chain.
package app.media.lib.ui;

public class BaseActivity extends app.media.core.activity.BaseActivity {
}
