/*
 * Defers a subclass's loadData until the fragment is reported visible, posting the work to the
 * application's main handler. A flag records whether loading has happened; the subclass receives
 * the flag and returns its new value.
 */
package com.duowan.groundhog.mctools.activity.base;

import android.os.Bundle;

import com.duowan.groundhog.mctools.MyApplication;

public abstract class LazyLoadFragment extends BaseLoadingFragment {
    private boolean dataLoaded = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset when the activity is created, so a recreated fragment loads again on its next
        // visible hint.
        dataLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Posting defers the work to the main handler. The hint can arrive while the fragment
            // is not added, which the task checks before loading.
            MyApplication.getInstance().getMainHandler().post(visibleTask);
        }
    }

    // posted when the fragment becomes visible; remembers whether loading has happened
    private Runnable visibleTask = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                // Example: if the first call returns true, later visible hints pass true.
                // Returning false keeps reporting the data as not loaded.
                dataLoaded = loadData(dataLoaded);
            }

        }
    };

    public abstract boolean loadData(boolean loaded);
}
