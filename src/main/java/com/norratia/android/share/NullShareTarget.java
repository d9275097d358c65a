/*
 * Placeholder target for the EMPTY type, which ShareTargets also returns for unknown ids: it has
 * an empty name and no source, reports sharing disabled and no login, and its share, prepare and
 * logout do nothing.
 */
package com.norratia.android.share;

import app.media.lib.ui.BaseFragment;

import android.content.Context;

import com.norratia.android.server.model.sdk.ShareModel;

public final class NullShareTarget extends ShareTarget
{
    private static NullShareTarget instance;
    
    private NullShareTarget() {
    }
    
    static NullShareTarget getInstance() {
        if (NullShareTarget.instance == null) {
            NullShareTarget.instance = new NullShareTarget();
        }
        return NullShareTarget.instance;
    }
    
    @Override
    public final boolean isSharingEnabled() {
        return false;
    }
    
    @Override
    public final String getName() {
        // With this empty name the inherited getLabel() looks up the bare "norratia" string
        // resource.
        return "";
    }
    
    @Override
    public final ShareModel.Source getSource() {
        return null;
    }
    
    @Override
    public final boolean isLoggedIn() {
        return false;
    }
    
    @Override
    public final void share(final BaseFragment fragment, final String videoId, final ShareModel shareModel) {
    }
    
    @Override
    public final void prepare(final Context context) {
    }
    
    @Override
    public final void logout() {
    }
}
