/*
 * Base fragment that manages two overlays in its own view: an animated loading indicator and a
 * connect panel with a description text and a button. The connect panel and its children are found
 * lazily and cached in fields. showConnectWithText hides the loading indicator before revealing
 * the connect panel, so the two are not visible together.
 */
package com.duowan.groundhog.mctools.activity.base;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.permission.BasePermissionFragment;
import com.selbezo.util.ToastUtil;

public class ConnectFragment extends BasePermissionFragment {
    private View loadingView;
    private ImageView loadingImage;

    protected void showNetError() {
        ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
    }

    /**
     * Compares a fresh lookup with the cached view, so a rebuilt fragment view replaces both
     * cached fields. getView() must be non-null, which limits calls to between onCreateView and
     * onDestroyView.
     */
    public void showLoading() {
        View currentLoadingView = getView().findViewById(R.id.loading);
        if (loadingView != currentLoadingView) {
            loadingView = currentLoadingView;
            loadingImage = (ImageView) getView().findViewById(R.id.img);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            Animation loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            loadingAnimation.setInterpolator(lin);
            loadingImage.startAnimation(loadingAnimation);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }

    /**
     * Cached on the first successful lookup and, unlike the loading view, not looked up again once
     * non-null.
     */
    private View connectView;
    private TextView connectDescView;
    private View connectButton;

    /**
     * Returns null when the layout has no connect view, and later calls retry the lookup.
     */
    protected View getConnectView() {
        if (connectView == null) {
            connectView = getView().findViewById(R.id.connect);
        }
        return connectView;
    }

    public void showConnect() {
        showConnectWithText(null);
    }

    // a null description falls back to the default no-network text
    public void showConnectWithText(String desc) {
        // Like getConnectView, this needs getView() to be non-null until the panel is cached. If
        // there is no connect view, nothing is shown or hidden.
        if (connectView == null) {
            connectView = getView().findViewById(R.id.connect);
        }
        if (connectView != null) {
            if (connectDescView == null) {
                connectDescView = (TextView) connectView.findViewById(R.id.connect_desc);
            }
            if (connectDescView != null) {
                if (desc == null) {
                    connectDescView.setText(R.string.no_wifi_map);
                } else {
                    connectDescView.setText(desc);
                }
            }

            if (connectButton == null) {
                // The button is cached here so setConnectButtonListener can reuse it.
                connectButton = connectView.findViewById(R.id.btn_connect);
            }
            // Hiding loading first keeps the loading indicator from showing alongside the connect
            // panel.
            hideLoading();
            connectView.setVisibility(View.VISIBLE);
        }
    }

    public void hideConnect() {
        if (connectView != null) {
            connectView.setVisibility(View.GONE);
        }
    }

    /**
     * Can be called before showConnect, because it locates the panel and button itself. If either
     * is missing, the listener is dropped.
     */
    public void setConnectButtonListener(View.OnClickListener listener) {
        if (connectButton == null) {
            if (connectView == null) {
                connectView = getView().findViewById(R.id.connect);
            }
            if (connectView != null) {
                connectButton = connectView.findViewById(R.id.btn_connect);
            }
        }
        if (connectButton != null) {
            connectButton.setOnClickListener(listener);
        }
    }
}
