/*
 * Shows the user's installed add-on packs as a list, with a batch-delete edit mode and a per-row
 * action that applies a pack through a dialog. Nothing loads until the application reports,
 * through onStateChanged, that its task is done; that call creates the pack provider, which
 * loadAddons then depends on. loadAddons reads the packs on a background executor, then rebuilds
 * packKeys on the UI thread and refreshes the adapter. Edit mode is entered from the hosting
 * activity's title arrow and left by cancel, collapse or any reload. While it is on, rows toggle
 * their packs in and out of selectedItems.
 */
package com.duowan.groundhog.mctools.activity.myresource;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.ResourceSwitcher;
import com.duowan.groundhog.mctools.activity.addon.AddonApplyDialog;
import com.duowan.groundhog.mctools.activity.addon.AddonChecker;
import com.duowan.groundhog.mctools.activity.addon.AddonDetailActivity;
import com.duowan.groundhog.mctools.activity.addon.AddonExportAndImportActivity;
import com.duowan.groundhog.mctools.activity.addon.AddonFragmentFactory;
import com.duowan.groundhog.mctools.activity.addon.AddonManagerActivity;
import com.duowan.groundhog.mctools.activity.addon.PackKey;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.base.BaseApp;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.AddonItem;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的资源：插件列表
 */
public class MyResourceAddonFragment extends BaseLoadingFragment implements View.OnClickListener,
        BaseApp.OnStateChangedListener, ResourceSwitcher.OnToggleListener {

    private LinearLayout libraryLayout;// 资源为空布局

    private MyResourceActivity activity;

    public final int resourceType = 1;

    private ListView listView;
    public AddonApplyDialog addonDialog;

    private Button addAddonButton;


    /**
     * Written on the background thread in loadAddons and read on the UI thread by the adapter. It
     * is null before the first load and whenever the install type skips loading.
     */
    private Map<PackKey, AddonItem> addonItemMap = null;
    /**
     * Adapter order comes from this list, copied from the map's key set, so row positions follow
     * that set's iteration order.
     */
    private List<PackKey> packKeys = new ArrayList<>();
    /**
     * Holds AddonItem values rather than keys, so membership checks rely on AddonItem equality; it
     * is cleared whenever edit mode ends or a delete runs.
     */
    private List<AddonItem> selectedItems = new ArrayList<>();
    private boolean editing;

    private LinearLayout editLayout;

    private Button deleteButton;
    private Button cancelButton;
    private Button selectAllButton;
    private ReviewDao storage;
    /**
     * Stays null until onStateChanged sees the task finished, which is why onResume skips
     * reloading before then.
     */
    private AddonChecker addonProvider;
    private TextView tipText;
    private AddonListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.myaddon_fragment, null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MyResourceActivity) getActivity();
        listView = (ListView) getView().findViewById(R.id.listview);
        libraryLayout = (LinearLayout) getView().findViewById(R.id.ly_library);
        addAddonButton = (Button) getView().findViewById(R.id.btn_to_addon);
        editLayout = (LinearLayout) getView().findViewById(R.id.ly_edit);
        deleteButton = (Button) getView().findViewById(R.id.btn_delt);
        cancelButton = (Button) getView().findViewById(R.id.btn_cancel);
        selectAllButton = (Button) getView().findViewById(R.id.btn_select_all);
        tipText = (TextView) getView().findViewById(R.id.tip_text);
        adapter = new AddonListAdapter();
        listView.setAdapter(adapter);
        storage = new ReviewDao(activity);
        activity.setArrowListener(this);
        addAddonButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        MyApplication.getInstance().addStateListener(this);
    }

    @Override
    public void onStateChanged(int resourceType, int oldStatus, int newStatus) {
        if (MyApplication.getInstance().isTaskDone(1, resourceType)) {
            addonProvider = AddonFragmentFactory.create(activity);
            refresh();
            refreshDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (addonProvider != null) {
            refresh();
            refreshDialog();
        }
    }

    public void refresh() {
        loadAddons();
    }



    /**
     * The dialog refresh is posted to the UI thread because this can be reached from state
     * callbacks. It is skipped once the fragment is detached, and does nothing if no dialog has
     * been opened yet.
     */
    public void refreshDialog() {
        if (activity == null || !isAdded()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (addonDialog != null) {
                    addonDialog.setData(activity.getWorldItems(), activity.getLocalResources(), activity.getReviews(), storage);
                    addonDialog.refresh();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the dialog drop its data before the reference is released, so a later refreshDialog
        // call finds nothing to update.
        if (addonDialog != null) {
            addonDialog.clearData();
            addonDialog = null;
        }
        MyApplication.getInstance().removeStateListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(cancelButton)) {
            exitEditMode();
        } else if (view.equals(deleteButton)) {
            deleteSelected();
        } else if (view.equals(selectAllButton)) {
            // 全选动作
            if (addonItemMap != null) {
                if (selectedItems.size() == addonItemMap.size()) {
                    selectedItems.clear();
                } else {
                    selectedItems.clear();
                    selectedItems.addAll(addonItemMap.values());
                }
                showEditMode();
            }
        } else if (view.equals(addAddonButton)) {
            startActivity(new Intent(activity, AddonManagerActivity.class));
        }
    }

    public void applyAddon(final AddonItem addonItem, String version) {
        // The version check runs first, and the apply flow continues only when its callback's
        // first argument equals "1".
        DialogHelper.checkGameVersion(activity, 77, version, new ArgsCallback() {
            @Override
            public void handle(Object... args) {
                if (args != null && args[0].equals("1")) {
                    // The dialog is created once and reused. It is created before the id check
                    // below, so a rejected pack still leaves a dialog instance behind.
                    if (addonDialog == null) {
                        addonDialog = new AddonApplyDialog(activity);
                    }
                    // A pack missing either its pack id or its pack version cannot be applied; the
                    // user sees an error toast and no dialog is shown.
                    if (addonItem.getAddonPackId() == null || addonItem.getAddonPackVersion() == null) {
                        ToastUtil.showToast(activity.getApplicationContext(), R.string.addon_erron_tip);
                        return;
                    }
                    addonDialog.setData(activity.getWorldItems(), activity.getLocalResources(), activity.getReviews(), storage);
                    addonDialog.checkAddon(addonItem);
                    addonDialog.show();
                }
            }
        });
    }

    /** The title arrow toggles edit mode. */
    @Override
    public void onExpand() {
        showEditMode();
    }

    @Override
    public void onCollapse() {
        exitEditMode();
    }

    public void showEditMode() {
        // With no packs there is nothing to select, so a toast is shown and the bottom bar
        // restored; the early return below keeps the bottom bar untouched when edit mode actually
        // opens.
        if (packKeys == null || packKeys.size() <= 0) {
            Toast.makeText(activity, getResources().getString(R.string.myresource_addon_no_map_to_delete_tip), Toast.LENGTH_SHORT).show();
        } else {
            editLayout.setVisibility(View.VISIBLE);
            updateSelectAllState();
            editing = true;
            adapter.notifyDataSetChanged();
           return;
        }
        activity.showBottomBar();
    }

    private void updateSelectAllState() {
        // The select-all button is highlighted only when the selection count equals the number of
        // listed keys, e.g. 4 of 4; 3 of 4 shows the normal colour.
        if (packKeys == null || selectedItems.size() != packKeys.size()) {
            selectAllButton.setTextColor(getResources().getColor(R.color.select_all_text_color_nor));
            selectAllButton.setSelected(false);
        } else {
            selectAllButton.setTextColor(getResources().getColor(R.color.white));
            selectAllButton.setSelected(true);
        }
    }

    public void startExportImport() {
        Intent intent = new Intent(activity, AddonExportAndImportActivity.class);
        // Opens the export and import screen for a result under request code 4.
        startActivityForResult(intent, 4);

    }

    public void exportAddons() {
        Intent intent = new Intent(activity, AddonExportAndImportActivity.class);
        // Sends a snapshot list of the current pack items to the export screen, so addonItemMap
        // must already hold a loaded map when this is called.
        ArrayList<AddonItem> addonItemList = new ArrayList<>(addonItemMap.values());
        intent.putExtra("addonList", addonItemList);
        startActivity(intent);
    }

    /**
     * Clears the selection under its lock, hides the edit bar and redraws rows without delete
     * toggles. The returned flag is false whether or not edit mode was on.
     */
    public boolean exitEditMode() {
        if (editing) {
            editing = false;
            synchronized (selectedItems) {
                selectedItems.clear();
            }
            editLayout.setVisibility(View.GONE);
            activity.showBottomBar();
            adapter.notifyDataSetChanged();
        }
        return editing;
    }

    public void loadAddons() {

        // The pack read runs off the UI thread; all view and packKeys changes are posted back to
        // the UI thread below.
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Stops if the fragment was detached by the time the executor runs this task.
                if (!isAdded()) {
                    return;
                }
                if (activity != null) {

                    // Packs are only read for install types other than the China game type; that
                    // type always ends up with an empty list.
                    if(GameInstallUtil.getInstallGameType()!= InstallGameTypeEnums.ChinaGame.getCode())
                    {
                        addonItemMap = addonProvider.getAllPacks();
                    }
                    else {
                        addonItemMap = null;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (packKeys) {
                                // Keys are replaced rather than merged, so packs deleted since the
                                // last load drop out of the adapter.
                                if (addonItemMap == null || addonItemMap.size() <= 0) {
                                    packKeys.clear();
                                } else {
                                  Set set=addonItemMap.keySet();
                                    packKeys.clear();
                                    packKeys.addAll(set);
                                }
                            }

                            // A non-empty list shows the tip and the list; an empty one shows the
                            // empty-library layout instead.
                            if (packKeys.size() > 0) {
                                tipText.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.VISIBLE);
                                libraryLayout.setVisibility(View.GONE);
                            } else {
                                tipText.setVisibility(View.GONE);
                                libraryLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                            // A reload always ends edit mode, because the selection may refer to
                            // packs that are no longer listed; exitEditMode also notifies the
                            // adapter, so only the else branch needs its own notify.
                            if (editing) {
                                exitEditMode();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }
    public void deleteSelected() {
        // With nothing selected, a toast asks the user to choose packs and nothing is deleted.
        if (selectedItems.size() == 0) {
            ToastUtil.showToast(activity, getResources().getString(R.string.myresource_addon_choose_to_delete_tip));
            return;
        }
        // After the provider deletes the packs, the selection is cleared and the list reloaded;
        // the reload also leaves edit mode.
        addonProvider.deletePacks(selectedItems);
        selectedItems.clear();
        loadAddons();
    }


    /**
     * Maps list positions to packKeys and builds each row from the matching entry in addonItemMap.
     */
    class AddonListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getKeyAt(position);
        }

        @Override
        public int getCount() {
            return packKeys == null ? 0 : packKeys.size();
        }

        public PackKey getKeyAt(int position) {
            // Returns null for positions past the end, so a row bound while the key list is
            // shrinking is left unfilled rather than failing.
            if (packKeys != null && position < packKeys.size()) {
                return packKeys.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = null;
            // Rows are recycled through a tag-held ViewHolder, so every field and listener below
            // is reassigned on each bind to avoid showing the previous pack's state.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.my_res_addon_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.iv_item_icon);
                holder.versionText = (TextView) view.findViewById(R.id.version);
                holder.nameText = (TextView) view.findViewById(R.id.tv_item_name);
                holder.categoryText = (TextView) view.findViewById(R.id.tv_item_category);
                holder.typeText = (TextView) view.findViewById(R.id.tv_item_type);
                holder.sizeText = (TextView) view.findViewById(R.id.tv_size);
                holder.setButton = (Button) view.findViewById(R.id.btn_set);
                holder.deleteItemButton = (Button) view.findViewById(R.id.btn_delt);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final PackKey key = getKeyAt(position);
            if (key != null) {
                if (addonItemMap != null) {
                final AddonItem addonItem = addonItemMap.get(key);
                if (addonItem != null) {
                    // The version label is computed at bind time and handed to applyAddon when the
                    // set button is pressed.
                    final String version = ToolUtils.joinVersionNames(AppUtil.decodeServerVersions(addonItem.getResVersion()), 77);
                    // Items with comeFrom 1 are local files: they get the default image, a fixed
                    // red type label and no category. Other items show their cover image, using
                    // the default when none is set, plus their description and type name.
                    if (addonItem.getComeFrom() == 1) {
                        ImageLoader.displayResourceSimple(activity, R.drawable.my_resource_default_image2, holder.icon);
                        holder.typeText.setText("本地资源");
                        holder.typeText.setTextColor(getResources().getColor(R.color.red));
                        holder.categoryText.setText("");
                    } else {
                        if (TextUtils.isEmpty(addonItem.getCoverImage())) {
                            ImageLoader.displayResourceSimple(activity, R.drawable.my_resource_default_image2, holder.icon);
                        } else {
                            ImageLoader.displayWithOptions(activity, addonItem.getCoverImage(), holder.icon, true, null, null,
                                    getResources().getDrawable(R.drawable.my_resource_default_image2), null);
                        }
                        holder.categoryText.setText(addonItem.getBriefDesc());
                        holder.typeText.setText(addonItem.getTypeName());
                        holder.typeText.setTextColor(getResources().getColor(R.color.commend_text));
                    }
                    ToolUtils.bindServerVersions(AppUtil.decodeServerVersions(addonItem.getResVersion()), McResourceBaseTypeEnums.Addon.getCode(),holder.versionText);

                    // In edit mode the apply button is swapped for a delete toggle, whose drawable
                    // reflects whether this pack is currently selected.
                    if (editing) {
                        holder.setButton.setVisibility(View.GONE);
                        holder.deleteItemButton.setVisibility(View.VISIBLE);
                        if (selectedItems.contains(addonItem)) {
                            holder.deleteItemButton.setBackgroundResource(R.drawable.close_select);
                        } else {
                            holder.deleteItemButton.setBackgroundResource(R.drawable.close_normal);
                        }
                    } else {
                        holder.setButton.setVisibility(View.VISIBLE);
                        holder.deleteItemButton.setVisibility(View.GONE);
                    }

                    holder.nameText.setText(addonItem.getName());

                    holder.setButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            applyAddon(addonItem, version);
                        }
                    });
                    // Tapping the toggle flips this pack's selection and its own drawable in
                    // place, without redrawing the list. It then re-checks the select-all state.
                    holder.deleteItemButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            synchronized (selectedItems) {
                                if (selectedItems.contains(addonItem)) {
                                    selectedItems.remove(addonItem);
                                    v.setBackgroundResource(R.drawable.close_normal);
                                } else {
                                    selectedItems.add(addonItem);
                                    v.setBackgroundResource(R.drawable.close_select);
                                }
                                updateSelectAllState();
                            }
                        }
                    });
                    // The item is looked up again by position at click time, so the list's current
                    // contents decide what opens. Only comeFrom 0 items open the detail screen,
                    // and any lookup failure, such as a position that no longer exists, is printed
                    // and ignored.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AddonItem item = addonItemMap.get(packKeys.get(position));
                                if (item != null && item.getComeFrom() == 0) {
                                    Intent intent = new Intent(activity, AddonDetailActivity.class);
                                    intent.putExtra("baseType", McResourceBaseTypeEnums.Addon.getCode());
                                    intent.putExtra("resourceId", item.getId());
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                }
            }
            return view;
        }

        /**
         * Caches the row's child views so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            private ImageView icon;
            private TextView nameText, categoryText, typeText, versionText, sizeText;
            private Button setButton;
            private Button deleteItemButton;
        }
    }
}
