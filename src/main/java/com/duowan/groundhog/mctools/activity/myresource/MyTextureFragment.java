/*
 * Lists the texture packs the user owns, lets them switch packs on and off, move a pack to the
 * front, and pick packs to delete. Once the application reports its startup task done,
 * onStateChanged fetches the TextureManager and calls reload. reload clears the selection and
 * calls loadResources, which merges and sorts rows on a worker thread. The worker then posts
 * message 0 to the handler, which swaps in the list and updates the views. The adapter draws each
 * row from the resources, editing and selectedResources fields. Worker runnables and UI clicks
 * both touch selectedResources, which is why it is guarded with synchronized blocks.
 */
package com.duowan.groundhog.mctools.activity.myresource;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.texture.AddonApplyDialog;
import com.duowan.groundhog.mctools.activity.texture.TextureImportActivity;
import com.duowan.groundhog.mctools.activity.texture.TextureManagerActivity;
import com.duowan.groundhog.mctools.activity.texture.TextureSelectActivity;
import com.duowan.groundhog.mctools.activity.texture.TextureManager;
import com.duowan.groundhog.mctools.cache.CacheManager;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.base.BaseApp;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.texture.TexturePackManager;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.LocalTexture;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.LocalTextureDao;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.StatisticsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * It acts as a scroll listener so that any scroll hides the edit list, and as an application state
 * listener so that it can start loading once the texture manager is ready.
 */
public class MyTextureFragment extends BaseLoadingFragment implements AbsListView.OnScrollListener, BaseApp.OnStateChangedListener {
    private MyResourceActivity activity;
    public ListView textureListView;
    public TextureAdapter textureAdapter;
    /**
     * The handler replaces this whole list when a load finishes, and the adapter reads it on every
     * call. It should only change on the UI thread and be followed by notifyDataSetChanged.
     */
    public List<McResources> resources = new ArrayList<McResources>();
    /**
     * Keyed by getAddress(), so picking the same resource twice keeps one entry.
     * deleteSelectedResources reads and clears it on a worker thread, which is why every change is
     * wrapped in synchronized.
     */
    public Map<String, McResources> selectedResources = new HashMap<String, McResources>();
    public LinearLayout editListLayout;
    public LinearLayout buttonListLayout;
    public TextView editText;
    public TextView addLocalText;
    public TextView useTextureText;
    public TextView resListText;
    public Button recoverButton;
    public LinearLayout connectLayout;
    public Button selectAllButton;
    public Button toRepositoryButton;
    /**
     * Switches adapter rows between the delete-selection layout and the on/off switch layout.
     */
    public boolean editing;
    /**
     * Created on the first menu request and then reused, with its callback replaced for each
     * resource.
     */
    TextureMenuDialog operationDialog;

    /**
     * Stays null until onStateChanged sees the task finish, and reload does nothing while it is
     * null.
     */
    public TextureManager localTextureManager;
    public com.selbezo.persistence.McResourcesDao resourceDao;
    public LocalTextureDao localTextureDao;
    public AddonApplyDialog textureInfoDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the container.
        return inflater.inflate(R.layout.my_texture_list_activity, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a MyResourceActivity, otherwise this cast throws. Registering here
        // gives the activity a reference to this fragment.
        activity = (MyResourceActivity) getActivity();
        activity.setTextureFragment(this);
        // Views are bound before the state listener is added, because onStateChanged leads to
        // reload, which touches buttonListLayout.
        initViews();

        // Matched by removeStateListener in onDestroy.
        MyApplication.getInstance().addStateListener(this);
    }

    protected void initViews() {
        editListLayout = (LinearLayout) getView().findViewById(R.id.edit_list);
        buttonListLayout = (LinearLayout) getView().findViewById(R.id.btn_list);
        editText = (TextView) getView().findViewById(R.id.edit);
        addLocalText = (TextView) getView().findViewById(R.id.add_local_res);
        useTextureText = (TextView) getView().findViewById(R.id.useTexture);
        resListText = (TextView) getView().findViewById(R.id.res_list);
        resListText.setOnClickListener(onClickListener);
        recoverButton = (Button) getView().findViewById(R.id.recover);
        recoverButton.setOnClickListener(onClickListener);

        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        toRepositoryButton = (Button) getView().findViewById(R.id.to_res_repository);
        toRepositoryButton.setOnClickListener(onClickListener);

        Button cancelButton = (Button) getView().findViewById(R.id.cancel);
        Button deleteButton = (Button) getView().findViewById(R.id.delt);
        selectAllButton = (Button) getView().findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(onClickListener);

        cancelButton.setOnClickListener(onClickListener);
        deleteButton.setOnClickListener(onClickListener);
        editText.setOnClickListener(onClickListener);
        addLocalText.setOnClickListener(onClickListener);

        // A tip line is added as a list footer. getCount leaves it out, so it always sits below
        // the last texture row.
        TextView loadmore = new TextView(activity);
        loadmore.setText(R.string.label_texture_tip);
        loadmore.setTextColor(getResources().getColor(R.color.much_dark_orange));
        loadmore.setGravity(Gravity.CENTER_HORIZONTAL |
                Gravity.CENTER_VERTICAL);
        loadmore.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        loadmore.setPadding(0, 10, 0, 10);
        loadmore.setTextSize(14);

        textureListView = (ListView) getView().findViewById(R.id.list);
        textureAdapter = new TextureAdapter();
        // Older ListView versions accept footers only before setAdapter, so this order is kept.
        textureListView.addFooterView(loadmore);
        textureListView.setAdapter(textureAdapter);
        textureListView.setOnScrollListener(this);

        // Both DAOs are created once here and later used from executor threads in loadResources
        // and deleteSelectedResources.
        resourceDao = new com.selbezo.persistence.McResourcesDao(activity);
        localTextureDao = new LocalTextureDao(activity);
    }

    @Override
    public void onStateChanged(int state, int type, int obj) {
        // Reacts only when the application reports task 1 done for this state. Any other state
        // change is ignored.
        if (MyApplication.getInstance().isTaskDone(1, state)) {
            localTextureManager = TextureManager.getInstance(activity);
            reload();
        }
    }

    private void reload() {
        // While the manager is null, for example on an onResume that comes before the state
        // callback, nothing loads and the list stays as it was.
        if (localTextureManager != null) {
            editing = false;
            buttonListLayout.setVisibility(View.GONE);
            // The old selection is dropped because its keys may point at rows that the reload
            // removes.
            synchronized (selectedResources) {
                selectedResources.clear();
            }
            // init runs before loadResources, because the loader calls sortByActive, disable and
            // clearPacks on the same manager.
            localTextureManager.init();
            loadResources();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    /**
     * Builds the list off the UI thread and hands it back through handler message 0. With the
     * China install type it takes the DAO query as is; otherwise it merges DAO rows with local
     * imports, sorts them and orders them through the manager.
     */
    public void loadResources() {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // If the merged list turns out empty, this variable keeps its initial empty list.
                // In the China branch it may be whatever the query returns, including null, which
                // the handler checks for.
                List<McResources> List = new ArrayList<McResources>();
                ArrayList<McResources> resourcesList = new ArrayList<McResources>();
                // In the China branch local imports are not merged and no date sort or active
                // ordering is applied.
                if (com.selbezo.core.prefs.GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                    List = resourceDao.findByBaseTypeFromWhere(4);
                } else {
                    // Downloaded and locally imported textures, newest first
                    List<McResources> disList = resourceDao.findByBaseType(4);
                    if (disList != null) {
                        resourcesList.addAll(disList);
                    }

                    List<LocalTexture> locals = localTextureDao.listTexturesByCreateTime();
                    if (locals != null) {
                        for (LocalTexture local : locals) {
                            resourcesList.add(local.toMCResources());
                        }
                    }

                    // Sorted newest first because the comparison is reversed: rows with times 10
                    // and 20 come out as 20, then 10. Both times must be non-null for compareTo to
                    // work.
                    Collections.sort(resourcesList, new Comparator<McResources>() {
                        @Override
                        public int compare(McResources s, McResources t1) {
                            return compareDatabaseTime(s, t1);
                        }

                        public int compareDatabaseTime(McResources s, McResources t1) {
                            return t1.getDatabaseTime().compareTo(s.getDatabaseTime());
                        }
                    });

                    // With rows present, the manager puts the final order on the list. With no
                    // rows at all, the manager is disabled and its packs are cleared, so nothing
                    // stays enabled that the list cannot show.
                    if (resourcesList.size() > 0) {
                        List.clear();
                        List = localTextureManager.sortByActive(resourcesList);
                    } else {
                        localTextureManager.disable();
                        localTextureManager.clearPacks();
                    }
                }
                // A fresh Message carries the list to the UI thread. Views must not be touched
                // from this worker.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = List;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
     * worker runnables' messages run there. The codes are: 0 for a loaded list, 1 for a reload
     * request, 2 for a toast text and 3 for re-sorting after a move to front.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the fragment is no longer added are dropped, since the
            // views and resources they would use may be gone.
            if (!isAdded()) {
                return;
            }

            if (msg.what == 0) {
                // A finished load always leaves edit mode and hides the edit buttons, even if the
                // user was selecting.
                editing = false;
                buttonListLayout.setVisibility(View.GONE);
                resources = (List<McResources>) msg.obj;
                textureAdapter.notifyDataSetChanged();

                // An empty or null list swaps the list for connectLayout, whose button opens the
                // texture library.
                if (resources != null && resources.size() > 0) {
                    textureListView.setVisibility(View.VISIBLE);
                    connectLayout.setVisibility(View.GONE);
                } else {
                    textureListView.setVisibility(View.GONE);
                    connectLayout.setVisibility(View.VISIBLE);
                }

                // With no active packs the fragment shows recover mode, meaning the hint text is
                // shown and the recover button hidden.
                if (localTextureManager.hasActivePacks()) {
                    setRecoverMode(false);
                } else {
                    setRecoverMode(true);
                }
            } else if (1 == msg.what) {
                loadResources();
            } else if (2 == msg.what) {
                Toast.makeText(activity.getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            } else if (3 == msg.what) {
                List<McResources> list = localTextureManager.sortByActive(resources);
                if (list != null && list.size() > 0) {
                    resources.clear();
                    resources.addAll(list);
                }
                textureAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * One listener handles every header and edit-bar button, told apart by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit:
                    setEditLayoutVisible(true);
                    // Unlike enterEditMode, this path does not check whether the list is empty.
                    editing = true;
                    textureAdapter.notifyDataSetChanged();
                    break;
                case R.id.cancel:
                    editing = false;
                    setEditLayoutVisible(false);
                    synchronized (selectedResources) {
                        selectedResources.clear();
                    }
                    buttonListLayout.setVisibility(View.GONE);
                    activity.showBottomBar();
                    textureAdapter.notifyDataSetChanged();
                    break;
                // Toggles based on the button's selected state: when selected it clears
                // everything, otherwise it selects every inactive pack. For example, with 5 rows
                // of which 2 are active, 3 get selected. updateSelectAllState then finds 3 of 3
                // and marks the button selected. Active packs never enter the selection, so they
                // cannot be deleted.
                case R.id.select_all:
                    if (selectAllButton.isSelected()) {
                        synchronized (selectedResources) {
                            selectedResources.clear();
                        }
                        textureAdapter.notifyDataSetChanged();
                    } else {
                        if (resources != null && resources.size() > 0) {
                            synchronized (selectedResources) {
                                selectedResources.clear();
                            }
                            for (McResources m : resources) {
                                String packName = TexturePackManager.getInstance().getFileName(m);
                                if (!localTextureManager.isActive(packName)) {
                                    synchronized (selectedResources) {
                                        selectedResources.put(m.getAddress(), m);
                                    }
                                }
                            }
                            textureAdapter.notifyDataSetChanged();
                        }
                    }
                    updateSelectAllState();
                    break;
                case R.id.delt:
                    // An empty selection shows a toast and returns early, leaving the edit bar
                    // visible.
                    if (selectedResources.size() == 0) {
                        ToastUtil.showToast(activity, getResources().getString(R.string.myresource_texture_choose_to_delete_tip));
                        return;
                    } else {
                        // Deletion runs in the background, so the bar is hidden and the bottom bar
                        // restored before the files are actually gone.
                        deleteSelectedResources();
                    }
                    buttonListLayout.setVisibility(View.GONE);
                    activity.showBottomBar();
                    break;
                // Turns every pack off at once. The switches update when the adapter redraws.
                case R.id.recover:
                    setRecoverMode(true);
                    localTextureManager.disable();
                    localTextureManager.clearPacks();
                    textureAdapter.notifyDataSetChanged();
                    break;
                // No break here on purpose, so the statistics event is logged and then the library
                // opens, just as for res_list.
                case R.id.to_res_repository:
                    StatisticsUtil.onEvent((Context) activity, "texture_library", (String) null);
                    // falls through to open the texture library
                case R.id.res_list:
                    activity.startActivity(new Intent(activity, TextureManagerActivity.class));
                    break;
            }
        }
    };

    /**
     * With the China install type the hint text always shows and the recover button stays hidden,
     * whatever the argument.
     */
    public void setRecoverMode(boolean recovermode) {
        if (com.selbezo.core.prefs.GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
            useTextureText.setVisibility(View.VISIBLE);
            recoverButton.setVisibility(View.GONE);
        } else {
            if (recovermode) {
                useTextureText.setVisibility(View.VISIBLE);
                recoverButton.setVisibility(View.GONE);
            } else {
                useTextureText.setVisibility(View.GONE);
                recoverButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Compares counts, not identities. For example, 4 inactive rows with 4 selected turns the
     * button white and selected, while 3 selected, or 0 rows, leaves it normal.
     */
    private void updateSelectAllState() {
        int inactiveSize = 0;
        if (resources != null && resources.size() > 0) {
            for (McResources m : resources) {
                String packName = TexturePackManager.getInstance().getFileName(m);
                if (!localTextureManager.isActive(packName)) {
                    inactiveSize += 1;
                }
            }
        }
        if (selectedResources != null && selectedResources.size() > 0 && selectedResources.size() == inactiveSize) {
            selectAllButton.setTextColor(getResources().getColor(R.color.white));
            selectAllButton.setSelected(true);
        } else {
            selectAllButton.setTextColor(getResources().getColor(R.color.select_all_text_color_nor));
            selectAllButton.setSelected(false);
        }
    }

    /**
     * Runs on the executor. Selected rows are split by base type id: 4 goes to mcIds for
     * resourceDao, 104 goes to localIds for localTextureDao, and any other id is skipped for the
     * database step.
     */
    public void deleteSelectedResources() {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Set<Long> mcIds = new HashSet<Long>();
                Set<Long> localIds = new HashSet<Long>();
                StringBuilder ids = new StringBuilder();
                synchronized (selectedResources) {
                    for (McResources m : selectedResources.values()) {
                        if (m.getBaseTypeId().intValue() == 4) {
                            mcIds.add(m.getId());
                            ids.append(m.getId());
                            ids.append(",");
                            // With the China install type the cached entry for that resource is
                            // dropped too.
                            if (com.selbezo.core.prefs.GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                                CacheManager.getInstance(activity).deleteCache(m.getBaseTypeId().intValue(), null, m.getId());
                            }
                        } else {
                            if (m.getBaseTypeId().intValue() == 104) {
                                localIds.add(m.getId());
                            }
                        }
                    }
                }

                // Message 1 is queued right after the database rows go. The local-texture deletion
                // and file removal continue on this thread afterwards.
                resourceDao.deleteByIds(mcIds);
                handler.sendEmptyMessage(1);
                boolean success = localTextureDao.deleteTexturesByIds(localIds);
                // Files are only removed when the local DAO call succeeds; otherwise message 2
                // shows the failure text.
                if (success) {
                    // With the China install type it returns here without touching any pack files.
                    if (com.selbezo.core.prefs.GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                        return;
                    }
                    // For each selected resource three things are removed: the zip in the textures
                    // directory, the unpacked folder in the resource pack directory, and the
                    // manager's pack directory. For example, "stone.zip" becomes the folder name
                    // "stone". replace strips every ".zip", so "a.zip.zip" becomes "a".
                    File texturesDir = TexturePackManager.getInstance().getTextureDir();
                    File resourcePacksDir = TexturePackManager.getInstance().getResourcePackDir();
                    synchronized (selectedResources) {
                        for (McResources m : selectedResources.values()) {
                            String fileName = TexturePackManager.getInstance().getFileName(m);
                            File f = new File(texturesDir, fileName);
                            if (f.exists()) {
                                f.delete();
                            }
                            String filePackName = fileName.replace(".zip", "");
                            File rpf = new File(resourcePacksDir, filePackName);
                            if (rpf.exists()) {
                                FileUtils.deleteRecursively(rpf);
                            }
                            TextureManager.deletePackDir(filePackName);
                        }
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = getResources().getString(R.string.delete_fail);
                    handler.sendMessage(msg);
                }

                // The selection is cleared so that the next edit session starts empty.
                synchronized (selectedResources) {
                    selectedResources.clear();
                }
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only ever shows the bar. Passing false leaves it as it is, and callers hide it by setting
     * buttonListLayout to GONE directly.
     */
    public void setEditLayoutVisible(boolean isvisible) {
        if (isvisible) {
            buttonListLayout.setVisibility(View.VISIBLE);
        }
    }

    public void enterEditMode() {
        // With nothing to delete it shows a toast, gives back the bottom bar and stays out of edit
        // mode.
        if (resources.size() <= 0) {
            Toast.makeText(activity, getResources().getString(R.string.myresource_texture_no_map_to_delete_tip), Toast.LENGTH_SHORT).show();
            activity.showBottomBar();
            return;
        }
        // Select-all is refreshed first so that the button does not keep a stale highlight from an
        // earlier session.
        updateSelectAllState();
        setEditLayoutVisible(true);
        editing = true;
        textureAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode if it is on.
     *
     * @return whether edit mode was on
     */
    public boolean exitEditMode() {
        // Captured before the reset so that the caller learns whether anything changed.
        boolean wasEditing = this.editing;
        if (wasEditing) {
            this.editing = false;
            synchronized (selectedResources) {
                selectedResources.clear();
            }
            buttonListLayout.setVisibility(View.GONE);
            activity.showBottomBar();
            textureAdapter.notifyDataSetChanged();
        }
        return wasEditing;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops later state changes from reaching a destroyed fragment and reloading
        // views that no longer exist.
        activity = null;
        MyApplication.getInstance().removeStateListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change, including going idle, hides the edit list layout.
        editListLayout.setVisibility(View.GONE);
    }

    public void importTexture() {
        // Started from the activity with request code 2, so the result goes to the activity's
        // onActivityResult rather than this fragment.
        activity.startActivityForResult(new Intent(activity, TextureImportActivity.class), 2);
        StatisticsUtil.onEvent((Context) activity, "texture_import", (String) null);
    }

    public void selectTexture() {
        activity.startActivity(new Intent(activity, TextureSelectActivity.class));
    }

    /**
     * The parameter resources hides the field of the same name. Size comes from getObjectSize for
     * non-local rows. For local rows it is the length of texturesPath/<title>.zip, where a title
     * "stone" gives stone.zip; File.length gives 0 when that file is missing.
     */
    public void showResourceMenu(final McResources resources) {
        if (operationDialog == null) {
            operationDialog = new TextureMenuDialog(activity);
        }

        long size = 0;
        if (!resources.isLocal) {
            size = resources.getObjectSize();
        } else {
            if (localTextureManager.texturesPath != null) {
                size = (new File(localTextureManager.texturesPath + File.separator + resources.getTitle() + ".zip")).length();
            }
        }
        operationDialog.setFileInfo(resources.getTitle(), null, size);
        operationDialog.setCallback(createOperationListener(resources));
        // Local imports have no detail page, so the introduce entry is hidden for them.
        operationDialog.setIntroduceVisible(!resources.isLocal);
        operationDialog.show();
    }

    /**
     * Builds a click handler tied to one resource. The pack name is worked out on each click from
     * TexturePackManager.
     */
    public TextureMenuDialog.OnMenuClickListener createOperationListener(final McResources resources) {
        TextureMenuDialog.OnMenuClickListener listener = new TextureMenuDialog.OnMenuClickListener() {
            @Override
            public void onMenuItemClick(int id) {
                String packName = TexturePackManager.getInstance().getFileName(resources);
                // moveToFront changes the manager's order, and message 3 then reorders the visible
                // list to match on the UI thread.
                if (id == R.id.btn_sort) {
                    localTextureManager.moveToFront(packName);
                    handler.sendEmptyMessage(3);
                }else if (id == R.id.btn_introduce) {
                    ResourceDetailActivity.openDetail(activity, McResourceBaseTypeEnums.Texture.getCode(), resources.getId().longValue());
                } else if (id == R.id.btn_delt) {
                    // Only inactive packs can be deleted. A confirm result whose first argument is
                    // "1" adds this resource to the shared selection and runs
                    // deleteSelectedResources, which deletes everything in that map.
                    if (!localTextureManager.isActive(packName)) {
                        DialogHelper.showConfirmDialog(activity,
                                getResources().getString(R.string.texture_delt),
                                new ArgsCallback() {
                                    @Override
                                    public void handle(Object... os) {
                                        if (os != null && os[0].toString().equals("1")) {
                                            synchronized (selectedResources) {
                                                selectedResources.put(resources.getAddress(), resources);
                                            }
                                            deleteSelectedResources();
                                        }
                                    }
                                });
                    } else {
                        ToastUtil.showToast(activity, activity.getResources().getString(R.string.my_texture_tips_unable_delete));
                    }
                }
                // The menu closes after every item. The delete confirm dialog runs on its own
                // after this.
                operationDialog.dismiss();
            }
        };
        return listener;
    }

    /**
     * The dialog is created once and refilled each time from the activity's local resources and
     * world items, using the given resource id.
     */
    public void showTextureInfo(String mcResourcesId) {
        if (textureInfoDialog == null) {
            textureInfoDialog = new AddonApplyDialog(activity);
        }
        textureInfoDialog.setItems(activity.getLocalResources(), activity.getWorldItems(), mcResourcesId);
        textureInfoDialog.show();
    }

    /**
     * Holds no data of its own. It reads the fragment's resources field, so replacing that field
     * and calling notifyDataSetChanged is how the list refreshes.
     */
    class TextureAdapter extends BaseAdapter {
        public McResources getResourceAt(int position) {
            return resources == null ? null : resources.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are looked up once per inflated row and cached in the tag. Recycled rows take
            // them back from getTag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.my_texture_item, null);
                holder = new ViewHolder();
                holder.imageIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.useingIcon = (ImageView) convertView.findViewById(R.id.useing_icon);
                holder.btnLayout = convertView.findViewById(R.id.btn_layout);
                holder.actionButton = (Button) convertView.findViewById(R.id.btn);
                holder.sizeText = (TextView) convertView.findViewById(R.id.my_res_map_item_size);
                holder.commendText = (TextView) convertView.findViewById(R.id.commend);
                holder.descText = (TextView) convertView.findViewById(R.id.desc);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.deleteButton = (Button) convertView.findViewById(R.id.delt);
                holder.versionText = (TextView) convertView.findViewById(R.id.version);
                holder.switchView = (WiperSwitch) convertView.findViewById(R.id.texture_onoff_switch);
                holder.rankText = (TextView) convertView.findViewById(R.id.rank);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final McResources resources = getResourceAt(position);
            // The icon is blanked before any image loads, so a recycled row does not briefly show
            // the previous row's picture.
            holder.imageIcon.setImageBitmap(null);

            // versionLabel is passed to checkGameVersion when a pack is switched on. When it is
            // null, a different toast appears for a missing folder.
            final String versionLabel = ToolUtils.joinVersionNames(AppUtil.decodeServerVersions(resources.getResVersion()), resources.getBaseTypeId().intValue());
            if (resources != null) {
                final String packName = TexturePackManager.getInstance().getFileName(resources);
                // Rows with base type 4 show server fields, and their cover image loads only when
                // it is non-empty.
                if (resources.getBaseTypeId().intValue() == 4) {
                    holder.titleText.setText(resources.getTitle());
                    holder.commendText.setText(resources.getTypeName());
                    holder.commendText.setTextColor(Color.BLACK);
                    holder.descText.setText(resources.getBriefDesc());
                    if (!StringUtil.isEmpty(resources.getCoverImage())) {
                        ImageLoader.displayImageFlagged(activity,
                                resources.getCoverImage(), holder.imageIcon, true);
                    }
                } else if (resources.getBaseTypeId().intValue() == 104) {
                    String title = resources.getTitle();
                    if (title.endsWith(".zip")) {
                        title = title.substring(0, title.length() - 4);
                    }
                    holder.titleText.setText(title);
                    holder.commendText.setText("本地资源");
                    holder.commendText.setTextColor(Color.RED);
                    holder.descText.setText(resources.getBriefDesc());
                    holder.imageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    holder.imageIcon.setAdjustViewBounds(true);
                    ImageLoader.displayResourceSimple(activity, R.drawable.my_resource_default_image2, holder.imageIcon);
                }

                // In edit mode only the delete marker is shown, and its background reflects
                // membership in selectedResources. Active packs hide the marker as well, so they
                // cannot be tapped there.
                if (editing) {
                    holder.rankText.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.btnLayout.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.GONE);
                    holder.useingIcon.setVisibility(View.GONE);
                    holder.switchView.setVisibility(View.GONE);
                    holder.switchView.setChecked(false);
                    if (selectedResources.containsKey(resources.getAddress())) {
                        holder.deleteButton.setBackgroundResource(R.drawable.close_select);
                    } else {
                        holder.deleteButton.setBackgroundResource(R.drawable.close_normal);
                    }
                    if (localTextureManager.isActive(packName)) {
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.actionButton.setVisibility(View.GONE);
                    } else {
                        holder.actionButton.setTag("0");
                    }
                } else {
                    // With the China install type every row shows the open button, which launches
                    // the game, and no switch.
                    if (com.selbezo.core.prefs.GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                        holder.rankText.setVisibility(View.GONE);
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.btnLayout.setVisibility(View.VISIBLE);
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.switchView.setVisibility(View.GONE);
                        holder.useingIcon.setVisibility(View.GONE);
                        holder.actionButton.setText("打开");
                        holder.actionButton.setBackgroundResource(R.drawable.blue_btn_radius_style);
                    } else {
                        holder.rankText.setVisibility(View.GONE);
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.btnLayout.setVisibility(View.VISIBLE);
                        holder.actionButton.setVisibility(View.GONE);
                        holder.switchView.setVisibility(View.VISIBLE);
                        holder.useingIcon.setVisibility(View.GONE);
                        // Active packs show the switch on and a rank taken from indexOfPack.
                        if (localTextureManager.isActive(packName)) {
                            holder.switchView.setChecked(true);
                            holder.rankText.setVisibility(View.VISIBLE);
                            holder.rankText.setText(String.valueOf(localTextureManager.indexOfPack(packName)));
                        } else {
                            holder.switchView.setChecked(false);
                        }
                    }
                }

                // The version line shows only when the resource carries an encoded version string.
                if (!StringUtil.isEmpty(resources.getResVersion())) {
                    holder.versionText.setVisibility(View.VISIBLE);
                    ToolUtils.bindServerVersions(AppUtil.decodeServerVersions(resources.getResVersion()),
                            McResourceBaseTypeEnums.Texture.getCode(), holder.versionText);
                } else {
                    holder.versionText.setVisibility(View.GONE);
                }

                // The listener is set again on every bind because rows are recycled. It captures
                // this position's resource and pack name.
                holder.switchView.setOnChangedListener(new WiperSwitch.OnChangedListener() {
                    @Override
                    public void onChanged(final WiperSwitch switchView, final boolean checkState) {
                        if (checkState) {
                            // Switching on is confirmed through checkGameVersion. Any result other
                            // than "1" puts the switch back to off.
                            DialogHelper.checkGameVersion(activity, 4, versionLabel, new ArgsCallback() {
                                @Override
                                public void handle(Object... objects) {
                                    if (objects != null && objects[0].toString().equals("1")) {
                                        if (McInstallInfoUtil.isV17()) {
                                            ToastUtil.showToast(activity.getApplicationContext(), "0.17暂不支持材质");
                                            return;
                                        }
                                        // The pack must already be unpacked in the resource pack
                                        // directory under its name without ".zip". Otherwise the
                                        // switch goes back to off and a toast explains why.
                                        File f = new File(TexturePackManager.getInstance().getResourcePackDir(), packName.replace(".zip", ""));
                                        if (!f.exists()) {
                                            switchView.setChecked(false);
                                            if (versionLabel == null) {
                                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.my_texture_tips_not_exist_15));
                                            } else {
                                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.my_texture_tips_not_exist));
                                            }
                                            return;
                                        }

                                        // On success the manager is enabled, safe mode is closed,
                                        // recover mode ends and the row redraws to show its rank.
                                        // If addPack fails, the switch goes back to off.
                                        if (localTextureManager.addPack(f.getAbsolutePath())) {
                                            localTextureManager.enable();
                                            GameUtils.closeSafeMode(activity);
                                            setRecoverMode(false);
                                            TextureAdapter.this.notifyDataSetChanged();
                                        } else {
                                            switchView.setChecked(false);
                                        }
                                    } else {
                                        switchView.setChecked(false);
                                    }
                                }
                            });
                        } else {
                            // Switching off removes the pack, and removing the last pack returns
                            // the view to recover mode.
                            localTextureManager.removePack(packName);
                            if (localTextureManager.getPackCount() == 0) {
                                setRecoverMode(true);
                            }
                            TextureAdapter.this.notifyDataSetChanged();
                        }
                    }
                });

                // Kept in a final local so that the click handlers can reach this row's views.
                final ViewHolder capturedHolder = holder;
                convertView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In edit mode a tap toggles the row's selection, but only for inactive
                        // packs; active ones show a toast instead. Outside edit mode a tap opens
                        // the resource menu.
                        if (editing) {
                            if (!localTextureManager.isActive(packName)) {
                                if (selectedResources.containsKey(resources.getAddress())) {
                                    synchronized (selectedResources) {
                                        selectedResources.remove(resources.getAddress());
                                    }
                                    capturedHolder.actionButton.setBackgroundResource(R.drawable.close_normal);
                                } else {
                                    synchronized (selectedResources) {
                                        selectedResources.put(resources.getAddress(), resources);
                                    }
                                    capturedHolder.actionButton.setBackgroundResource(R.drawable.close_select);
                                }
                                updateSelectAllState();
                                notifyDataSetChanged();
                            } else {
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.my_texture_tips_unable_delete));
                            }
                        } else {
                            showResourceMenu(resources);
                        }
                    }
                });

                // The delete marker is hidden for active packs, so only inactive rows get here. It
                // toggles selection just as tapping the row does.
                holder.deleteButton
                        .setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (editing) {
                                    if (selectedResources.containsKey(resources.getAddress())) {
                                        synchronized (selectedResources) {
                                            selectedResources.remove(resources.getAddress());
                                        }
                                        capturedHolder.actionButton.setBackgroundResource(R.drawable.close_normal);
                                    } else {
                                        synchronized (selectedResources) {
                                            selectedResources.put(resources.getAddress(), resources);
                                        }
                                        capturedHolder.actionButton.setBackgroundResource(R.drawable.close_select);
                                    }
                                    updateSelectAllState();
                                    notifyDataSetChanged();
                                }
                            }
                        });
                // With the China install type this button starts the game. Otherwise it opens the
                // texture info dialog for this resource id.
                holder.actionButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (com.selbezo.core.prefs.GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                            GameUtils.startGameWithArgs(activity, false);
                            return;
                        }
                        showTextureInfo(resources.getId().toString());
                    }
                });

            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getResourceAt(position);
        }

        @Override
        public int getCount() {
            // The footer is not counted, so an empty list gives 0 rows.
            return resources == null ? 0 : resources.size();
        }

        /**
         * Filled once per inflated row and reused through the view tag.
         */
        class ViewHolder {
            ImageView imageIcon;
            ImageView useingIcon;
            View btnLayout;
            Button actionButton;
            TextView sizeText;
            TextView titleText;
            TextView commendText;
            TextView descText;
            Button deleteButton;
            TextView versionText;
            WiperSwitch switchView;
            TextView rankText;
        }
    }
}
