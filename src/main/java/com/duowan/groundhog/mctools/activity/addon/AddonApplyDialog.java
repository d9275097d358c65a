/*
 * A dialog that lists the player's worlds and lets each row's switch apply or remove one addon in
 * that world. The caller passes the worlds and their resource and review records through setData,
 * then calls checkAddon. checkAddon checks that the addon's files exist and then starts
 * filterItems. filterItems finds, on a background executor, the worlds that already contain the
 * pack, then refreshes the list on the UI thread. Rows look up display metadata by world id. The
 * bottom button's Integer tag, set by updateEmptyState, chooses between launching the game and
 * opening the map manager.
 */
package com.duowan.groundhog.mctools.activity.addon;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.map.MapManagerActivity;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.McServerVersion;
import com.selbezo.model.persistence.AddonItem;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The instance holds the caller's lists by reference, so setData, clearData and the adapter all
 * work on the same list objects.
 */
public class AddonApplyDialog extends Dialog {

    private RecyclerView recyclerView;
    private TextView emptyTextView;
    private Button openButton;
    private ItemAdapter adapter;
    /**
     * Worlds whose switch is on; filterItems fills it in the background, and the switch listeners
     * change it from the UI.
     */
    private List<WorldItem> selectedItems = new ArrayList<WorldItem>();
    private AddonItem addonItem;
    private List<WorldItem> worldItems;
    private List<McResources> resources;
    private List<TBReview> reviews;
    private ReviewDao resourceStore;
    private AddonChecker addonHelper;
    private RelativeLayout emptyLayout;
    /**
     * Both the close button and the open button share this listener; any id other than btn_open
     * just dismisses. The dialog closes after either action unless an exception is thrown first.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (activity != null) {
                    int id = v.getId();
                    if (id == R.id.btn_open) {
                        // The tag is an Integer set by setTag, so equals(1) matches the boxed
                        // value: 1 starts the game, 0 opens the map manager.
                        if (v.getTag() != null && v.getTag().equals(1)) {
                            GameUtils.startGameWithArgs(activity, false, true);
                        } else {
                            Intent intent = new Intent(activity, MapManagerActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Activity activity;

    /**
     * Back can cancel the dialog but outside touches can't, so the dialog closes only through its
     * buttons or back.
     */
    public AddonApplyDialog(Activity activity) {
        super(activity, R.style.loading_dialog);
        setContentView(R.layout.addon_apply_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The window takes 90% of screen width and 80% of height; on a 1080x1920 screen that is
        // 972x1536 pixels.
        lp.width = (int) (DisplayUtil.getScreenWidth(activity) * 0.9);
        lp.height = (int) (DisplayUtil.getScreenHeight(activity) * 0.8);
        window.setAttributes(lp);
        // The activity must be stored before initViews, which uses it for the layout manager and
        // for AddonFragmentFactory.create.
        this.activity = activity;
        initViews();
    }

    /**
     * Must be called before checkAddon; otherwise worldItems is null, filterItems finds nothing
     * and the empty state shows.
     */
    public void setData(List<WorldItem> worldItems, List<McResources> resources, List<TBReview> reviews, ReviewDao rStore) {
        this.worldItems = worldItems;
        this.resources = resources;
        this.reviews = reviews;
        this.resourceStore = rStore;
    }

    /**
     * Checks run before any filtering, so an addon with missing files closes the dialog at once
     * with a toast.
     */
    public void checkAddon(AddonItem addonItem) {
        this.addonItem = addonItem;
        String path = addonItem.getPath();
        if (path == null || (path != null && !new File(path).exists())) {
            ToastUtil.showToast(activity.getApplicationContext(), R.string.addon_none_tip);
            dismiss();
            return;
        }
        // The dependent texture path is optional; only a non-null path that points to a missing
        // file stops the flow.
        String dependentArtpackPath = addonItem.getDependentTexturePath();
        if (dependentArtpackPath != null && !new File(dependentArtpackPath).exists()) {
            ToastUtil.showToast(activity.getApplicationContext(), R.string.addon_none_tip);
            dismiss();
            return;
        }
        filterItems();
    }

    /**
     * Rebinds rows from the current lists without running filterItems again, so switch states keep
     * whatever selectedItems holds.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    public void initViews() {
        ImageButton btnClose = (ImageButton) findViewById(R.id.btn_close);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        openButton = (Button) findViewById(R.id.btn_open);
        emptyTextView = (TextView) findViewById(R.id.tv_empty);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        adapter = new ItemAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        btnClose.setOnClickListener(clickListener);
        openButton.setOnClickListener(clickListener);
        openButton.setTag(1);
        addonHelper = AddonFragmentFactory.create(activity);
    }

    /**
     * Rebuilds the preselected worlds from what is already installed; the list becomes visible
     * only after the UI-thread callback runs.
     */
    public void filterItems() {
        // Cleared on the calling thread before the background task starts, so rows bound in
        // between show every switch off.
        selectedItems.clear();
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (worldItems != null && worldItems.size() > 0) {
                    for (WorldItem worldItem : worldItems) {
                        if (addonHelper.isPackInWorld(addonItem, worldItem)) {
                            // The contains check, which relies on WorldItem equality, keeps a
                            // world listed twice from being added twice.
                            if (!selectedItems.contains(worldItem)) {
                                selectedItems.add(worldItem);
                            }
                        }
                    }
                }
                // View and adapter updates must happen on the UI thread, so the result is posted
                // back through the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyState();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * 释放数据
     */
    public void clearData() {
        // These are the same list objects passed to setData, so the caller's lists are emptied as
        // well.
        if (worldItems != null) {
            worldItems.clear();
        }
        if (resources != null) {
            resources.clear();
        }
        if (reviews != null) {
            reviews.clear();
        }
        resourceStore = null;
    }

    /**
     * Linear search of the resource list by id. Ids below 1 return null without a search, so a
     * world with id 0 always falls through to the review lookup.
     */
    private McResources findResource(long resId) {
        if (resources == null || resources.size() < 1 || resId < 1) {
            return null;
        }
        for (McResources res : resources) {
            if (res.getId().longValue() == resId) {
                return res;
            }
        }
        return null;
    }

    /**
     * Same lookup over the review records; bindHolder converts the result through
     * resourceStore.toResources when no resource matched.
     */
    private TBReview findReview(long resId) {
        if (reviews == null || reviews.size() < 1 || resId < 1) {
            return null;
        }
        for (TBReview res : reviews) {
            if (res.getId().longValue() == resId) {
                return res;
            }
        }
        return null;
    }

    /**
     * Decides only from worldItems, not selectedItems. With no worlds the empty layout shows and
     * tag 0 makes the button open the map manager. Otherwise tag 1 makes it launch the game.
     */
    public void updateEmptyState() {
        if (worldItems == null || worldItems.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyTextView.setText(R.string.addon_empty_map_tip);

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
     * The row count follows worldItems, so every world is listed; selectedItems only decides each
     * switch's position.
     */
    class ItemAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return worldItems == null ? 0 : worldItems.size();
        }

        public ItemHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.addon_apply_item_dialog, parent, false);
            return new ItemHolder(itemView);
        }

        /**
         * Each row's metadata comes first from the resource list, then from a matching review
         * converted into a resource. When both fail, the row shows the world's own name as a local
         * resource.
         */
        public void bindHolder(ItemHolder holder, int position) {
            final WorldItem worldItem = worldItems.get(position);
            if (worldItem == null) {
                return;
            }
            McResources resource = findResource(worldItem.getId());
            if (resource == null) {
                resource = resourceStore.toResources(findReview(worldItem.getId()));
            }
            if (resource != null) {
                // Review resources get a review placeholder image and a status label instead of
                // version info.
                if (resource.isReview) {
                    String imageUrl = resource.getCoverImage();
                    Integer verify = resource.verify;
                    if (StringUtil.isEmpty(imageUrl)) {
                        ImageLoader.displayResourceSimple(activity, R.drawable.review_resource_map, holder.icon);
                    } else {
                        // A cover path with neither scheme in it is treated as relative and
                        // prefixed with the image host; for example "/c/1.png" becomes the host
                        // plus "/c/1.png".
                        if (!imageUrl.contains("http://") && !imageUrl.contains("https://")) {
                            imageUrl = "http://img.resources.example" + imageUrl;
                        }
                        ImageLoader.displayWithOptions(activity, imageUrl, holder.icon, true, null, null, activity.getResources().getDrawable(R.drawable.review_resource_map), null);
                    }
                    // A non-null verify other than -1 counts as reviewed; null or -1 shows the
                    // unreviewed label, with the status in red through Html.
                    if (verify != null && verify != -1) {
                        holder.typeText.setText(String.format("助审资源(%s)", "已审核"));
                    } else {
                        holder.typeText.setText(Html.fromHtml("助审资源<font color=\"red\">(未审核)</font>"));
                    }
                } else {
                    // Regular resources with no cover clear the icon; otherwise the image loads
                    // with no placeholder.
                    String imageUrl = resource.getCoverImage();
                    if (StringUtil.isEmpty(imageUrl)) {
                        holder.icon.setImageBitmap(null);
                    } else {
                        if (!imageUrl.contains("http://") && !imageUrl.contains("https://")) {
                            imageUrl = "http://img.resources.example" + imageUrl;
                        }
                        ImageLoader.displayWithOptions(activity, imageUrl, holder.icon, true, null, null, null, null);
                    }
                    String type = resource.getBriefDesc();
                    if (!StringUtil.isEmpty(type)) {
                        holder.typeText.setText(type);
                    } else {
                        holder.typeText.setText("");
                    }
                    // The version string is decoded into server versions and shown together with
                    // the base type id in versionText.
                    List<McServerVersion> versions = AppUtil.decodeServerVersions(resource.getResVersion());
                    int categoryBaseType = resource.getBaseTypeId();
                    ToolUtils.bindServerVersions(versions, categoryBaseType, holder.versionText);
                }
                // The category label shows in grey only when the resource has a type name.
                String categoryName = resource.getTypeName();
                if (!StringUtil.isEmpty(categoryName)) {
                    holder.categoryText.setVisibility(View.VISIBLE);
                    holder.categoryText.setText(categoryName);
                    holder.categoryText.setTextColor(0xff8f8e8b);
                } else {
                    holder.categoryText.setVisibility(View.GONE);
                }
                holder.nameText.setText(resource.getTitle());
            } else {
                // Fallback row for a world with no matching resource or review: default image, red
                // local-resource label and the world's display name.
                ImageLoader.displayResourceSimple(activity, R.drawable.my_resource_default_image2, holder.icon);
                holder.categoryText.setVisibility(View.VISIBLE);
                holder.categoryText.setTextColor(0xffff0000);
                holder.categoryText.setText(activity.getResources().getString(R.string.local_resource));
                holder.typeText.setText("");
                holder.nameText.setText(worldItem.getShowName());
            }

            // Holders are recycled, so the switch state is reset on every bind rather than kept
            // from the previous row.
            if (selectedItems.contains(worldItem)) {
                holder.switchButton.setChecked(true);
            } else {
                holder.switchButton.setChecked(false);
            }
            // The listener is replaced on each bind so it refers to this row's world. Turning on
            // adds the world and applies the addon only if it wasn't already selected. Turning off
            // removes the addon only when the world was selected, then drops it from
            // selectedItems. Exceptions are printed and swallowed. When turning on, the world is
            // added before applyToWorld runs, so a throwing call leaves it selected.
            holder.switchButton.setOnChangedListener(new WiperSwitch.OnChangedListener() {
                @Override
                public void onChanged(WiperSwitch view, boolean isChecked) {
                    try {
                        if (isChecked) {
                            if (!selectedItems.contains(worldItem)) {
                                selectedItems.add(worldItem);
                                addonHelper.applyToWorld(addonItem, worldItem, true);
                            }
                        } else {
                            if (selectedItems.contains(worldItem)) {
                                addonHelper.applyToWorld(addonItem, worldItem, false);
                            }
                            selectedItems.remove(worldItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Holds the row's views, found once per inflated row so bindHolder doesn't look them up again.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameText;
        private TextView versionText;
        private TextView categoryText;
        private TextView typeText;
        private WiperSwitch switchButton;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            versionText = (TextView) itemView.findViewById(R.id.version);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            categoryText = (TextView) itemView.findViewById(R.id.tv_item_category);
            typeText = (TextView) itemView.findViewById(R.id.tv_item_type);
            switchButton = (WiperSwitch) itemView.findViewById(R.id.switch_btn);
        }
    }
}
