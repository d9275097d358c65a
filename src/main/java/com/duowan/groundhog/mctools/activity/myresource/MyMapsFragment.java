/*
 * Lists the game worlds held by the hosting MyResourceActivity, links each one to a downloaded
 * resource or review record by id, and offers a menu per world plus an edit mode for deleting
 * several worlds at once. onResume queues refreshMapBackups on the executor and posts message 0 to
 * the handler, which runs loadItems; that copies the activity's world list into worldItems and
 * redraws the adapter. selectedPositions holds row indices into worldItems and is shared between
 * UI clicks and the background delete, which is why both lists are locked around changes. Menu
 * actions either open other activities, change files on executor threads, or update the activity's
 * lists and reload through loadItems.
 */
package com.duowan.groundhog.mctools.activity.myresource;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.fragment.FunctionalActivity;
import com.duowan.groundhog.mctools.activity.map.MapBackupDetailListActivity;
import com.duowan.groundhog.mctools.activity.map.MapManagerActivity;
import com.duowan.groundhog.mctools.activity.map.local.MapFolderSelectActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.review.MapDetailActivity;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.MapMenuDialog;
import com.selbezo.app.widget.MapMenuDialog.MenuActionListener;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.world.WorldSaver;
import com.selbezo.model.entity.McServerVersion;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.MapBackup;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.persistence.MapBackupDao;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * onActivityCreated casts the host activity to MyResourceActivity, so this fragment only works
 * inside that activity; a different host throws ClassCastException there.
 */
public class MyMapsFragment extends BaseLoadingFragment {

    /**
     * Set in onActivityCreated and cleared in onDestroy; background tasks test isAdded() before
     * touching it, and the add-on deletion also checks it for null.
     */
    private MyResourceActivity activity;

    LayoutInflater inflater;
    McResourcesDao resourceStore;
    ReviewDao reviewStore;
    /**
     * Own copy of the activity's world list, refilled by loadItems; adapter positions and
     * selectedPositions both index into it, and deleteSelected reads it on an executor thread.
     */
    volatile List<WorldItem> worldItems;
    View listBar;
    Button cancelButton;
    Button deleteButton;
    Button selectAllButton;
    public boolean editMode;
    private ListView listView;

    /**
     * Row indices picked in edit mode, stored as Integer objects so contains and remove work by
     * value, not by index; changes are made while holding this list's monitor.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * Created once on first use and reused for every item; the listener and contents are replaced
     * on each showItemMenu call.
     */
    MapMenuDialog itemDialog;

    private TextLoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the XML root are not applied.
        return inflater.inflate(R.layout.my_maps, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MyResourceActivity) getActivity();
        // The DAOs need the activity as context, so they exist only from this point;
        // refreshMapBackups and deleteSelected check them for null.
        mapBackupStore = new MapBackupDao(activity);
        resourceStore = new McResourcesDao(activity);
        reviewStore = new ReviewDao(activity);
        inflater = LayoutInflater.from(activity);
        // Starting with an empty list lets getCount return 0 before the first loadItems.
        worldItems = new ArrayList<WorldItem>();
        listBar = getView().findViewById(R.id.btn_list);
        cancelButton = (Button) getView().findViewById(R.id.cancel);
        // Cancel performs the same steps as exitEditMode: leave edit mode, drop the selection,
        // hide the delete bar and redraw rows without delete toggles.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = false;
                listBar.setVisibility(View.GONE);
                // Locked because the background task in deleteSelected iterates this list.
                synchronized (selectedPositions) {
                    selectedPositions.clear();
                }
                activity.showBottomBar();
                adapter.notifyDataSetChanged();
            }
        });
        deleteButton = (Button) getView().findViewById(R.id.delt);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }

        });

        selectAllButton = (Button) getView().findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (selectedPositions) {
                    // The button is in its selected state only when every row is selected (see
                    // updateSelectAllState), so a click then clears all; otherwise it fills
                    // indices 0..size-1, e.g. three worlds give [0, 1, 2].
                    if (selectAllButton.isSelected()) {
                        selectedPositions.clear();
                        adapter.notifyDataSetChanged();
                    } else if (worldItems != null && worldItems.size() > 0) {
                        selectedPositions.clear();
                        for (int i = 0; i < worldItems.size(); i++) {
                            selectedPositions.add(i);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                // Recomputes the button's color and selected flag from the new selection size.
                updateSelectAllState();
            }
        });
        listView = (ListView) getView().findViewById(R.id.list);

        getView().findViewById(R.id.to_maps).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent(activity, "map_library", (String) null);
                Intent intent = new Intent(activity, MapManagerActivity.class);
                activity.startActivity(intent);
            }
        });
        // Gives the activity a reference to this fragment before the adapter is attached.
        activity.setMapFragment(this);
        listView.setAdapter(adapter);
    }

    /**
     * Folder name to that folder's non-automatic backups; rebuilt on an executor thread by
     * refreshMapBackups and read on the UI thread by showItemMenu and the backup-manager action.
     */
    public Map<String, List<MapBackup>> mapBackups = new HashMap<String, List<MapBackup>>();

    private MapBackupDao mapBackupStore;

    /**
     * Regroups backups by map folder in the background; with the ChinaGame install type it returns
     * at once and leaves the current map as it is.
     */
    public void refreshMapBackups() {
        if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) return;
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                if (!isAdded())
                    return;
                try {
                    if (mapBackupStore != null) {
                        // Grouping example: backups A and B in folder "f1" and C in "f2" give
                        // {"f1": [A, B], "f2": [C]}; the map is cleared first so removed backups
                        // disappear.
                        List<MapBackup> backups = mapBackupStore.listNonAutoBackups();
                        mapBackups.clear();
                        if (backups != null && backups.size() > 0) {
                            for (MapBackup backup : backups) {
                                List<MapBackup> temBackups = null;
                                if (mapBackups.containsKey(backup.mapFolder)) {
                                    temBackups = mapBackups.get(backup.mapFolder);
                                } else {
                                    temBackups = new ArrayList<MapBackup>();
                                }
                                temBackups.add(backup);
                                mapBackups.put(backup.mapFolder, temBackups);
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception here is only printed, so the map can be left partly rebuilt
                    // until the next refresh.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the folders of all selected worlds and their linked records in the background, then
     * asks the activity to reload; an empty selection only shows a toast.
     */
    protected void deleteSelected() {
        if (selectedPositions.size() == 0) {
            ToastUtil.showToast(activity, getResources().getString(R.string.myresource_map_choose_to_delete_tip));
            return;
        }
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                // Rechecked on the worker because the lists may have changed between the click and
                // the task starting.
                if (worldItems == null || worldItems.size() < 1)
                    return;
                if (selectedPositions == null || selectedPositions.size() < 1)
                    return;

                // Ids are gathered into sets so each DAO receives one batch deletion after the
                // loop, and a duplicate id is deleted once.
                Set<Long> resourceids = new HashSet<Long>();
                Set<Long> reviewids = new HashSet<Long>();
                // Locks selectedPositions first and worldItems second; no other method in this
                // class holds both at once.
                synchronized (selectedPositions) {
                    synchronized (worldItems) {
                        for (Integer p : selectedPositions) {
                            // A detach mid-loop returns without clearing the selection or deleting
                            // any records, while folders already removed stay removed.
                            if (!isAdded()) {
                                return;
                            }
                            if (p == null) {
                                return;
                            }
                            // A stale index past the end of the list, left from before a reload,
                            // is skipped.
                            if (worldItems.size() <= p)
                                continue;
                            WorldItem item = worldItems.get(p);
                            if (item == null)
                                continue;
                            // Only ids above zero can link to a record; the resource list is
                            // checked first, so an id present in both lists lands only in
                            // resourceids.
                            if (item.getId() > 0) {
                                if (findResourceById(item.getId()) != null) {
                                    resourceids.add(item.getId());
                                } else if (findReviewById(item.getId()) != null) {
                                    reviewids.add(item.getId());
                                }
                            }
                            // The folder is removed whether or not the world has a record, so
                            // purely local maps are deleted as well.
                            File folder = item.getFolder();
                            if (folder != null) {
                                FileUtils.deleteRecursively(folder);
                            }
                        }
                    }
                    // Cleared only after every selected row has been handled, still under the
                    // lock.
                    selectedPositions.clear();
                }
                if (resourceStore != null) {
                    resourceStore.deleteByIds(resourceids);
                }
                if (reviewStore != null) {
                    reviewStore.deleteByIds(reviewids);
                }
                if (handler != null) {
                    // Message 1 makes the handler call activity.loadResourceData on the handler's
                    // thread rather than on this worker.
                    handler.sendEmptyMessage(1);
                }
            }
        });
        // These run right away on the UI thread while the deletion is still running in the
        // background.
        listBar.setVisibility(View.GONE);
        activity.showBottomBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Backups are rebuilt asynchronously, so the list can appear before the map is filled; the
        // menu reads mapBackups only when it is opened.
        refreshMapBackups();
        refresh();
    }

    /**
     * Posts instead of calling loadItems directly, so the reload runs on the handler's thread even
     * when refresh is called from elsewhere.
     */
    public void refresh() {
        if (handler != null)
            handler.sendEmptyMessage(0);
    }

    /**
     * Created in the field initializer, so it is bound to the looper of the thread that
     * constructed the fragment; messages arriving after detach are dropped by the isAdded check.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded())
                return;
            // Codes: 0 rebuilds the list from the activity, 1 reloads the activity's resource data
            // after a deletion, and 8 clears AppUtil.jsOpened before that same reload.
            if (msg.what == 0) {
                loadItems();
            } else if (1 == msg.what) {
                activity.loadResourceData();
            } else if (8 == msg.what) {
                AppUtil.jsOpened = null;
                activity.loadResourceData();
            }
        }
    };
    /**
     * The button counts as all-selected only when the selection is non-empty and as large as the
     * list, e.g. 3 of 3 rows gives white text and selected, 2 of 3 gives the normal color.
     */
    private void updateSelectAllState() {
        if (selectedPositions != null &&
                selectedPositions.size() > 0 &&
                worldItems != null &&
                worldItems.size() == selectedPositions.size()) {

            selectAllButton.setTextColor(getResources().getColor(R.color.white));
            selectAllButton.setSelected(true);
        } else {
            selectAllButton.setTextColor(getResources().getColor(R.color.select_all_text_color_nor));
            selectAllButton.setSelected(false);
        }
    }
    /**
     * Always leaves edit mode and hides the delete bar before refilling, so any reload discards
     * edit state on screen.
     */
    protected void loadItems() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        editMode = false;
        listBar.setVisibility(View.GONE);
        activity.showBottomBar();

        if (worldItems == null) {
            worldItems = new ArrayList<WorldItem>();
        }
        // The list is cleared and refilled under its lock so the background delete never sees it
        // half-filled; addAll copies references, so later changes to the activity's list show only
        // after the next loadItems.
        synchronized (worldItems) {
            worldItems.clear();
            List<WorldItem> items = activity.getWorldItems();
            if (items != null && items.size() > 0) {
                worldItems.addAll(items);
            }
        }
        adapter.notifyDataSetChanged();
        // Switches between the empty placeholder and the list content depending on whether any
        // world was copied.
        if (worldItems == null || worldItems.size() <= 0) {
            getView().findViewById(R.id.content_no).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.content).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.content_no).setVisibility(View.GONE);
            getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds each row from worldItems, looking up the world's resource or review record by id at
     * bind time to choose icon, labels and menu behaviour.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_res_map_item, null);
                vh = new ViewHolder((ImageView) convertView.findViewById(R.id.my_res_map_item_img),
                        (TextView) convertView.findViewById(R.id.my_res_map_item_name),
                        (TextView) convertView.findViewById(R.id.my_res_map_item_category),
                        (TextView) convertView.findViewById(R.id.my_res_map_item_time),
                        (TextView) convertView.findViewById(R.id.my_res_map_item_size),
                        convertView.findViewById(R.id.my_res_map_item_status_layout),
                        (ImageView) convertView.findViewById(R.id.my_res_map_item_del_status),
                        (TextView) convertView.findViewById(R.id.version),
                        (ImageView) convertView.findViewById(R.id.my_res_map_menue_btn));
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Edit mode swaps the status area for the delete toggle on every row.
            if (editMode) {
                vh.statusLayout.setVisibility(View.GONE);
                vh.deleteStatus.setVisibility(View.VISIBLE);
            } else {
                vh.statusLayout.setVisibility(View.VISIBLE);
                vh.deleteStatus.setVisibility(View.GONE);
            }
            // Hidden by default; only the non-review branch below binds versions, which may show
            // it again.
            vh.versionView.setVisibility(View.GONE);
            final WorldItem item = (WorldItem) getItem(position);
            if (item == null)
                return convertView;

            // A downloaded resource wins; otherwise the review with the same id is converted to
            // McResources through the review DAO.
            McResources resources = findResourceById(item.getId());

            if (resources == null) {
                resources = reviewStore.toResources(findReviewById(item.getId()));
            }
            if (resources != null) {
                if (resources.isReview) {
                    String icon = resources.getCoverImage();
                    Integer verify = resources.verify;
                    if (StringUtil.isEmpty(icon)) {
                        ImageLoader.displayResourceSimple(activity, R.drawable.review_resource_map, vh.icon);
                    } else {
                        // Relative cover paths are prefixed with a fixed host string, e.g.
                        // "/c/1.png" becomes that host followed by "/c/1.png"; absolute http or
                        // https URLs are used unchanged.
                        if (!icon.contains("http://") && !icon.contains("https://")) {
                            icon = "http://images.example" + icon;
                        }
                        ImageLoader.displayWithOptions(activity, icon, vh.icon, true,
                                null, null, getResources().getDrawable(R.drawable.review_resource_map), null);
                    }
                    // A verify value that is null or -1 shows the unreviewed label in red through
                    // HTML; any other value shows the reviewed label.
                    if (verify != null && verify != -1) {
                        vh.descView.setText(String.format("助审资源(%s)", "已审核"));
                    } else {
                        vh.descView.setText(Html.fromHtml("助审资源<font color=\"red\">(未审核)</font>"));
                    }
                } else {
                    String icon = resources.getCoverImage();
                    // Clearing the image stops a recycled row from keeping the previous world's
                    // icon.
                    if (StringUtil.isEmpty(icon))
                        vh.icon.setImageBitmap(null);
                    else {
                        if (!icon.contains("http://") && !icon.contains("https://")) {
                            icon = "http://images.example" + icon;
                        }
                        ImageLoader.displayWithOptions(activity, icon, vh.icon,
                                true, null, null, null, null);
                    }

                    String desc = resources.getBriefDesc();
                    if (!StringUtil.isEmpty(desc))
                        vh.descView.setText(desc);
                    else
                        vh.descView.setText("");
                    // The resource's version string is decoded into server versions and bound to
                    // versionView together with the resource's base type.
                    List<McServerVersion> resVersion = AppUtil.decodeServerVersions(resources.getResVersion());
                    ToolUtils.bindServerVersions(resVersion, resources.getBaseTypeId(), vh.versionView);
                }
                String cate = resources.getTypeName();
                if (!StringUtil.isEmpty(cate)) {
                    vh.categoryView.setVisibility(View.VISIBLE);
                    vh.categoryView.setText(cate);
                    // Fixed opaque grey in ARGB form.
                    vh.categoryView.setTextColor(0xff8f8e8b);
                } else {
                    vh.categoryView.setVisibility(View.GONE);
                }
            } else {//本地map
                // No linked record: the row is marked as a local resource in red with the default
                // image and an empty description.
                ImageLoader.displayResourceSimple(activity, R.drawable.my_resource_default_image2, vh.icon);
                vh.categoryView.setVisibility(View.VISIBLE);
                vh.categoryView.setTextColor(Color.RED);
                vh.categoryView.setText(getResources().getString(R.string.local_resource));
                vh.descView.setText("");
            }

            vh.nameView.setText(item != null ? item.getShowName() : "");

            vh.menuButton.setVisibility(View.VISIBLE);
            // Final copy so the click listeners below can capture the record, which may be null
            // for local maps.
            final McResources finalResources = resources;
            vh.menuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemMenu(position, finalResources, item);
                }
            });

            // Outside edit mode a tap anywhere on the row opens the menu; in edit mode the
            // listener is removed so only the delete toggle reacts.
            if (!editMode) {
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showItemMenu(position, finalResources, item);
                    }
                });
            } else {
                convertView.setOnClickListener(null);
            }
            // Boxed so contains compares by value against the stored Integer objects.
            Integer pp = position;
            if (selectedPositions.contains(pp))
                vh.deleteStatus.setBackgroundResource(R.drawable.close_select);
            else
                vh.deleteStatus.setBackgroundResource(R.drawable.close_normal);

            // A new listener per bind, so a recycled view always toggles the position it currently
            // shows; the button state is refreshed after each toggle.
            vh.deleteStatus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer p = position;
                    synchronized (selectedPositions) {
                        if (selectedPositions.contains(p)) {
                            selectedPositions.remove(p);
                            v.setBackgroundResource(R.drawable.close_normal);
                        } else {
                            selectedPositions.add(p);
                            v.setBackgroundResource(R.drawable.close_select);
                        }
                        updateSelectAllState();
                    }
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int id) {
            // Returns the ListView's own view id for every position.
            return listView.getId();
        }

        @Override
        public Object getItem(int id) {
            // Out-of-range or missing data yields null, and getView then returns the row without
            // binding it.
            if (worldItems == null || worldItems.size() <= id) {
                return null;
            }
            return worldItems.get(id);
        }

        @Override
        public int getCount() {
            // Recreates the list if it is null so counting never fails before onActivityCreated
            // has run.
            if (worldItems == null)
                worldItems = new ArrayList<WorldItem>();
            return worldItems.size();
        }
    };

    /**
     * Linear scan of the activity's downloaded resources; ids below 1 return null at once, so
     * unlinked worlds never match. The Long id is unboxed for the numeric comparison.
     */
    private McResources findResourceById(long id) {
        if (activity == null || activity.getLocalResources() == null || activity.getLocalResources().size() < 1 || id < 1)
            return null;
        for (McResources resources : activity.getLocalResources()) {
            if (resources.getId() != null && resources.getId() == id) {
                return resources;
            }
        }
        return null;
    }

    /**
     * Same scan over the activity's review records, with ids below 1 again never matching.
     */
    private TBReview findReviewById(long id) {
        if (activity.getReviews() == null || activity.getReviews().size() < 1 || id < 1)
            return null;
        for (TBReview review : activity.getReviews()) {
            if (review.getId() != null && review.getId() == id) {
                return review;
            }
        }
        return null;
    }

    /**
     * Holds a row's child views so recycled rows skip repeated findViewById calls.
     */
    class ViewHolder {
        protected ImageView icon;
        protected TextView nameView;
        protected TextView categoryView;
        protected TextView descView;
        protected TextView sizeView;
        protected View statusLayout;
        protected ImageView deleteStatus;
        protected TextView versionView;
        protected ImageView menuButton;

        public ViewHolder(ImageView icon, TextView name,
                          TextView category,
                          TextView desc,
                          TextView size,
                          View statusLayout,
                          ImageView deleteStatus,
                          TextView versionView,
                          ImageView menuBtn) {
            this.icon = icon;
            this.nameView = name;
            this.categoryView = category;
            this.descView = desc;
            this.sizeView = size;
            this.statusLayout = statusLayout;
            this.deleteStatus = deleteStatus;
            this.versionView = versionView;
            this.menuButton = menuBtn;
        }

    }

    /**
     * Refuses to enter edit mode on an empty list, showing a toast and restoring the bottom bar;
     * otherwise it shows the delete bar and redraws rows with their toggles while keeping any
     * current selection.
     */
    public void enterEditMode() {
        if (worldItems.size() <= 0) {
            Toast.makeText(activity, getResources().getString(R.string.myresource_map_no_map_to_delete_tip), Toast.LENGTH_SHORT).show();
            activity.showBottomBar();
            return;
        }
        editMode = true;
        updateSelectAllState();
        listBar.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only if edit mode was active, after clearing the selection and restoring the
     * normal layout; false means nothing was changed.
     */
    public boolean exitEditMode() {
        if (editMode) {
            editMode = false;
            synchronized (selectedPositions) {
                selectedPositions.clear();
            }
            listBar.setVisibility(View.GONE);
            activity.showBottomBar();
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Background tasks started earlier can still finish; they check isAdded() before using the
        // activity.
        activity = null;
    }

    /**
     * Backup count of the item whose menu was shown last; the backup-manager action reads it, so
     * it always refers to that item.
     */
    int backupCount = 0;

    /**
     * Fills the shared menu dialog for one world and shows it, with a listener bound to this row's
     * position, record and item.
     */
    public void showItemMenu(Integer position, McResources resources, WorldItem item) {
        //按钮菜单
        backupCount = 0;
        // Backups are keyed by the folder's last path part, e.g. a world in ".../worlds/abc" uses
        // key "abc"; a null folder or missing key gives 0.
        if (item.getFolder() != null && mapBackups.containsKey(item.getFolder().getName())) {
            backupCount = mapBackups.get(item.getFolder().getName()).size();
        }

        if (itemDialog == null) {
            itemDialog = new MapMenuDialog(activity, 1);
        }
        itemDialog.setInfoWithAddons(item.getShowName(), item.getSize(), 0L, 0L, item.hasAddon);
        itemDialog.setListener(createMenuListener(position, resources, item));
        itemDialog.setCount(backupCount);
        // The introduction entry is shown only for worlds that have a record to open.
        itemDialog.setIntroduceVisible(resources != null);

        // Review records switch the dialog to a different set of action buttons.
        itemDialog.updateActionButtons(resources != null && resources.isReview);
        itemDialog.show();
    }

    /**
     * Dispatches on the tapped button id; every case except the introduction case without a record
     * ends in dismissMenu, while confirmation and rename dialogs finish their work later in their
     * own callbacks.
     */
    public MenuActionListener createMenuListener(final Integer position, final McResources resources, final WorldItem item) {
        return new MenuActionListener() {
            @Override
            public void onAction(int type) {
                switch (type) {
                    case R.id.btn_encrypt: {
                        // This action only shows a toast.
                        ToastUtil.showToast(activity.getApplicationContext(), "底层功能正在开发中，敬请期待！");
                        break;
                    }
                    case R.id.btn_copy: {
                    	// Suggests the current name with a fixed suffix; the callback must deliver
                    	// exactly the new name and the dialog, otherwise nothing happens.
                    	// copyWorldItem later closes the loading dialog.
                    	DialogHelper.showRenameMapWithDefaultTitle(activity, item.getShowName() + "备份", new ArgsCallback() {
							@Override
							public void handle(Object... args) {
								if(args==null || args.length!=2){
									return;
								}
								String newMapName = args[0].toString();
								Dialog dialog = (Dialog) args[1];
								dialog.dismiss();
								ToastUtil.showToast(activity, "开始存档");
		                        showLoading("");
		                        copyWorldItem(newMapName, item);
							}
						});
                        break;
                    }
                    case R.id.btn_rename: {
                        // The loading dialog is shown before the name check, so an unchanged name
                        // just closes it again without touching any files.
                        DialogHelper.showRenameMapWithDefaultTitle(activity, item.getShowName(), new ArgsCallback() {
                            @Override
                            public void handle(Object... args) {
                                if (args == null || args.length != 2) {
                                    return;
                                }
                                showLoading("");
                                String newMapName = args[0].toString();
                                Dialog dialog = (Dialog) args[1];
                                dialog.dismiss();
                                if (newMapName.equals(item.getShowName())) {
                                    dismissLoading();
                                } else {
                                    try {
                                        // WorldSaver reports success with "1" as the first
                                        // argument; only then is the folder itself renamed and the
                                        // activity's lists updated.
                                        WorldSaver.renameWorld(activity, item, newMapName, new ArgsCallback() {
                                            @Override
                                            public void handle(Object... args) {
                                                if (args != null && args[0].toString().equals("1")) {
                                                    File newF = item.getFolder();
                                                    String oldPath = newF.getAbsolutePath();
                                                    // The new folder is a sibling of the old one, e.g.
                                                    // "/sd/worlds/abc" renamed to "Castle" becomes
                                                    // "/sd/worlds/Castle"; the path is split on "/".
                                                    String newPath = oldPath.substring(0, oldPath.lastIndexOf("/")) + "/" + newMapName;
                                                    // A missing folder skips the rename but still
                                                    // updates the lists; a failed rename of an existing
                                                    // folder stops here with a failure toast.
                                                    if (newF.exists() && !newF.renameTo(new File(newPath))) {
                                                        dismissLoading();
                                                        ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_change_faild);
                                                        return;
                                                    }
                                                    // Each record is removed and reinserted at the row's
                                                    // position in its own list; an index beyond that
                                                    // list's size throws, and the catch below then
                                                    // reloads everything from the activity.
                                                    try {
                                                        if (resources != null) {
                                                            if (resources.isReview) {
                                                                TBReview review = findReviewById(resources.getId());
                                                                activity.getReviews().remove(review);
                                                                review.setTitle(newMapName);
                                                                activity.getReviews().add(position, review);

                                                            } else {
                                                                McResources mapResources = resources;
                                                                activity.getLocalResources().remove(mapResources);
                                                                mapResources.setTitle(newMapName);
                                                                activity.getLocalResources().add(position, mapResources);
                                                            }
                                                        }
                                                        // The replacement item keeps the old id and size so
                                                        // the row stays linked to its record without
                                                        // rescanning the folder.
                                                        WorldItem newWd = new WorldItem(new File(newPath));
                                                        newWd.setId(item.getId());
                                                        newWd.setSize(item.getSize());
                                                        activity.getWorldItems().remove(item);
                                                        activity.getWorldItems().add(position, newWd);
                                                        loadItems();
                                                    } catch (Exception e) {
                                                        // Reloading from the activity rebuilds the lists
                                                        // after a failed in-place update.
                                                        activity.loadResourceData();
                                                        e.printStackTrace();
                                                    }
                                                    // The success toast follows both the normal path and
                                                    // the reload fallback.
                                                    dismissLoading();
                                                    ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_change_success);
                                                } else {
                                                    dismissLoading();
                                                    ToastUtil.showToast(activity.getApplicationContext(), R.string.toast_change_faild);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        // An exception thrown synchronously by renameWorld only
                                        // closes the loading dialog; no toast is shown.
                                        dismissLoading();
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                        break;
                    }
                    case R.id.btn_change: {
                        Intent intent = new Intent(activity, FunctionalActivity.class);
                        intent.putExtra("worldItem", item);
                        activity.startActivity(intent);
                        break;
                    }
                    case R.id.btn_manager: {

                        // Uses the count computed in showItemMenu; the folder's backup list is
                        // passed as a Serializable extra together with the world's name.
                        if (backupCount > 0) {
                            Intent intent = new Intent(activity, MapBackupDetailListActivity.class);
                            intent.putExtra("title", item.getShowName());
                            intent.putExtra("dataList", (Serializable) mapBackups.get(item.getFolder().getName()));
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(activity.getApplicationContext(), R.string.mcfloat_mapbackup_none);
                        }
                        break;
                    }
                    case R.id.btn_export: {
                        // The export screen takes a map from index to world, here a single entry
                        // at key 0, with operType 1 selecting export.
                        Map<Integer, WorldItem> maps = new HashMap<>();
                        maps.put(0, item);
                        Intent intent = new Intent(activity, MapFolderSelectActivity.class);
                        intent.putExtra("operType", 1);//export
                        intent.putExtra("worldItem", (Serializable) maps);
                        activity.startActivity(intent);
                        break;
                    }
                    case R.id.btn_introduce: {
                        if (resources == null || resources.getId() < 1) {
                            ToastUtil.showToast(activity.getApplicationContext(), R.string.mcfloat_introduce_none);
                            // the menu stays open when there is no detail to show
                            return;
                        } else {
                            // Downloaded resources open the generic detail screen for the Map base
                            // type; review records open MapDetailActivity with the id as a string
                            // and baseType 1.
                            if (!resources.isReview) {
                                ResourceDetailActivity.openDetail(activity, McResourceBaseTypeEnums.Map.getCode(), resources.getId());
                            } else {
                                Intent intent = new Intent(activity, MapDetailActivity.class);
                                intent.putExtra("detailId", resources.getId() + "");
                                intent.putExtra("baseType", 1);
                                intent.putExtra("title", resources.getTitle());
                                startActivity(intent);
                            }

                        }
                        break;
                    }
                    case R.id.btn_delt: {
                        DialogHelper.showConfirmDialog(activity, activity.getResources().getString(R.string.mcfloat_map_delt), new ArgsCallback() {
                            @Override
                            public void handle(Object... args) {
                                // The confirmation callback passes a single argument, and "1"
                                // means confirmed.
                                if (args != null && args.length == 1) {
                                    String operation = args[0].toString();
                                    if (operation.equals("1")) {
                                        // The selection is replaced by this single row so the bulk
                                        // delete path removes only this world.
                                        synchronized (selectedPositions) {
                                            selectedPositions.clear();
                                            selectedPositions.add(position);
                                        }
                                        deleteSelected();
                                    }
                                }
                            }
                        });
                        break;
                    }
                    case R.id.btn_delete_addon: {
                        DialogHelper.showConfirmDialog(activity, activity.getResources().getString(R.string.map_delt_addons), new ArgsCallback() {
                            @Override
                            public void handle(Object... args) {
                                if (args != null && args.length == 1) {
                                    String operation = args[0].toString();
                                    if (operation.equals("1")) {
                                        // File deletion runs on the executor; the world's behavior
                                        // and resource pack folders and their two JSON index files
                                        // are removed.
                                        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isAdded())
                                                    return;
                                                try {
                                                    File behavior_packs_json = new File(item.getFolder(), "world_behavior_packs.json");
                                                    File resource_packs_json = new File(item.getFolder(), "world_resource_packs.json");
                                                    File behavior_packs = new File(item.getFolder(), "behavior_packs");
                                                    File resource_packs = new File(item.getFolder(), "resource_packs");
                                                    FileUtils.deleteRecursively(behavior_packs_json);
                                                    FileUtils.deleteRecursively(resource_packs_json);
                                                    FileUtils.deleteRecursively(behavior_packs);
                                                    FileUtils.deleteRecursively(resource_packs);
                                                    // Clearing the flag makes the next showItemMenu pass
                                                    // no add-ons to the dialog.
                                                    item.hasAddon = false;
                                                    // The activity may already have been nulled by
                                                    // onDestroy, so the toast is posted to the UI thread
                                                    // only when it is still set.
                                                    if (activity != null) {
                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ToastUtil.showToast(activity.getApplicationContext(), String.format("已删除\"%s\"中所有Add-Ons", item.getName()));
                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
                // Runs after every case that breaks, including those that only opened a follow-up
                // dialog.
                dismissMenu();
            }
        };
    }

    public void dismissMenu() {
        if (itemDialog != null)
            itemDialog.dismiss();
    }

    /**
     * Copies a world into a new archive named by dir in the background; an empty name or null item
     * returns before any work is done.
     */
    public void copyWorldItem(final String dir, final WorldItem item) {
        if (TextUtils.isEmpty(dir) || item == null) {
            return;
        }
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                // The callback carries a result code and the new folder; "0" means success, and
                // only two-argument results are handled.
                GameUtils.saveMapArchive(activity, dir, item, new ArgsCallback() {
                    @Override
                    public void handle(Object... args) {
                        if (!isAdded())
                            return;
                        dismissLoading();
                        if (args != null && args.length == 2) {
                            String operation = args[0].toString();
                            File newF = (File) args[1];
                            if (operation.equals("0")) {
                                WorldItem newwi = new WorldItem(newF);
                                // The copy is appended to the activity's list, and loadItems then
                                // rebuilds this fragment's list from it.
                                activity.getWorldItems().add(newwi);
                                loadItems();
                                ToastUtil.showToast(activity.getApplicationContext(), R.string.map_copy_success);
                            } else {
                                ToastUtil.showToast(activity.getApplicationContext(), R.string.map_copy_faild);
                                // A failed copy removes its partial folder unless that folder is
                                // the source world's own folder, which must never be deleted here.
                                if (item.getFolder() != null && !item.getFolder().equals(newF)) {
                                    FileUtils.deleteRecursively(newF);
                                }
                            }
                        }
                        // The log buffer is flushed after every callback that reaches this point,
                        // successful or not.
                        LogBuffer.getInstance().flush();
                    }
                });
            }
        });

    }

    /**
     * One loading dialog is created on first use and reused for every later call.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new TextLoadingDialog(activity);
        }
        loadingDialog.show(msg);
    }

    /**
     * Dismissal errors, for example when the window is already gone, are printed and not rethrown.
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
