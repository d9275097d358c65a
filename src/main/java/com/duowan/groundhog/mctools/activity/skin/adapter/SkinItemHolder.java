/*
 * Binds one skin row and handles its main button. bind stores the row's context in fields, some of
 * them inherited from ResourceItemHolder, and then calls bindContent. bindContent picks the button
 * state in a fixed order: select mode, download in progress, in use, downloaded, status 2, and
 * finally not downloaded. It then fills the shared fields. The click listener checks the state
 * again when tapped, so it acts on the current state, not the one shown at bind time. Any change
 * goes back to the list through refreshHandler.
 */
package com.duowan.groundhog.mctools.activity.skin.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.ResourceItemHolder;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.skin.manager.SkinManager;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.util.Map;

/**
 * 皮肤列表的一行：未下载时下载，已下载时“设为皮肤”，正在用的显示“使用中”。
 * 状态变化后通过 refreshHandler 让列表刷新。
 */
public class SkinItemHolder extends ResourceItemHolder {

    /**
     * Optional. It stays null unless the creator sets it, and every use checks for null.
     */
    public ImageView checkIcon;

    private SkinManager skinManager;
    private Handler refreshHandler;
    private Map<Long, String> downloadTitles;

    public void bind(Activity act, BuyableHost walletPanel, boolean showCheckBox, ResourceDetailEntity resource, SkinManager skinManager,
                     Handler refreshHandler, Map<Long, String> titles, String source, boolean showYMD, boolean enabled) {
        this.activity = act;
        this.walletPanel = walletPanel;
        this.selectMode = showCheckBox;
        this.resource = resource;
        this.skinManager = skinManager;
        this.refreshHandler = refreshHandler;
        this.downloadTitles = titles;
        this.statType = source;
        this.showPublishTime = showYMD;
        this.enabled = enabled;
        // Runs last, after every field above has been assigned.
        bindContent();
    }

    public void bindWithPosition(Activity act, BuyableHost walletPanel, boolean showCheckBox, ResourceDetailEntity resource, SkinManager skinManager,
                                 Handler refreshHandler, Map<Long, String> titles, String source, boolean showYMD, int position, boolean enabled) {
        // Set before bind so bindContent sees the new position.
        this.position = position;
        bind(act, walletPanel, showCheckBox, resource, skinManager, refreshHandler, titles, source, showYMD, enabled);
    }

    private boolean isDownloaded() {
        // A skin counts as downloaded when its file modification time for this id is above 0.
        // Without a skinManager it never counts.
        return skinManager != null && skinManager.getSkinFileModified(resource.getId()) > 0;
    }

    private void refreshList() {
        if (refreshHandler != null) {
            // The message carries no data. Any message to the list's handler causes a redraw.
            refreshHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void bindContent() {
        // With no resource the row keeps whatever a previous bind left on it.
        if (resource == null) {
            return;
        }
        // Hidden on every bind because rows are recycled; only the in-use branch shows it again.
        if (checkIcon != null) {
            checkIcon.setVisibility(View.GONE);
        }
        if (selectMode) {
            bindActionButton(R.string.btn_select, R.drawable.green_btn_radius_style);
            showInstalledState(null);
        } else if (ToolUtils.idCodeMap.containsKey(resource.getId())) {
            showDownloadProgress();
            percent.setText(ToolUtils.idCodeMap.get(resource.getId()) + "%");
        } else if (isDownloaded() && skinManager.isSkinSelected(resource.getId())) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText("使用中");
            if (checkIcon != null) {
                checkIcon.setVisibility(View.VISIBLE);
            }
            showInstalledState(null);
        } else if (isDownloaded()) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(activity.getString(R.string.skin_set_current));
            downloadButton.setBackgroundResource(R.drawable.blue_btn_radius_style);
            showInstalledState(null);
        } else if (resource.getStatus() != null && resource.getStatus() == 2) {
            hideDownloadButton();
        } else {
            bindActionButton(R.string.btn_download, R.drawable.green_btn_radius_style);
            showInstalledState(null);
        }
        bindTypeInfo();
        bindTitle(downloadTitles == null ? null : downloadTitles.get(resource.getId()));
        bindDateOrSize();
        // Cover image is requested at 70x70.
        loadCoverImage(70, 70);
        bindMarkLabel(cornerIcon);
        bindDiscount();

        // Set again on every bind so the listener uses this row's current resource.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When handleItemClick returns true, the tap is consumed there.
                if (handleItemClick()) {
                    return;
                }
                // Taps during an ongoing download are ignored.
                if (ToolUtils.idCodeMap.containsKey(resource.getId())) {
                    return;
                }
                if (isDownloaded()) {
                    // Tapping the skin already in use does nothing.
                    if (!skinManager.isSkinSelected(resource.getId())) {
                        Integer result = skinManager.applySkin(resource.getId(), resource.getEncryptType(), resource);
                        // A damaged download gets a toast, and the list is refreshed either way.
                        if (result == SkinManager.RESULT_MD5_MISMATCH) {
                            ToastUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.resource_damage));
                        }
                        refreshList();
                    }
                    return;
                }
                // The network is checked only on the download path.
                if (!NetToolUtil.isNetworkAvailable(activity)) {
                    ToastUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.no_wifi));
                    return;
                }
                StatisticsUtil.onEvent((Context) activity, "skin_list_download_onclick", (String) null);
                // Uses -1 as the user id when the resource has no uploader info.
                McLauncherUtil.handleResourceDownload(resource, resource.getUserSimple() != null ? resource.getUserSimple().getUserId() : -1L,
                        "mctools/skin", activity);
                // Refreshes the list so the row can move to the progress state.
                refreshList();
            }
        });
        spreadAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode a consumed item click stops here; otherwise the tap opens the
                // resource detail.
                if (selectMode && handleItemClick()) {
                    return;
                }
                ResourceDetailActivity.openDetail(activity, resource.getBaseTypeId(), resource.getId());
            }
        });
        // Runs after the button has been set up above, so the wallet controller has the last say
        // on the buy button. It is skipped in select mode.
        if (walletPanel != null && walletPanel.getController() != null && !selectMode) {
            walletPanel.getController().refreshBuyButton(resource, downloadButton, dataTime, size, true, walletPanel.getBuyListener());
        }
    }
}
