// Stand-in for support-v4 under obfuscated names (served as support-fragment 28): the activity's real
// FragmentManager, with a() = beginTransaction giving the obfuscated transaction.
package a.a.a.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

public class Manager extends FragmentManager {
    private final FragmentManager m;

    public Manager(FragmentManager m) {
        this.m = m;
    }

    public Transaction a() {
        return new Transaction(m.beginTransaction());
    }

    @Override
    public FragmentTransaction beginTransaction() {
        return m.beginTransaction();
    }

    @Override
    public boolean executePendingTransactions() {
        return m.executePendingTransactions();
    }

    @Override
    public Fragment findFragmentById(int id) {
        return m.findFragmentById(id);
    }

    @Override
    public Fragment findFragmentByTag(String tag) {
        return m.findFragmentByTag(tag);
    }

    @Override
    public void popBackStack() {
        m.popBackStack();
    }

    @Override
    public boolean popBackStackImmediate() {
        return m.popBackStackImmediate();
    }

    @Override
    public void popBackStack(String name, int flags) {
        m.popBackStack(name, flags);
    }

    @Override
    public boolean popBackStackImmediate(String name, int flags) {
        return m.popBackStackImmediate(name, flags);
    }

    @Override
    public void popBackStack(int id, int flags) {
        m.popBackStack(id, flags);
    }

    @Override
    public boolean popBackStackImmediate(int id, int flags) {
        return m.popBackStackImmediate(id, flags);
    }

    @Override
    public int getBackStackEntryCount() {
        return m.getBackStackEntryCount();
    }

    @Override
    public BackStackEntry getBackStackEntryAt(int index) {
        return m.getBackStackEntryAt(index);
    }

    @Override
    public void addOnBackStackChangedListener(OnBackStackChangedListener l) {
        m.addOnBackStackChangedListener(l);
    }

    @Override
    public void removeOnBackStackChangedListener(OnBackStackChangedListener l) {
        m.removeOnBackStackChangedListener(l);
    }

    @Override
    public void putFragment(Bundle bundle, String key, Fragment fragment) {
        m.putFragment(bundle, key, fragment);
    }

    @Override
    public Fragment getFragment(Bundle bundle, String key) {
        return m.getFragment(bundle, key);
    }

    @Override
    public List<Fragment> getFragments() {
        return m.getFragments();
    }

    @Override
    public Fragment.SavedState saveFragmentInstanceState(Fragment f) {
        return m.saveFragmentInstanceState(f);
    }

    @Override
    public boolean isDestroyed() {
        return m.isDestroyed();
    }

    @Override
    public void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb, boolean recursive) {
        m.registerFragmentLifecycleCallbacks(cb, recursive);
    }

    @Override
    public void unregisterFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb) {
        m.unregisterFragmentLifecycleCallbacks(cb);
    }

    @Override
    public Fragment getPrimaryNavigationFragment() {
        return m.getPrimaryNavigationFragment();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        m.dump(prefix, fd, writer, args);
    }

    @Override
    public boolean isStateSaved() {
        return m.isStateSaved();
    }
}
