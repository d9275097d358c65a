// Stand-in for support-v4 under another name (served as support-fragment 28): Fragment, over the real Fragment;
// the share targets take it, and openIntent(intent) is startActivity(intent).
package app.media.lib.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    public void openIntent(Intent intent) {
        startActivity(intent);
    }
}
