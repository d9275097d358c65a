/*
 * Handles a tap on one share target. It toggles that target in the fragment and, when the target
 * was just switched on, starts whatever setup it still needs.
 */
package com.norratia.android.ui.account;

import android.view.View;

import com.norratia.android.share.ShareTarget;

/**
 * Switches sharing to one target on or off. Switching on a target that is not signed in starts
 * its sign-in; one whose app is missing gets its install prompt.
 */
final class ShareTargetClickListener implements View.OnClickListener {
    private final ShareFragment fragment;
    /**
     * Index into fragment.shareTargets and the argument given to toggleShare.
     */
    private final int index;

    ShareTargetClickListener(ShareFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        boolean switchedOn = fragment.toggleShare(index);
        ShareTarget target = fragment.shareTargets[index];
        // Switching off, or a slot holding no target, needs no setup.
        if (!switchedOn || target == null) {
            return;
        }
        // Installation is checked before sign-in. An installed, signed-in target needs nothing
        // more.
        if (!target.isInstalled(fragment.getActivity())) {
            target.onActivity(fragment.getActivity());
        } else if (!target.isLoggedIn()) {
            target.prepare(fragment.getActivity());
        }
    }
}
