/*
 * View holder for one addon row in a resource list. bindFields copies the bind arguments into the
 * inherited holder fields, and bindContent then picks the row's state: select mode, download in
 * progress, installed, status 2, or downloadable. Clicking the download button either opens the
 * addon apply panel for an installed pack or starts a download after a game-version check.
 * Clicking the spread action opens the detail page. Installed packs are found through the
 * AddonChecker callback and cached per holder in addonCache, so setCallback and setAddonPanel must
 * be called before rows are clicked.
 */
package com.duowan.groundhog.mctools.activity.addon.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.addon.AddonApplyDialog;
import com.duowan.groundhog.mctools.activity.addon.AddonChecker;
import com.duowan.groundhog.mctools.activity.adapter.ResourceItemHolder;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.map.adapter.MapDataManager;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.AddonItem;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ResourceItemView extends ResourceItemHolder{
    /**
     * Panel shown for installed addons; while it is null, the settings click does nothing.
     */
    public AddonApplyDialog addonPanel;
    /**
     * Source of installed-pack lookups; getAddonItem needs it set whenever the cache misses.
     */
    public AddonChecker callback;
    /**
     * Keyed by resource id. Only found items are stored, and entries stay for the holder's
     * lifetime across rebinding.
     */
    public Map<Long,AddonItem> addonCache = new HashMap<>();

    public void setCallback(AddonChecker callback) {
        this.callback = callback;
    }

    public void setAddonPanel(AddonApplyDialog addonPanel) {
        this.addonPanel = addonPanel;
    }

    public void bind(Activity act, BuyableHost walletPanel, boolean showCheckBox, ResourceDetailEntity resource, Map<Long, String> titles, String source, boolean showYMD) {
        // A plain bind always passes checked as false.
        bindFields(act,walletPanel,showCheckBox,resource,titles,source,showYMD,false);
    }

    public void bindWithPosition(Activity act, BuyableHost walletPanel, boolean showCheckBox, ResourceDetailEntity resource, Map<Long, String> titles, String source, boolean showYMD, int position, boolean enabled) {
        // position and enabled are set before binding so that the spread click can report them.
        this.position = position;
        this.enabled = enabled;
        this.bind(act,walletPanel,showCheckBox,resource,titles,source,showYMD);
    }

    public void bindFields(Activity act,BuyableHost walletPanel, boolean showCheckBox, ResourceDetailEntity resource, Map<Long, String> titles, String source, boolean showYMD, boolean isCheade) {
        this.activity = act;
        this.walletPanel = walletPanel;
        this.selectMode = showCheckBox;
        this.resource = resource;
        this.showPublishTime = showYMD;
        this.statType = source;
        // checked decides which stats event the spread click sends.
        this.checked = isCheade;
        this.bindContent();
    }

    public AddonItem getAddonItem(long addonId) {
        // A cache hit skips the callback; e.g. rebinding a recycled row for an installed resource
        // reuses the stored item.
        if(addonCache.containsKey(addonId)){
            return addonCache.get(addonId);
        }else{
            // A null result is not cached, so a pack installed later is found on the next bind.
            AddonItem item= callback.getPackByRowId(addonId);
            if(item !=null)
                addonCache.put(addonId,item);
            return item;
        }
    }

    @Override
    protected void bindContent() {
        try {
            // Captured as a final local so the click listeners use this bind's id.
            final long resourceId=resource.getId();

            //设置展示信息和点击事件
            if (resource != null) {
                //服务器版本
                final String versionText = ToolUtils.joinVersionNames(resource.getVersions(), McResourceBaseTypeEnums.Addon.getCode());
                //文件大小
                size.setText("");
                //是否选择模式
                if (selectMode) {
                    // Select mode wins over every other state, including an active download.
                    this.bindActionButton(R.string.btn_select, R.drawable.green_btn_radius_style);
                    showInstalledState(null);
                    this.bindTypeInfo();
                }else if(ToolUtils.idCodeMap.containsKey(resource.getId())){
                    // An id present in ToolUtils.idCodeMap is treated as downloading, so progress
                    // is shown instead of an action button.
                    showDownloadProgress();
                } else if(getAddonItem(resource.getId()) != null) {
                    // An installed pack gets a settings button instead of download.
                    this.bindActionButton(R.string.btn_settings, R.drawable.blue_btn_radius_style);
                    showDownloadButton();
                    this.bindTypeInfo();
                } else if (resource.getStatus() != null && resource.getStatus() == 2) {
                    //隐藏下载按钮
                    hideDownloadButton();
                } else {
                    // Default state when the pack is not installed, not downloading and not status
                    // 2.
                    this.bindActionButton(R.string.btn_download, R.drawable.green_btn_radius_style);
                    showInstalledState(null);
                    this.bindTypeInfo();
                }

                // The title is marked against MapDataManager's list of downloaded titles.
                this.bindTitle(MapDataManager.getInstance().getDownloadedIds());
                desc.setVisibility(View.GONE);
                this.bindDateOrSize();

                //设置封面图片
                this.loadCoverImage(120,70);

                //设置版本号
                ToolUtils.bindServerVersions(resource.getVersions(), resource.getBaseTypeId(), version);

                this.bindMarkLabel(cornerIcon);
                this.bindDiscount();

                // Listeners are set again on every bind, because the holder is reused for other
                // resources.
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // handleItemClick returning true means the click is already handled.
                        if(handleItemClick()){
                            return;
                        }
                        try {
                            if(getAddonItem(resourceId)!=null){
                                // The callback continues only when the check reports "1" as its
                                // first argument.
                                DialogHelper.checkGameVersion(activity, 77, versionText, new ArgsCallback() {
                                    @Override
                                    public void handle(Object... args) {
                                        if (args == null || !args[0].equals("1")) {
                                            return;
                                        }
                                        if(callback ==null || addonPanel ==null){
                                            return;
                                        }
                                        AddonItem item=getAddonItem(resourceId);
                                        // A pack without id or version cannot be applied, so a tip
                                        // toast is shown instead of the panel.
                                        if(item.getAddonPackId() ==null || item.getAddonPackVersion() ==null){
                                            ToastUtil.showToast(activity.getApplicationContext(), R.string.addon_erron_tip);
                                            return;
                                        }
                                        addonPanel.checkAddon(item);
                                        addonPanel.show();
                                    }
                                });
                                return;
                            }
                            // Checked again at click time, since a download may have started after
                            // the row was bound.
                            if(ToolUtils.idCodeMap.containsKey(resource.getId())){
                                ToastUtil.showToast(activity.getApplicationContext(),String.format(activity.getResources().getString(R.string.toast_downloading), resource.getTitle()));
                                return;
                            }
                            DialogHelper.checkGameVersion(activity, 77, versionText, new ArgsCallback() {
                                @Override
                                public void handle(Object... args) {
                                    if (args == null || !args[0].equals("1")) {
                                        return;
                                    }
                                    StatisticsUtil.onEvent((Context) activity, "addon_list_download_onclick", (String) null);
                                    if (NetToolUtil.isNetworkAvailable(activity)) {
                                        // Passes the uploader's user id, or -1 when the resource
                                        // has no user info.
                                        McLauncherUtil.handleResourceDownload(resource, resource.getUserSimple() != null ? resource.getUserSimple().getUserId() : -1L, "mctools/addon", activity);
                                        return;
                                    }
                                    // With no network, only a toast is shown and no download
                                    // starts.
                                    ToastUtil.showToast(activity.getApplicationContext(), R.string.no_wifi);
                                }
                            });
                        } catch (Exception ex) {
                            // Any exception while handling the click ends in a download-failed
                            // toast.
                            ToastUtil.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.toast_download_faild));
                            ex.printStackTrace();
                        }
                    }
                });

                spreadAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // checked sends one event, otherwise enabled sends the recommendation
                        // event with the row position; the detail page opens in every case.
                        if (checked) {
                            StatisticsUtil.onEvent((Context) activity, "mcfloat_resource_addon_detail_searchdata", (String) null);
                        } else if (enabled) {
                            StatisticsUtil.onEvent(activity, "res_addon_author_recommend",
                                    "para", String.valueOf(position));
                        }
                        ResourceDetailActivity.openDetail(activity, resource.getBaseTypeId(), resource.getId());
                        // The list is searched by title, so each title is added once even when it
                        // is opened many times.
                        if ((MapDataManager.getInstance().getDownloadedIds().indexOf(resource.getTitle())) == -1) {
                            MapDataManager.getInstance().addResource(resource.getTitle());
                        }
                    }
                });
            }
            // The wallet refresh runs after binding and is skipped in select mode, so the select
            // button stays.
            if (walletPanel != null && walletPanel.getController() != null && !selectMode) {
                walletPanel.getController().refreshBuyButton(resource,downloadButton,dataTime,size,true,walletPanel.getBuyListener());
            }
        } catch (Exception e) {
            // An exception during binding is only logged, so the row may be partly bound.
            e.printStackTrace();
        }
    }

}
