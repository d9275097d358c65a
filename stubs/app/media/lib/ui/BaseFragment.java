// Stand-in for support-v4 under another name (served as support-fragment 28): Fragment, in the one fragment chain.
package app.media.lib.ui;

import android.content.Intent;

public class BaseFragment extends app.media.support.fragment.BaseFragment {
    public void openIntent(Intent intent) {
        startActivity(intent);
    }
}
