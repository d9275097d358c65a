// Stand-in for support-v4 under obfuscated names (served as support-fragment 28): KC_e = Fragment, the bottom
// of the one fragment chain. i() getActivity, p() getView, h() getArguments, e(Bundle) setArguments; the real
// lifecycle calls a(inflater, container, state) onCreateView, a(Bundle) onCreate, d(Bundle) onSaveInstanceState,
// q() onResume, r() onPause, e() onDestroyView, s() onDestroy.
package a.a.a.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class KC_e extends norratia.support.lib.app.BaseFragment {
    public final KC_f i() {
        return (KC_f) getActivity();
    }

    public final View p() {
        return getView();
    }

    public final Bundle h() {
        return getArguments();
    }

    public final void e(Bundle args) {
        setArguments(args);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(Bundle savedInstanceState) {
    }

    public void d(Bundle outState) {
    }

    public void q() {
    }

    public void r() {
    }

    public void e() {
    }

    public void s() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        d(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        q();
    }

    @Override
    public void onPause() {
        super.onPause();
        r();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        e();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        s();
    }
}
