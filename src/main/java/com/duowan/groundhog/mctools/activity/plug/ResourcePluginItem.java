/*
 * Binds one script resource row in a list. Depending on whether the row is in select mode, has a
 * download running, is already stored in the local resource table, or has status 2, it sets the
 * action button label and style and the status icon. It then fills the shared card parts (title,
 * versions, cover, date or size, corner mark, discount) through the base holder. The caller
 * supplies a shared list of enabled script names, the resource DAO and an optional handler; the
 * download button's click handler changes that list in place and saves it, so every row built from
 * the same list sees the change. Tapping the card opens the detail page and records the title as
 * clicked, and a wallet controller, when present outside select mode, is applied to the button
 * last.
 */
package com.duowan.groundhog.mctools.activity.plug;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.ResourceItemHolder;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.wallet.BuyableHost;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 脚本item
 */
public class ResourcePluginItem extends ResourceItemHolder {

    /**
     * Shown only for downloaded scripts whose name is in the enabled list; not-downloaded rows
     * hand it to showInstalledState.
     */
    public ImageView statusIcon;
    public TextView typeLabel;
    /**
     * Shared with the caller rather than copied: entries are names built by
     * AppUtil.buildScriptName, and the click handler adds and removes entries in place before
     * saving the whole list.
     */
    private ArrayList<String> downloadedNames;
    private McResourcesDao repository;
    /**
     * May be null; it is only used after a script is enabled, to send what-code 1 to its owner.
     */
    private Handler handler;

    /**
     * Stores the list position and the recommend flag first, because the card click handler reads
     * them when it reports the author-recommend event; on this path the search-recommend flag is
     * always false.
     */
    public void setupWithPosition(Activity activity, BuyableHost host, boolean isSelect, ResourceDetailEntity resource, String brandName, boolean isShowPublishTime, ArrayList<String> downloadedNames,
                                  McResourcesDao repository, Handler handler, int pos, boolean isRecommend) {
        this.position = pos;
        this.enabled = isRecommend;
        setup(activity, host, isSelect, resource, brandName, isShowPublishTime, downloadedNames, repository, handler);
    }

    /**
     * Entry point for rows that are neither position-tracked nor search results; position and
     * enabled keep whatever values the holder already had.
     */
    public void setup(Activity activity, BuyableHost host, boolean isSelect, ResourceDetailEntity resource, String brandName, boolean isShowPublishTime, ArrayList<String> downloadedNames,
                      McResourcesDao repository, Handler handler) {
        assign(activity, host, isSelect, resource, brandName, isShowPublishTime, downloadedNames, repository, handler, false);
    }

    /**
     * Copies every argument into holder fields and then binds. It must run before the row is
     * shown, because bindContent reads resource and repository on every path.
     */
    public void assign(Activity activity, BuyableHost host, boolean isSelect, ResourceDetailEntity resource, String brandName, boolean isShowPublishTime, ArrayList<String> downloadedNames,
                       McResourcesDao repository, Handler handler, boolean isSearchRecommend) {
        this.activity = activity;
        this.walletPanel = host;
        this.selectMode = isSelect;
        this.resource = resource;
        this.statType = brandName;
        this.showPublishTime = isShowPublishTime;
        // isSearchRecommend is kept in checked, which makes a card click report the search
        // statistics event in place of the recommend event.
        this.checked = isSearchRecommend;
        this.downloadedNames = downloadedNames;
        this.repository = repository;
        this.handler = handler;
        bindContent();
    }

    @Override
    protected void bindContent() {
        // Key used to look this script up in downloadedNames; it combines the id and the address,
        // so both must match for the row to count as enabled.
        final String scriptUniqueName = AppUtil.buildScriptName(String.valueOf(resource.getId()), resource.getAddress());
        // A non-null row means the script was downloaded earlier; it is captured as final, so the
        // click listener acts on the state seen at bind time.
        final McResources downEntity = repository.findById((long) resource.getId());
        final Long resourceId = resource.getId();
        // Branch order matters: select mode wins over everything, then an active download (id
        // present in ToolUtils.idCodeMap), then a stored download, then status 2, and only
        // otherwise the plain download button.
        if (selectMode) {
            bindActionButton(R.string.btn_select, R.drawable.green_btn_radius_style);
            showInstalledState(null);
            bindTypeInfo();
        } else if (ToolUtils.idCodeMap.containsKey(resourceId)) {
            showDownloadProgress();
        } else if (downEntity != null) //已下载
        {
            // Downloaded but not in the enabled list: the button offers to use it and the icon is
            // hidden. When enabled, the button offers to open and the icon is shown.
            if (!downloadedNames.contains(scriptUniqueName)) {
                statusIcon.setVisibility(View.GONE);
                bindActionButton(R.string.btn_use, R.drawable.yellow_btn_radius_style);
            } else {
                bindActionButton(R.string.btn_open, R.drawable.blue_btn_radius_style);
                statusIcon.setVisibility(View.VISIBLE);
            }
            showDownloadButton();
            bindTypeInfo();
        } else if (resource.getStatus() != null && resource.getStatus() == 2) {
            hideDownloadButton();
        } else {
            bindActionButton(R.string.btn_download, R.drawable.green_btn_radius_style);
            showInstalledState(statusIcon);
            bindTypeInfo();
        }
        // Runs after the state branch on every path, so the type label is set even in select mode
        // or during a download.
        if (resource.getModpkg() == 1) {
           typeLabel.setText("整合模组");
        } else {
            typeLabel.setText("JS");
        }
        // Expansion-package resources hide the type label, whichever text was just set.
        if(resource.getBaseTypeId()== McResourceBaseTypeEnums.ExpandPackage.getCode()){
            typeLabel.setVisibility(View.GONE);
        }else {
            typeLabel.setVisibility(View.VISIBLE);
        }
        bindTitle(PluginManager.getInstance().getClickedTitles());
        ToolUtils.bindServerVersions(resource.getVersions(), resource.getBaseTypeId(), version);
        loadCoverImage(120,70);
        bindDateOrSize();
        bindMarkLabel(cornerIcon);
        bindDiscount();
        // Card click: reports a statistics event, opens the detail page, and adds the title to the
        // manager's clicked list once, so later bindTitle calls receive it.
        spreadAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checked takes precedence; the recommend event with the position parameter fires
                // only when enabled is set and checked is not.
                if (checked) {
                    StatisticsUtil.onEvent(activity, "mcfloat_resource_plugin_detail_searchdata", null);
                } else {
                    if(enabled){
                        StatisticsUtil.onEvent(activity,"res_mod_author_recommend", "para", String.valueOf(position));
                    }
                }
                ResourceDetailActivity.openDetail(activity, resource.getBaseTypeId(), resource.getId());
                if (PluginManager.getInstance().getClickedTitles().indexOf(resource.getTitle()) == -1) {
                    PluginManager.getInstance().addClickedTitle(resource.getTitle());
                }
            }
        });

        // Uses the state captured at bind time; handleItemClick from the base holder can consume
        // the click before any of this runs.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handleItemClick())
                    return;
                try {
                    if (downEntity != null) //已下载
                    {
                        // Downloaded but not enabled: the file is verified if needed, then the
                        // game-version check dialog runs before the script is added to the enabled
                        // list.
                        if (!downloadedNames.contains(scriptUniqueName)) {
                            //校验文件MD5
                            if (resource.getEncryptType() == 2) {
                                // Only for encrypt type 2, an existing file is hashed and compared
                                // case-insensitively with the server MD5; a mismatch shows the
                                // damaged-resource toast and stops. A missing file or a null
                                // server hash skips the check.
                                File file = new File(AppUtil.buildScriptPath(downEntity.getTitle(), downEntity.getAddress()));
                                if (file.exists()) {
                                    MD5 md5 = new MD5();
                                    String md5Code = md5.getMD5(file);
                                    if (resource.getMd5() != null && !resource.getMd5().equalsIgnoreCase(md5Code)) {
                                        ToastUtil.showToast(activity.getApplicationContext(), R.string.resource_damage);
                                        return;
                                    }
                                }
                            }
                            DialogHelper.checkGameVersion(activity, 6,
                                    ToolUtils.joinVersionNames(resource.getVersions(), resource.getBaseTypeId()), new ArgsCallback() {
                                        @Override
                                        public void handle(Object... args) {
                                            // Only a first argument whose string form is 1 enables
                                            // the script; any other result leaves the list
                                            // unchanged.
                                            if (args != null && args[0].toString().equals("1")) {
                                                downloadedNames.add(scriptUniqueName);
                                                // When this becomes the first enabled script (list
                                                // size 1), plugins are switched on in preferences
                                                // and safe mode is closed before the list is saved.
                                                if (downloadedNames.size() == 1) {
                                                    AppPreferences.setPluginEnable(activity, true);
                                                    GameUtils.closeSafeMode(activity);
                                                }
                                                AppUtil.saveJsOpenedList(downloadedNames);
                                                if (handler != null)
                                                    handler.sendEmptyMessage(1);
                                            }
                                        }
                                    });
                        } else {
                            // Enabled but the file is gone: the stored row and the enabled entry
                            // are removed, the list is saved, and the button is reset by hand to
                            // the green download style without a rebind.
                            if (!new File(AppUtil.buildScriptPath(downEntity.getTitle(), downEntity.getAddress())).exists()) {
                                ToastUtil.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.scripts_tips_not_exist));
                                repository.deleteById(resource.getId());
                                downloadedNames.remove(scriptUniqueName);
                                AppUtil.saveJsOpenedList(downloadedNames);
                                downloadButton.setTextColor(activity.getResources().getColor(R.color.white));
                                downloadButton.setText(activity.getResources().getString(R.string.btn_download));
                                downloadButton.setBackgroundResource(R.drawable.green_btn_radius_style);
                            } else {
                                // Enabled and the file is present: launches the game.
                                GameUtils.startGameWithArgs(activity, true);
                            }
                        }
                    } else {
                        // Not downloaded: a running download only shows a wait toast. Otherwise,
                        // if the network is up, the download starts into the scripts folder with
                        // the uploader id, or -1 when there is no user info.
                        if (ToolUtils.idCodeMap.containsKey(resourceId)) {
                            ToastUtil.showToast(activity, resource.getTitle() + activity.getResources().getString(R.string.downloading_wait));
                        } else {
                            StatisticsUtil.onEvent(activity, "plugin_list_download_onclick", null);
                            if (NetToolUtil.isNetworkAvailable(activity))
                                McLauncherUtil.handleResourceDownload(resource, resource.getUserSimple() != null ? resource.getUserSimple().getUserId() : -1L,
                                        "mctools/scripts", activity);
                            else
                                ToastUtil.showToast(activity, resource.getTitle() + activity.getResources().getString(R.string.connect_net));
                        }
                    }
                } catch (Exception e) {
                    // Any exception in this handler, including one from hashing or the DAO, ends
                    // in the generic download-failed toast.
                    ToastUtil.showToast(activity, resource.getTitle() + activity.getResources().getString(R.string.toast_download_faild));
                    e.printStackTrace();
                }
            }
        });

        // Runs after both listeners are set and passes the same button, date and size views, so
        // whatever the controller applies comes last; skipped in select mode.
        if (walletPanel != null && walletPanel.getController() != null && !selectMode) {
            walletPanel.getController().refreshBuyButton(resource, downloadButton, dataTime, size, true, walletPanel.getBuyListener());
        }
    }
}
