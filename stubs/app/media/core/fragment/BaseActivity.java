// Stand-in for support-v4 under another name (served as support-fragment 28): the top of the one activity
// chain over the real FragmentActivity; its fragment manager also answers the obfuscated a() = beginTransaction.
package app.media.core.fragment;

import android.support.v4.app.FragmentActivity;

import a.a.a.a.Manager;

public class BaseActivity extends FragmentActivity {
    private Manager manager;

    @Override
    public Manager getSupportFragmentManager() {
        if (manager == null) {
            manager = new Manager(super.getSupportFragmentManager());
        }
        return manager;
    }
}
