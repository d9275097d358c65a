/*
 * Shows a dialog that lists worlds, each with a switch that records whether one texture archive is
 * applied to that world. The caller constructs the dialog and then calls setItems. setItems finds
 * the archive file and starts loadCheckStates. loadCheckStates reads each world's saved records
 * and the archive's manifest hash on a worker thread, then refreshes the bottom button and the
 * list on the UI thread. The loader and the adapter share checkedFolders, which maps each world
 * folder name to its list of applied hashes. Each switch toggle writes that folder's list back
 * through the resource pack cache, and the bottom button's tag decides whether a click launches
 * the game or opens map management.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.map.MapManagerActivity;
import com.duowan.groundhog.mctools.cache.CacheManager;
import com.duowan.groundhog.mctools.cache.ResourcePackCache;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.McServerVersion;
import com.selbezo.model.persistence.McResources;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择要应用该材质的地图存档的对话框
 */
public class AddonApplyDialog extends Dialog {
    /**
     * Shared by the close and open buttons; once any action has run, every click dismisses the
     * dialog.
     */
    View.OnClickListener clickListener;
    private Activity activity;
    private RecyclerView recyclerView;
    private Button openButton;
    private ResourcePackCache fileStore;
    /**
     * The archive is looked up in the import directory as archiveName plus this suffix.
     */
    private String archiveSuffix = ".7z";
    private List<WorldItem> worldItems;
    private List<McResources> resources;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private File archiveFile;
    private WorldItemAdapter adapter;
    /**
     * Manifest value read from the archive. A world's record list holds it exactly when the
     * archive is applied to that world.
     */
    private String fileHash;
    /**
     * Folder name to the list of applied archive hashes; loadCheckStates fills it, and the switch
     * listeners change it in place.
     */
    private Map<String, List<String>> checkedFolders = new HashMap<String, List<String>>();

    public AddonApplyDialog(Activity activity) {
        super(activity, R.style.loading_dialog);
        this.setContentView(R.layout.addon_apply_dialog);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The window takes 90% of screen width and 80% of height; on a 1080 by 1920 screen that
        // gives 972 by 1536.
        params.width = (int) (DisplayUtil.getScreenWidth(activity) * 0.9);
        params.height = (int) (DisplayUtil.getScreenHeight(activity) * 0.8);
        getWindow().setAttributes(params);

        // The listener reads this.activity only when a click happens, so creating it before the
        // field is assigned does no harm.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (null != AddonApplyDialog.this.activity) {
                        int id = view.getId();
                        if (id == R.id.btn_open) {
                            // Tag 1 launches the game. Tag 0 is set by updateButtonState when
                            // there are no worlds, and it opens map management instead. The close
                            // button's id matches neither branch, so it only dismisses.
                            if (view.getTag()!=null && view.getTag().equals(1)) {
                                GameUtils.startGameWithArgs(AddonApplyDialog.this.activity, false, false);
                            } else {
                                Intent intent = new Intent(AddonApplyDialog.this.activity, MapManagerActivity.class);
                                AddonApplyDialog.this.activity.startActivity(intent);
                            }
                        }
                    }
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Assigned before initViews, which builds the layout manager with this activity and
        // inflates the rows from it.
        this.activity = activity;
        // getInstance is called before the static getResourcePackCache, so the cache manager
        // exists when the pack cache is fetched.
        CacheManager.getInstance(activity);
        fileStore = CacheManager.getResourcePackCache();
        initViews();
    }

    /**
     * Call this after construction; the two lists are kept by reference, and the adapter reads
     * them on every bind.
     */
    public void setItems(List<McResources> mcResources, List<WorldItem> items, String archiveName) {
        resources = mcResources;
        worldItems = items;
        archiveFile = new File(fileStore.getImportDir(), archiveName + archiveSuffix);
        // If the archive file is gone, the dialog shows a toast saying the texture was deleted and
        // dismisses without loading any state.
        if (archiveFile != null && archiveFile.exists()) {
            loadCheckStates();
        } else {
            ToastUtil.showToast(activity.getApplicationContext(), "该材质已被删除");
            dismiss();
        }
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        ImageButton closeBtn = (ImageButton) findViewById(R.id.btn_close);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        openButton = (Button) findViewById(R.id.btn_open);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        adapter = new WorldItemAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        closeBtn.setOnClickListener(clickListener);
        openButton.setOnClickListener(clickListener);
        // Defaults to the launch-game action until updateButtonState sets the real tag.
        openButton.setTag(1);
    }

    public void loadCheckStates() {
        // Cleared on the calling thread; the worker then refills it folder by folder.
        checkedFolders.clear();
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // With no worlds, fileHash is not read, but the UI step still runs and switches to
                // the empty state.
                if (worldItems != null && worldItems.size() > 0) {
                    for (WorldItem w : worldItems) {
                        // Keyed by folder name, the same key that bindItem and the switch listener
                        // use.
                        List<String> records = fileStore.loadRecords(w.getFolder());
                        checkedFolders.put(w.getFolder().getName(), records);
                    }
                    fileHash = fileStore.readManifest(archiveFile);
                }
                // View changes are posted back to the UI thread once all records and the hash are
                // loaded.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateButtonState();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Linear scan; returns null when there is no list, when the id is below 1, or when nothing
     * matches.
     */
    private McResources findResourceById(final long id) {
        if (resources == null || resources.size() < 1 || id < 1)
            return null;
        for (McResources d : resources) {
            if (d.getId() == id)
                return d;
        }
        return null;
    }

    public void updateButtonState() {
        // No worlds: the empty tip is shown and the button becomes "download map" with tag 0, so
        // the click handler opens map management.
        if (worldItems == null || worldItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setText(R.string.addon_empty_map_tip);
            openButton.setText("下载地图");
            openButton.setTag(0);
            openButton.setBackgroundResource(R.drawable.green_btn_radius_style);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            openButton.setText("打开游戏");
            openButton.setTag(1);
            openButton.setBackgroundResource(R.drawable.blue_btn_radius_style);
        }
    }

    /**
     * One row per world item; the count is 0 until setItems supplies the list.
     */
    class WorldItemAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createItemViewHolder(parent, viewType);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
            View view;
            view = LayoutInflater.from(activity).inflate(R.layout.addon_apply_item_dialog, viewGroup, false);
            return new AddonApplyDialog.ItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return worldItems == null ? 0 : worldItems.size();
        }

        public void bindItem(AddonApplyDialog.ItemViewHolder itemViewHolder, final int position) {
            final WorldItem d = worldItems.get(position);
            if (d != null) {
                final String folderName = d.getFolder().getName();
                // The world's id picks one of three layouts: a review resource, a regular
                // downloaded resource, or, when no resource matches, a local world.
                McResources res = findResourceById(d.getId());
                if (null != res) {
                    if (res.isReview) {
                        String imageURL = res.getCoverImage();
                        Integer verifyResult = res.verify;
                        if (StringUtil.isEmpty(imageURL)) {
                            ImageLoader.displayResourceSimple(activity, R.drawable.review_resource_map, itemViewHolder.iconView);
                        } else {
                            // A cover path without a scheme gets the image host prefixed, so
                            // "/a/b.png" becomes the host followed by "/a/b.png"; full http or
                            // https URLs are used as they are.
                            if (!imageURL.contains("http://") && !imageURL.contains("https://")) {
                                imageURL = "http://img.resource.example" + imageURL;
                            }
                            ImageLoader.displayWithOptions(activity, imageURL, itemViewHolder.iconView,
                                    true, null, null,
                                    activity.getResources().getDrawable(R.drawable.review_resource_map), null);
                        }
                        // A null or -1 verify result shows a red "not reviewed" note; any other
                        // value shows "reviewed".
                        if (verifyResult == null || verifyResult == -1) {
                            itemViewHolder.typeView.setText(Html.fromHtml("助审资源" + "<font color=\"red\">(未审核)</font>"));
                        } else {
                            itemViewHolder.typeView.setText(String.format("助审资源(%s)", "已审核"));
                        }
                    } else {
                        String imageURL = res.getCoverImage();
                        if (StringUtil.isEmpty(imageURL)) {
                            itemViewHolder.iconView.setImageBitmap(null);
                        } else {
                            if (!imageURL.contains("http://") && !imageURL.contains("https://")) {
                                imageURL = "http://img.resource.example" + imageURL;
                            }
                            ImageLoader.displayWithOptions(activity, imageURL, itemViewHolder.iconView,
                                    true, null, null,
                                    null, null);
                        }
                        String brief = res.getBriefDesc();
                        if (!StringUtil.isEmpty(brief)) {
                            itemViewHolder.typeView.setText(brief);
                        } else {
                            itemViewHolder.typeView.setText("");
                        }
                        // Version strings are decoded from the resource and shown together with
                        // its base type id.
                        List<McServerVersion> ver = AppUtil.decodeServerVersions(res.getResVersion());
                        ToolUtils.bindServerVersions(ver, (int) res.getBaseTypeId(), itemViewHolder.versionView);
                    }
                    // Category is shown in grey when the resource has a type name, and hidden
                    // otherwise.
                    String text = res.getTypeName();
                    if (!StringUtil.isEmpty(text)) {
                        itemViewHolder.categoryView.setVisibility(View.VISIBLE);
                        itemViewHolder.categoryView.setText(text);
                        itemViewHolder.categoryView.setTextColor(0xFF8F8E8B);
                    } else {
                        itemViewHolder.categoryView.setVisibility(View.GONE);
                    }
                    itemViewHolder.nameView.setText(res.getTitle());
                } else {
                    // No matching resource: default image, a red "local resource" label, and the
                    // world's own display name.
                    ImageLoader.displayResourceSimple(activity, R.drawable.my_resource_default_image2, itemViewHolder.iconView);
                    itemViewHolder.categoryView.setVisibility(View.VISIBLE);
                    itemViewHolder.categoryView.setTextColor(0xFFFF0000);
                    itemViewHolder.categoryView.setText(activity.getResources().getString(R.string.local_resource));
                    itemViewHolder.typeView.setText("");
                    itemViewHolder.nameView.setText(d.getShowName());
                }

                // The switch is on only when this folder's list already holds the current
                // archive's hash.
                List<String> checked = checkedFolders.get(folderName);
                if (checked != null && checked.contains(fileHash)) {
                    itemViewHolder.switchButton.setChecked(true);
                } else {
                    itemViewHolder.switchButton.setChecked(false);
                }

                itemViewHolder.switchButton.setOnChangedListener(new WiperSwitch.OnChangedListener() {
                    @Override
                    public void onChanged(WiperSwitch ws, boolean isChecked) {
                        try {
                            List<String> ids = checkedFolders.get(folderName);
                            // Checking creates the folder's list on first use and adds the hash
                            // once, so repeated toggles never duplicate it.
                            if (isChecked) {
                                if (ids == null) {
                                    ids = new ArrayList<String>();
                                    ids.add(fileHash);
                                    checkedFolders.put(folderName, ids);
                                } else {
                                    if (!ids.contains(fileHash)) {
                                        ids.add(fileHash);
                                    }
                                    checkedFolders.put(folderName, ids);
                                }
                            } else {
                                // Unchecking removes the hash if present. If the folder never had
                                // a list, ids stays null and is passed as null to saveRecords.
                                if (ids != null) {
                                    if (ids.contains(fileHash)) {
                                        ids.remove(fileHash);
                                    }
                                    checkedFolders.put(folderName, ids);
                                }
                            }
                            // Saves the folder's list to storage after every toggle, so the state
                            // survives closing the dialog.
                            fileStore.saveRecords(d.getFolder(), ids);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Caches the row's views once per inflated item so binding does no lookups.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView typeView, categoryView, versionView;
        private WiperSwitch switchButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            versionView = (TextView) itemView.findViewById(R.id.version);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
            categoryView = (TextView) itemView.findViewById(R.id.tv_item_category);
            typeView = (TextView) itemView.findViewById(R.id.tv_item_type);
            switchButton = (WiperSwitch) itemView.findViewById(R.id.switch_btn);
        }
    }
}
