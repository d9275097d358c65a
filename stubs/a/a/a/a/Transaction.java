// Stand-in for support-v4 under obfuscated names (served as support-fragment 28): FragmentTransaction
// {a(id, f) add, b(id, f) replace, b() addToBackStack, a() open transition, c() commit}.
package a.a.a.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class Transaction {
    private final FragmentTransaction t;

    Transaction(FragmentTransaction t) {
        this.t = t;
    }

    public Transaction a(int containerId, Fragment fragment) {
        t.add(containerId, fragment);
        return this;
    }

    public Transaction b(int containerId, Fragment fragment) {
        t.replace(containerId, fragment);
        return this;
    }

    public Transaction b() {
        t.addToBackStack(null);
        return this;
    }

    public Transaction a() {
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        return this;
    }

    public int c() {
        return t.commit();
    }
}
