/*
 * Binds one texture-pack list row. It picks the action button's label and style from the row's
 * state, then fills in the title, versions, definitions, cover, date or size and marks, and wires
 * two click handlers. The bind overloads store every argument in fields, because bindContent and
 * both listeners read those fields rather than parameters. A row click opens the detail screen and
 * saves the title through TextureManager. A button click applies an installed pack, reports a
 * download already running, or starts a new one; changes that touch the installed set are
 * signalled to the caller as message 1 on resultHandler.
 */
package com.duowan.groundhog.mctools.activity.texture.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.ResourceItemHolder;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.texture.TextureManager;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.app.util.GameUtils;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.texture.TexturePackManager;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.util.Map;

/**
 * Row holder for texture packs: activity, resource, downloadButton and the other inherited fields
 * are filled by bindFields before any view work happens.
 */
public class TextureDetailPanel extends ResourceItemHolder {
    public ImageView openIcon;
    public TextView definitionsView;
    /**
     * Caller's map of installed packs keyed by resource id; holding the same reference means the
     * remove in the button handler also changes the caller's map.
     */
    private Map<Long, String> installedPaths;
    private TextureManager textureManager;
    private Handler resultHandler;

    /**
     * Sets position and enabled before delegating because the row click's recommendation event
     * reads them; the shorter overload leaves them as they were, which matters when a holder is
     * reused.
     */
    public void bind(Activity activity, BuyableHost walletPanel, boolean selectMode, ResourceDetailEntity resource, Map<Long, String> installedPaths,
                     TextureManager textureManager, Handler resultHandler, String statType, boolean showPublishTime, int position, boolean enabled) {
        this.position = position;
        this.enabled = enabled;
        bind(activity, walletPanel, selectMode, resource, installedPaths, textureManager, resultHandler, statType, showPublishTime);
    }

    /**
     * Always passes checked = false, so rows bound this way never send the search-data event.
     */
    public void bind(Activity activity, BuyableHost walletPanel, boolean selectMode, ResourceDetailEntity resource, Map<Long, String> installedPaths,
                     TextureManager textureManager, Handler resultHandler, String statType, boolean showPublishTime) {
        bindFields(activity, walletPanel, selectMode, resource, installedPaths, textureManager, resultHandler, statType, showPublishTime, false);
    }

    /**
     * Every field must be assigned before bindContent runs, since the listeners installed there
     * capture this holder and read the fields when they are clicked, not when they are bound.
     */
    public void bindFields(Activity activity, BuyableHost walletPanel, boolean selectMode, ResourceDetailEntity resource, Map<Long, String> installedPaths,
                           TextureManager textureManager, Handler resultHandler, String statType, boolean showPublishTime, boolean checked) {
        this.activity = activity;
        this.walletPanel = walletPanel;
        this.selectMode = selectMode;
        this.resource = resource;
        this.showPublishTime = showPublishTime;
        this.statType = statType;
        this.checked = checked;
        this.installedPaths = installedPaths;
        this.textureManager = textureManager;
        this.resultHandler = resultHandler;
        bindContent();
    }

    /**
     * The if-chain order sets priority: select mode wins over everything, a running download wins
     * over installed state, installed wins over status 2, and only the remaining rows offer
     * download. For example, an installed pack that is also being fetched again shows download
     * progress, not "use".
     */
    @Override
    protected void bindContent() {
        try {
            final Long resourceId = resource.getId();
            if (resource != null && resourceId != null) {
                // Computed once and captured by the button listener, which passes it to applyPack.
                final String fileName = TexturePackManager.getInstance()
                        .getFileName(resource);
                if (selectMode) {
                    bindActionButton(R.string.btn_select, R.drawable.green_btn_radius_style);
                    showInstalledState((ImageView) null);
                    bindTypeInfo();
                } else if (TexturePackManager.getInstance().contains(resourceId)) {
                    showDownloadProgress();
                } else if (installedPaths.containsKey(resource.getId())) {
                    // Installed but not active: the open icon is hidden and the button offers
                    // "use". If the pack is active but the manager is not enabled, neither branch
                    // sets a label here.
                    if (!textureManager.isActive(fileName)) {
                        openIcon.setVisibility(View.GONE);
                        bindActionButton(R.string.btn_use, R.drawable.yellow_btn_radius_style);
                    } else if (textureManager.isEnabled()) {
                        openIcon.setVisibility(View.VISIBLE);
                        bindActionButton(R.string.btn_open, R.drawable.blue_btn_radius_style);
                    }
                    showDownloadButton();
                    bindTypeInfo();
                } else if (resource.getStatus() != null && resource.getStatus().intValue() == 2) {
                    hideDownloadButton();
                } else {
                    bindActionButton(R.string.btn_download, R.drawable.green_btn_radius_style);
                    showInstalledState(openIcon);
                    bindTypeInfo();
                }

                // bindTitle receives the list of titles that the row click saves below.
                bindTitle(textureManager.getSkinNames());

                ToolUtils.bindServerVersions(resource.getVersions(), resource.getBaseTypeId()
                        .intValue(), version);
                ToolUtils.bindDefinitions(resource.getDefinitions(), definitionsView);

                loadCoverImage(110, 67);
                bindDateOrSize();
                bindMarkLabel(cornerIcon);
                bindDiscount();

                // Row click: at most one statistics event is sent, and checked takes precedence
                // over enabled; the detail screen opens in either case.
                spreadAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checked) {
                            StatisticsUtil.onEvent(activity,
                                    "mcfloat_resource_texture_detail_searchdata", null);
                        } else if (enabled) {
                            StatisticsUtil.onEvent(activity, "res_texture_author_recommend", "para", String.valueOf(position));
                        }
                        ResourceDetailActivity.openDetail(activity, resource
                                .getBaseTypeId().intValue(), resource.getId());

                        // remember the titles whose detail page has been opened
                        if (textureManager.getSkinNames().indexOf(resource.getTitle()) == -1) {
                            textureManager.saveSkinName(resource.getTitle());
                        }
                    }
                });
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // When the base handler consumes the click (returns true), nothing below
                        // runs.
                        if (handleItemClick()) {
                            return;
                        }
                        try {
                            if (installedPaths.containsKey(resource.getId())) {

                                // For this install type the pack is not applied here. The user is
                                // sent to the resource screen on its texture tab instead.
                                if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                                    Intent intent = new Intent(activity, MyResourceActivity.class);
                                    intent.putExtra("type", 1);
                                    activity.startActivity(intent);
                                    return;
                                }
                                // Three outcomes. STATUS_NONE shows a "not exist" toast, drops the
                                // id from installedPaths and sends message 1 so the caller can
                                // refresh. STATUS_LOCAL closes safe mode, then sends message 1.
                                // Any other result does nothing further here.
                                Integer result = textureManager.applyPack(activity, fileName, resource.getVersions());
                                if (result != TextureManager.STATUS_NONE) {
                                    if (result == TextureManager.STATUS_LOCAL) {
                                        GameUtils.closeSafeMode(activity);
                                        if (resultHandler != null) {
                                            resultHandler.sendEmptyMessage(1);
                                        }
                                    }
                                } else {
                                    ToastUtil.showToast(activity, activity.getResources().getString(R.string.texture_tips_not_exist));
                                    installedPaths.remove(resource.getId());
                                    if (resultHandler != null) {
                                        resultHandler.sendEmptyMessage(1);
                                    }
                                }
                            } else {
                                // A second tap while the pack is still downloading only shows a
                                // toast built from the title.
                                if (TexturePackManager.getInstance().contains(
                                        resourceId)) {
                                    ToastUtil.showToast(
                                            activity,
                                            String.format(
                                                    activity.getResources()
                                                            .getString(R.string.toast_downloading),
                                                    resource.getTitle()));
                                } else {
                                    // A download starts only with a network connection; the click
                                    // event is logged before downloadPack is called.
                                    if (NetToolUtil.isNetworkAvailable(activity)) {
                                        StatisticsUtil.onEvent(activity,
                                                "texturelist_download_onclick", null);
                                        textureManager
                                                .downloadPack(activity, resource);
                                    } else {
                                        ToastUtil.showToast(activity
                                                        .getApplicationContext(),
                                                R.string.no_wifi);
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Any exception thrown while handling the click ends in the
                            // download-failed toast and a printed stack trace.
                            ToastUtil
                                    .showToast(activity.getApplicationContext(),
                                            R.string.toast_download_faild);
                            e.printStackTrace();
                        }

                    }
                });
            }
            // Runs after the state branches and outside the id check, so whatever the buy
            // controller sets on downloadButton, dataTime and size is applied last; it is skipped
            // in select mode.
            if (walletPanel != null
                    && walletPanel.getController() != null && !selectMode) {
                walletPanel.getController().refreshBuyButton(resource, downloadButton, dataTime, size,
                        true, walletPanel.getBuyListener());
            }
        } catch (Exception e) {
        }
    }
}
