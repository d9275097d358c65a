/*
 * Binds one map resource row and its two click handlers, using ResourceItemHolder's views and
 * state. The bind methods copy their positional arguments into inherited fields, keeping the fifth
 * as the downloaded-id string, and then call bindContent. bindContent picks the action button
 * state, fills the shared row content and installs the listeners. The download listener checks
 * state again at tap time; the detail listener opens the resource page and records the title in
 * MapDataManager.
 */
package com.duowan.groundhog.mctools.activity.map.adapter;

import android.app.Activity;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.ResourceItemHolder;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

public class MapResourceItemHolder extends ResourceItemHolder {
    /**
     * Semicolon-delimited ids; an id counts only when ";id;" appears, so ";12;40;" matches 40 but
     * not 4.
     */
    private String downloadedIds;

    /**
     * Same as bindCore with the checked flag false.
     */
    public void bind(Activity activity, BuyableHost adapter, boolean showIcon, ResourceDetailEntity res, String separator,
            String tag, boolean showTitle) {
        bindCore(activity, adapter, showIcon, res, separator, tag, showTitle, false);
    }

    /**
     * Values land by position, not by name: showIcon sets selectMode, separator becomes
     * downloadedIds, showTitle sets showPublishTime and showBadge sets checked.
     */
    public void bindCore(Activity activity, BuyableHost adapter, boolean showIcon, ResourceDetailEntity res, String separator,
            String tag, boolean showTitle, boolean showBadge) {
        this.activity = activity;
        this.walletPanel = adapter;
        this.selectMode = showIcon;
        this.resource = res;
        this.showPublishTime = showTitle;
        this.statType = tag;
        this.checked = showBadge;
        this.downloadedIds = separator;
        this.bindContent();
    }
    
    /**
     * Also stores the row position and enabled flag, which only the detail tap's statistics event
     * reads.
     */
    public void bindWithPosition(Activity activity, BuyableHost adapter, boolean showIcon, ResourceDetailEntity res, String separator,
            String tag, boolean showTitle, boolean showBadge,int position,boolean enabled){
        this.position = position;
        this.enabled = enabled;
        bindCore(activity, adapter, showIcon, res, separator, tag, showTitle, showBadge);
    }
    
    @Override
    protected void bindContent() {
        try {
            String address = resource.getAddress();
            if (resource != null && address != null) {

                final long id = resource.getId();
                size.setText("");
                // Branches run in priority order: select mode, an active download in
                // ToolUtils.idStateMap, a downloaded id, status 2 (which hides the button), then
                // the default download button. An id that is both downloading and listed as
                // downloaded therefore shows progress.
                if (selectMode) {
                    bindActionButton(R.string.btn_select, R.drawable.green_btn_radius_style);
                    showInstalledState(null);
                    bindTypeInfo();
                } else if (ToolUtils.idStateMap.containsKey(id)) {
                    // 下载中，显示下载进度条
                    showDownloadProgress();
                } else if (downloadedIds != null && downloadedIds.indexOf(";" + id + ";") > -1) {
                    bindActionButton(R.string.btn_open, R.drawable.blue_btn_radius_style);
                    showDownloadButton();
                    bindTypeInfo();
                } else if (resource.getStatus() != null && resource.getStatus().intValue() == 2) {
                    hideDownloadButton();
                } else {
                    bindActionButton(R.string.btn_download, R.drawable.green_btn_radius_style);
                    showInstalledState(null);
                    bindTypeInfo();
                }
                // The title is drawn against the titles MapDataManager records when detail pages
                // are opened, not against downloadedIds.
                bindTitle(MapDataManager.getInstance().getDownloadedIds());
                desc.setVisibility(View.GONE);
                bindDateOrSize();
                loadCoverImage(120, 70);
                ToolUtils.bindServerVersions(resource.getVersions(), resource.getBaseTypeId(), version);
                bindMarkLabel(cornerIcon);
                bindDiscount();
                downloadButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A true result means the base holder consumed the tap, and nothing else
                        // runs.
                        if (handleItemClick()) {
                            return;
                        }
                        try {
                            // State is checked again here, since a download may have started or
                            // finished after the row was bound.
                            if (downloadedIds != null && downloadedIds.indexOf(";" + id + ";") > -1) {
                                GameUtils.startGameWithArgs(activity, true);
                            } else if (ToolUtils.idStateMap.containsKey(resource.getId())) {
                                ToastUtil.showToast(activity,
                                        String.format(activity.getResources().getString(R.string.toast_downloading), resource.getTitle()));
                            } else {
                                // The download starts only with a network, passing the author's
                                // user id or -1 when the resource has no user.
                                StatisticsUtil.onEvent(activity, "map_list_download_onclick", null);
                                if (NetToolUtil.isNetworkAvailable(activity)) {
                                    // 进行下载
                                    McLauncherUtil.handleResourceDownload(resource,
                                            resource.getUserSimple() != null ? resource.getUserSimple().getUserId() : -1L, "mctools/map",
                                            activity);
                                } else {
                                    ToastUtil.showToast(activity.getApplicationContext(), R.string.no_wifi);
                                }

                            }
                        } catch (Exception e) {
                            // Any failure while starting the game or a download shows the
                            // download-failed toast.
                            ToastUtil.showToast(activity,
                                    activity.getResources().getString(R.string.toast_download_faild));
                            e.printStackTrace();
                        }
                    }
                });

                spreadAction.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Checked rows log the search-data event; other rows log their position
                        // only when bindWithPosition set enabled.
                        if(checked){
                            StatisticsUtil.onEvent(activity, "mcfloat_resource_map_detail_searchdata", null);
                        }else{
                            if(enabled){
                                StatisticsUtil.onEvent(activity, "res_map_author_recommend", "para", String.valueOf(position));
                            }
                        }
                        ResourceDetailActivity.openDetail(activity, resource.getBaseTypeId(), resource.getId());
                        // indexOf is a substring test over the joined titles: "Castle" is not
                        // added once "Castle Town;" is recorded.
                        if(MapDataManager.getInstance().getDownloadedIds().indexOf(resource.getTitle())==-1){
                            MapDataManager.getInstance().addResource(resource.getTitle());
                        }
                    }
                });

            }
            // Runs even without an address, but not in select mode; the wallet controller
            // refreshes the buy state on the download button and the date and size views.
            if (walletPanel != null && walletPanel.getController() != null && !selectMode) {
                walletPanel.getController().refreshBuyButton(resource, downloadButton, dataTime, size, true, walletPanel.getBuyListener());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
