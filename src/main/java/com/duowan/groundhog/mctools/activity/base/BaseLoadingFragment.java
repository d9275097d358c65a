/*
 * Base fragment that gives subclasses toast helpers and a loading overlay, which is found in the
 * fragment's own view and animated while shown.
 */
package com.duowan.groundhog.mctools.activity.base;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.permission.BasePermissionFragment;
import com.selbezo.util.ToastUtil;

public class BaseLoadingFragment extends BasePermissionFragment {
    private View loadingView;
    private ImageView loadingImage;

    /**
     * Uses the application context, but getActivity() must be non-null, so the fragment must be
     * attached.
     */
    protected void showToast(int res) {
        ToastUtil.showToast(getActivity().getApplicationContext(), res);
    }

    protected void showNetError() {
        ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
    }

    public void showLoading() {
        // Needs getView() to be non-null, so only call between onCreateView and onDestroyView. The
        // cached view is refreshed when the fragment's view is rebuilt.
        View currentLoadingView = getView().findViewById(R.id.loading);
        if (loadingView != currentLoadingView) {
            loadingView = currentLoadingView;
            loadingImage = (ImageView) getView().findViewById(R.id.img);
        }
        // If the current view has no loading view, loadingView becomes null and the call does
        // nothing.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);
            loadingImage.startAnimation(loadingAnimation);
        }
    }

    /**
     * Works on whatever views showLoading last cached, and does nothing before any showLoading
     * call.
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }

    }
}
