/*
 * Lists the user's stored skins, lets them switch one on as the active skin, and offers preview,
 * model change, export, details and deletion. onResume reads the active skin path and the enable
 * flag from preferences, then loadSkinList builds the rows on a background executor and posts them
 * to handler as message 0, which replaces resources and redraws the adapter. SkinListAdapter draws
 * each row from resources and, depending on editMode, shows either an on/off switch or a delete
 * marker. Edit-mode taps fill selectedResources, which deleteSelected later uses off the UI
 * thread. currentSkinPath and skinEnabled decide, in every place, which row is the active skin.
 */
package com.duowan.groundhog.mctools.activity.myresource;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.mycontribute.review.SkinDetailActivity;
import com.duowan.groundhog.mctools.activity.pay.PayController;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.skin.SkinImportActivity;
import com.duowan.groundhog.mctools.activity.skin.SkinManagerActivity;
import com.duowan.groundhog.mctools.activity.skin.SkinPreviewLauncher;
import com.duowan.groundhog.mctools.activity.skin.SkinSelectActivity;
import com.duowan.groundhog.mctools.activity.skin.manager.SkinManager;
import com.duowan.groundhog.mctools.cache.CacheManager;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.skin.SkinCache;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.LocalSkin;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.persistence.LocalSkinDao;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Must be hosted by a MyResourceActivity, because onActivityCreated casts getActivity() to that
 * type. initViews has to run before onResume, because onResume, the handler and setPreviewMode all
 * use listContainer, recoverButton, useSkinText and adapter.
 */
public class MySkinListFragment extends BaseLoadingFragment implements AbsListView.OnScrollListener {
    private MyResourceActivity activity;
    private SkinManager skinManager;
    ListView listView;
    SkinListAdapter adapter;
    LinearLayout emptyView;
    Button toSkinButton;
    Button recoverButton;
    /**
     * When true, rows show delete markers instead of the switch, and row taps change
     * selectedResources instead of opening the menu dialog. Every list delivered to the handler as
     * message 0 resets it to false.
     */
    public boolean editMode;
    /**
     * Rows in display order. The handler replaces the whole list on message 0, and onDestroy
     * clears it; both run on the UI thread.
     */
    List<McResources> resources = new ArrayList<McResources>();
    /**
     * Keyed by getAddress(), so two rows that share an address count as a single selection.
     */
    Map<String, McResources> selectedResources = new HashMap<String, McResources>();
    /**
     * 已选中准备导出的资源
     */
    private Map<Long, McResources> exportSelection = new HashMap<Long, McResources>();
    /**
     * Keyed by resource id. It holds model choices made in the model dialog while this fragment
     * lives, so later previews and model dialogs use the new value even though the McResources
     * objects keep their stored sex.
     */
    private Map<Long, String> sexOverrides = new HashMap<Long, String>(); //在resources中不更新的性别
    LinearLayout listContainer;  //全选 布局
    Button selectAllButton; // 全选

    McResourcesDao mcResourcesDao;
    LocalSkinDao localSkinDao;
    ReviewDao reviewDao;

    TextView useSkinText;

    SkinMenuDialog skinDialog;
    /**
     * Absolute path of SkinCache's skin directory, read once in initViews. applySkin joins it with
     * a file name to build currentSkinPath.
     */
    String skinDirPath;

    // 当前正在使用的皮肤文件路径
    String currentSkinPath;
    /**
     * Mirrors the private "zz_skin_enable" preference. A row is treated as the active skin only
     * when this is true and currentSkinPath ends with a separator followed by that row's file
     * name.
     */
    boolean skinEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.my_skin_list_activity, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MyResourceActivity) getActivity();
        // Hands the host activity a reference to this fragment before the views and DAOs are set
        // up below.
        activity.setSkinFragment(this);
        initViews();
    }

    private void initViews() {
        listContainer = (LinearLayout) getView().findViewById(R.id.btn_list);
        useSkinText = (TextView) getView().findViewById(R.id.useskin);
        recoverButton=(Button)getView().findViewById(R.id.recover);
        recoverButton.setOnClickListener(clickListener);
        emptyView = (LinearLayout) getView().findViewById(R.id.connect);
        toSkinButton = (Button) getView().findViewById(R.id.to_skin);
        toSkinButton.setOnClickListener(clickListener);
        Button cancelButton = (Button) getView().findViewById(R.id.cancel);
        Button deleteButton = (Button) getView().findViewById(R.id.delt);
        selectAllButton = (Button) getView().findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        skinDirPath = SkinCache.getInstance().getSkinDir().getAbsolutePath();
        listView = (ListView) getView().findViewById(R.id.list);
        // The tip footer is added only outside the ChinaGame install type. It is added before
        // setAdapter below, which older ListView versions require for footers.
        if (GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()) {
            TextView tv = new TextView(activity);
            tv.setText(R.string.label_skin_tip);
            tv.setTextColor(getResources().getColor(R.color.much_dark_orange));
            tv.setGravity(Gravity.CENTER);
            tv.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            tv.setPadding(0, 10, 0, 10);
            tv.setTextSize(14);
            listView.addFooterView(tv);
        }
        adapter = new SkinListAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // The DAOs and SkinManager are created here, before onResume runs. loadSkinList,
        // deleteSelected and the dialog callbacks depend on them.
        mcResourcesDao = new McResourcesDao(activity);
        localSkinDao = new LocalSkinDao(activity);
        reviewDao = new ReviewDao(activity);
        skinManager = new SkinManager(activity);
    }

    /**
     * Shared by the to-skin, recover, cancel, delete and select-all buttons, and dispatches on the
     * clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.to_skin:
                    StatisticsUtil.onEvent(activity, "skin_library", (String) null);
                    activity.startActivity(new Intent(activity, SkinManagerActivity.class));
                    break;
                case R.id.recover:
                    // Recover deletes custom.png from the game's folder in external storage. It
                    // then shows preview mode, turns skinEnabled and its preference off, and
                    // resets the standard skin through ToolUtils. The redraw leaves every row's
                    // switch unchecked because no row passes the active test any more.
                    final String customSkinPath = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/custom.png").getPath();
                    if (new File(customSkinPath).exists()) {
                        new File(customSkinPath).delete();
                    }
                    setPreviewMode(true);
                    skinEnabled = false;
                    SharedPreferences prefs = ToolUtils.getPreferences(Context.MODE_PRIVATE);
                    if (prefs != null) {
                        prefs.edit().putBoolean("zz_skin_enable", skinEnabled).apply();
                    }
                    ToolUtils.setSkinStandard(null, activity);
                    adapter.notifyDataSetChanged();
                    break;
                // Leaves edit mode and drops every selection without deleting anything.
                case R.id.cancel:
                    editMode = false;
                    setEditBarVisible(false);
                    activity.showBottomBar();
                    selectedResources.clear();
                    listContainer.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.delt: //删除某项资源
                    // With nothing selected, only a toast is shown. Otherwise the edit bar is
                    // hidden at once while deleteSelected works in the background. editMode is not
                    // cleared here; it is reset when the reload that deleteSelected triggers
                    // reaches the handler as message 0.
                    if (selectedResources.size() == 0) { //若没有选择 则给出提示
                        ToastUtil.showToast(activity, getResources().getString(R.string.myresource_skin_choose_to_delete_tip));
                    } else { //删除某项时 隐藏编辑栏
                        deleteSelected();
                        listContainer.setVisibility(View.GONE);
                        activity.showBottomBar();
                    }
                    break;
                case R.id.select_all:  //全选
                    // Works as a toggle. If the button is already selected, every selection is
                    // cleared. Otherwise every row except the active skin is selected. Example: 4
                    // rows with the second one active gives 3 entries in selectedResources.
                    if (selectAllButton.isSelected()) {
                        selectedResources.clear();
                        adapter.notifyDataSetChanged();
                    } else if (resources != null && resources.size() > 0) {
                        selectedResources.clear();
                        for (McResources resource : resources) {
                            String skinFilename = SkinCache.getInstance().getFileName(resource);
                            // Uses the same active-skin test as the adapter, so the row that
                            // cannot be deleted is never put into the selection.
                            if (skinEnabled && currentSkinPath != null &&
                                    currentSkinPath.endsWith(File.separator + skinFilename)) {
                                continue;
                            }
                            selectedResources.put(resource.getAddress(), resource);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Runs after either branch so the button's selected state and text colour
                    // follow the new selection count.
                    updateSelectAllState();
                default:
                    break;
            }
        }

    };

    /**
     * Each resume leaves edit mode and re-reads the skin state before reloading. A skin imported
     * or switched on elsewhere therefore shows up after returning.
     */
    @Override
    public void onResume() {
        super.onResume();
        editMode = false;
        selectedResources.clear();
        listContainer.setVisibility(View.GONE);
        try {
            if (GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()) {
                // The active path comes from the world-readable "player_skin" preference, and the
                // flag from the private "zz_skin_enable" preference. A null preferences object
                // leaves the path null and the flag false.
                SharedPreferences prefs = ToolUtils.getPreferences(Context.MODE_WORLD_READABLE);
                currentSkinPath = prefs != null ? prefs.getString("player_skin", null) : null;
                SharedPreferences skinPref = ToolUtils.getPreferences(Context.MODE_PRIVATE);
                skinEnabled = false;
                if (skinPref != null) {
                    skinEnabled = skinPref.getBoolean("zz_skin_enable", false);
                }
            } else {
                // For the ChinaGame type, the use-skin text and the recover button are hidden, and
                // the path and flag are cleared so that no row counts as active.
                recoverButton.setVisibility(View.GONE);
                useSkinText.setVisibility(View.GONE);
                skinEnabled = false;//国服不开放此功能
                currentSkinPath = null;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        loadSkinList();
    }

    /**
     * Runs on the shared executor. Only the finished list comes back to the UI thread, through
     * handler message 0, so resources itself is replaced only on the UI thread.
     */
    public void loadSkinList() {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<McResources> list = new ArrayList<McResources>();

                    //从数据库中查找所有的皮肤，再加上本地的皮肤
                    List<McResources> serverSkins = new ArrayList<McResources>();
                    // 联网皮肤
                    // 下载皮肤所保存的
                    List<McResources> webSkins = mcResourcesDao.findByBaseType(2);
                    //审核的资源
                    List<TBReview> reviews = new ArrayList<TBReview>();
                    // 判断如果是国服，展示的皮肤是国服的数据
                    if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                        // For the ChinaGame type, the rows come straight from
                        // findByBaseTypeFromWhere(2) and serverSkins stays empty. The size check
                        // below therefore skips the reordering and passes this list on unchanged.
                        list = mcResourcesDao.findByBaseTypeFromWhere(2);
                    } else { //展示皮肤
                        //合并皮肤
                        if (webSkins != null) {
                            // webSkins is fetched for both install types but merged only here.
                            serverSkins.addAll(webSkins);
                        }
                        //本地皮肤
                        List<LocalSkin> localSkins = localSkinDao.listAll();
                        if (localSkins != null) {
                            for (LocalSkin localSkin : localSkins) {
                                // Local skins are converted to McResources so the adapter can draw
                                // every row the same way. The adapter then tells rows apart by
                                // isReview and base type id.
                                serverSkins.add(localSkin.toMCResources());
                            }
                        }
                        //本地审核的资源查询
                        reviews = reviewDao.findByBaseType(2);
                        if (reviews != null && reviews.size() > 0) {
                            for (TBReview review : reviews) {
                                // Review records are converted through reviewDao.toResources. The
                                // adapter and deleteSelected recognise these rows by their
                                // isReview flag.
                                serverSkins.add(reviewDao.toResources(review));
                            }
                        }
                        // Newest databaseTime first. Items with a null time sort after all timed
                        // items and keep their relative order.
                        Collections.sort(serverSkins, new Comparator<McResources>() {
                            @Override
                            public int compare(McResources lhs, McResources rhs) {
                                return compareByDatabaseTime(lhs, rhs);
                            }

                            public int compareByDatabaseTime(McResources o1, McResources o2) {
                                if (o1.getDatabaseTime() == null || o2.getDatabaseTime() == null) {
                                    if (o1.getDatabaseTime() == null && o2.getDatabaseTime() == null) {
                                        return 0;
                                    }
                                    // Example: a null time compared with a set time returns 1, so
                                    // the null item goes after it. Two null times return 0, and
                                    // the sort keeps their order.
                                    return o1.getDatabaseTime() == null ? 1 : -1;
                                }
                                // The arguments are swapped to get descending order. Times 5 and 9
                                // give 9.compareTo(5) > 0, so the newer item sorts first.
                                return o2.getDatabaseTime().compareTo(o1.getDatabaseTime());
                            }
                        });
                    }
                    // Outside the ChinaGame type, this branch runs whenever at least one web,
                    // local or review skin exists.
                    if (serverSkins.size() > 0) {
                        list.clear();
                        //如果存在皮肤 判断是否有使用中的
                        if (skinEnabled && currentSkinPath != null) {
                            // Only the first row whose file name matches currentSkinPath is moved
                            // to the top. The remaining rows keep their sorted order behind it.
                            McResources tempMcResources = null;
                            for (McResources mcResources : serverSkins) {
                                String skinFilename = SkinCache.getInstance().getFileName(mcResources);
                                // The separator in front of the name keeps partial matches out.
                                // With a path ending in "/skins/ba.png", the file name "a.png"
                                // does not match, but "ba.png" does.
                                if (currentSkinPath != null && currentSkinPath.endsWith(File.separator + skinFilename)) {
                                    tempMcResources = mcResources;
                                    break;
                                }
                            }
                            //有使用中的  将使用中的放在列表的第一位
                            if (tempMcResources != null) {
                                serverSkins.remove(tempMcResources);
                                list.add(0, tempMcResources);
                            }
                            list.addAll(serverSkins);
                        } else {
                            list.addAll(serverSkins);
                        }
                    } else if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                        // With the ChinaGame type, serverSkins is always empty, so every load ends
                        // up here. It passes an empty name to setSkinStandard and clears
                        // skinEnabled, but keeps the list read at the top.
                        ToolUtils.setSkinStandard("", activity);
                        skinEnabled = false;
                    } else { //不存在皮肤
                        //将皮肤开关设置为关闭
                        ToolUtils.setSkinStandard("", activity);
                        // When no skins exist, the stored enable flag is also turned off, so a
                        // later onResume does not treat an old player_skin path as active.
                        SharedPreferences prefs = ToolUtils.getPreferences(Context.MODE_PRIVATE);
                        if (prefs != null) {
                            prefs.edit().putBoolean("zz_skin_enable", false).apply();
                        }
                        skinEnabled = false;
                        list.clear();
                    }

                    // Message 0 carries the new row list to the handler, which swaps it into
                    // resources on the UI thread.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = list;
                    handler.sendMessage(msg);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Created on the thread that builds the fragment, so handleMessage runs on the UI thread. what
     * codes: 0 delivers a new list, 1 asks for a reload, 2 shows msg.obj as a toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Background work may finish after the fragment is detached. The check stops views and
            // the activity from being used at that point.
            if (!isAdded()) return;
            if (msg.what == 0) {
                editMode = false;
                listContainer.setVisibility(View.GONE);
                resources = (List<McResources>) msg.obj;
                adapter.notifyDataSetChanged();
                if (resources != null && resources.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The recover button appears only while a skin is enabled and a path is set;
                // otherwise the use-skin hint is shown.
                if (skinEnabled && !StringUtil.isEmpty(currentSkinPath)) {
                    setPreviewMode(false);
                } else {
                    setPreviewMode(true);
                }
            } else if (1 == msg.what) {
                loadSkinList();
            } else if (2 == msg.what) {
                Toast.makeText(activity.getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            }
        }

        ;
    };

    /**
     * 应用皮肤
     *
     * @param skinFilename 皮肤文件
     * @param resources    资源信息，包括性别等。如果不应用多项设置，可以传null
     * @return 皮肤文件存在且有效则返回true； 如果传空值，也认为是有效的
     */
    public boolean applySkin(String skinFilename, McResources resources) {
        // A null name means turning the skin off: currentSkinPath stays null, ToolUtils.setSkin
        // receives null, and preview mode is shown. Example: "a.png" becomes skinDirPath +
        // "/a.png", which must exist, or false is returned before any setting changes.
        currentSkinPath = null;
        if (skinFilename != null) {
            currentSkinPath = skinDirPath + File.separator + skinFilename;
        }
        if (currentSkinPath != null && !new File(currentSkinPath).exists()) {
            return false;
        }

        //付费资源时 先检查MD5是否一致
        if (currentSkinPath != null && currentSkinPath.toLowerCase().endsWith(".zip")) {
            String md5 = new MD5().getMD5(new File(currentSkinPath));
            if (md5 == null || resources.getMd5() == null || !md5.equals(resources.getMd5())) {
                return false;
            }
        }

        // The model comes from the resource when one is given, and is null otherwise.
        String sex = resources != null ? resources.getSex() : null;
        ToolUtils.setSkin(currentSkinPath, sex, activity);
        // Preview mode is on only when no skin path was applied.
        setPreviewMode(StringUtil.isEmpty(currentSkinPath));
        return true;
    }

    /**
     * Changes the slim setting only when the given path equals currentSkinPath, so a model change
     * takes effect at once only for the active skin. The model dialog passes the full path, which
     * matches what applySkin stores.
     */
    public void updateSkinFile(String skinFilename, String sex) {
        if (skinFilename != null  && skinFilename.equals(currentSkinPath)) {
            ToolUtils.setSkinSlim(sex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows either the use-skin hint or the recover button, never both. With the ChinaGame type,
     * both are hidden whatever the argument.
     */
    public void setPreviewMode(boolean previewMode) {
        if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
            useSkinText.setVisibility(View.GONE);
            recoverButton.setVisibility(View.GONE);
        } else {
            if (previewMode) {
                useSkinText.setVisibility(View.VISIBLE);
                recoverButton.setVisibility(View.GONE);
            } else {
                useSkinText.setVisibility(View.GONE);
                recoverButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sorts the selected rows into three id sets: rows with isReview set go to reviewDao first,
     * base type 2 to mcResourcesDao, and 102 to localSkinDao. Rows of any other type are skipped.
     * Afterwards the list is reloaded and, outside the ChinaGame type, the matching files are
     * removed.
     */
    public void deleteSelected() {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                Set<Long> skins = new HashSet<Long>();
                Set<Long> localSkins = new HashSet<Long>();
                Set<Long> reviewIds = new HashSet<Long>();
                for (McResources resources : selectedResources.values()) {
                    // isReview is tested first, so a review row is never routed by its base type
                    // id.
                    if (resources.isReview) {
                        reviewIds.add(resources.getId());
                    } else if (resources.getBaseTypeId() == 2) {
                        skins.add(resources.getId());
                    } else if (resources.getBaseTypeId() == 102) {
                        localSkins.add(resources.getId());
                    }
                }
                // 删除本地资源
                boolean isDeleteLocal = localSkinDao.deleteByIds(localSkins);
                // 删除网络资源
                mcResourcesDao.deleteByIds(skins);
                //从审核数据库删除记录
                reviewDao.deleteByIds(reviewIds);
                // Asks the UI thread for a reload through message 1. That reload runs on the
                // executor, independently of the file deletion below.
                handler.sendEmptyMessage(1);
                // The rows are copied before the selection is cleared, so the file loop below can
                // still use them.
                List<McResources> deletedResources = new ArrayList<McResources>(selectedResources.values());
                selectedResources.clear();

                if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {  //国服
                    return;
                }
                // Files are removed only when localSkinDao reports success. The loop covers every
                // deleted row, looking each file name up under mctools/skin in external storage.
                if (isDeleteLocal) { //删除文件
                    File skinDir = new File(Environment.getExternalStorageDirectory(), "mctools/skin");
                    for (McResources resources : deletedResources) {
                        String skinFilename = SkinCache.getInstance().getFileName(resources);
                        File file = new File(skinDir, skinFilename);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } else {
                    // On failure, message 2 carries the delete_fail text to the UI thread to be
                    // shown as a toast.
                    Message message = new Message();
                    message.what = 2;
                    message.obj = getResources().getString(R.string.delete_fail);
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Counts the selectable rows, which means every row except the active skin, and marks the
     * button selected only when a non-empty selection has exactly that size. Example: 5 rows with
     * one active and 4 selected gives skinCount 4, so the button turns selected and white.
     */
    private void updateSelectAllState() {
        int skinCount = 0;
        if (resources != null && resources.size() > 0) {
            for (McResources mcResources : resources) {
                String skinFilename = SkinCache.getInstance().getFileName(mcResources);
                if (skinEnabled && currentSkinPath != null && currentSkinPath.endsWith(File.separator + skinFilename)) {
                    continue;
                }
                skinCount++;
            }
        }
        if (selectedResources != null && selectedResources.size() > 0 && selectedResources.size() == skinCount) {
            selectAllButton.setTextColor(getResources().getColor(R.color.white));
            selectAllButton.setSelected(true);
        } else {
            selectAllButton.setTextColor(getResources().getColor(R.color.select_all_text_color_nor));
            selectAllButton.setSelected(false);
        }
    }


    /**
     * Item ids are simply positions. Each row is drawn according to its kind: a review row, a web
     * skin (base type 2) or a local skin (base type 102).
     */
    class SkinListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getResourceAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return resources == null ? 0 : resources.size();
        }

        public McResources getResourceAt(int position) {
            // Expects a position below getCount(); the ListView asks only for positions in that
            // range.
            return resources == null ? null : resources.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder = null;

            // A new row view gets a ViewHolder stored in its tag, so recycled views skip the
            // findViewById lookups.
            if (v == null) {
                v = LayoutInflater.from(activity).inflate(R.layout.my_skin_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) v.findViewById(R.id.icon);

                holder.buttonLayout = v.findViewById(R.id.btn_layout);
                holder.button = (Button) v.findViewById(R.id.btn);
                holder.sizeText = (TextView) v.findViewById(R.id.my_res_map_item_size);
                holder.commendText = (TextView) v.findViewById(R.id.commend);
                holder.descText = (TextView) v.findViewById(R.id.desc);
                holder.titleText = (TextView) v.findViewById(R.id.title);
                holder.deleteButton = (Button) v.findViewById(R.id.delt);
                holder.onOffSwitch = (WiperSwitch) v.findViewById(R.id.skin_onoff_switch);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();

            }
            final McResources item = getResourceAt(position);
            if (item != null) {
                final String skinFilename = SkinCache.getInstance().getFileName(item);
                // The icon is cleared first so that a recycled view does not show the previous
                // row's picture while the new one loads.
                holder.icon.setImageBitmap(null);
                if (item.isReview) {
                    Integer verify = item.verify;
                    holder.titleText.setText(item.getTitle());
                    holder.commendText.setText(item.getTypeName());
                    holder.commendText.setTextColor(Color.BLACK);
                    // A verify value that is null or -1 is shown as not yet reviewed, in red; any
                    // other value is shown as reviewed.
                    if (verify != null && verify != -1) {
                        holder.descText.setText(String.format("助审资源(%s)", "已审核"));
                    } else {
                        holder.descText.setText(Html.fromHtml("助审资源<font color=\"red\">(未审核)</font>"));
                    }
                    if (!StringUtil.isEmpty(item.getCoverImage())) {
                        ImageLoader.displayWithOptions(activity, item.getCoverImage(), holder.icon, true, null, null, getResources().getDrawable(R.drawable.review_resource_skin), null);
                    }
                } else if (item.getBaseTypeId() == 2) {
                    holder.titleText.setText(item.getTitle());
                    holder.commendText.setText(item.getTypeName());
                    holder.commendText.setTextColor(Color.BLACK);
                    holder.descText.setText(item.getBriefDesc());
                    if (!StringUtil.isEmpty(item.getCoverImage())) {
                        ImageLoader.displayImageFlagged(activity, item.getCoverImage(), holder.icon, true);
                    }
                } else if (item.getBaseTypeId() == 102) {
                    String title = item.getTitle();
                    // Strips a trailing .png from local titles, so "abc.png" is shown as "abc".
                    if (title.endsWith(".png"))
                        title = title.substring(0, title.length() - 4);
                    holder.titleText.setText(title);
                    holder.commendText.setText("本地资源");
                    holder.commendText.setTextColor(Color.RED);
                    holder.descText.setText(item.getBriefDesc());
                    // A local skin's icon comes from SkinPreviewLauncher's cached bitmap, looked
                    // up by id and file name.
                    Bitmap skinBitmap = SkinPreviewLauncher.getInstance().loadCachedSkinBitmap(item.getId(), skinFilename, activity);
                    holder.icon.setImageBitmap(skinBitmap);
                }

                // The button is hidden first, because a recycled view may still have it visible
                // from an earlier bind.
                holder.button.setVisibility(View.GONE);
                // ChinaGame rows show an open button that launches the game, and no on/off switch.
                if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setBackgroundResource(R.drawable.blue_btn_radius_style);
                    holder.button.setText("打开");
                    holder.button.setTag("0");
                    holder.onOffSwitch.setVisibility(View.GONE);
                    holder.button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            GameUtils.startGameWithArgs(activity, false);
                        }
                    });
                } else if (editMode) {
                    holder.onOffSwitch.setVisibility(View.GONE);
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.buttonLayout.setVisibility(View.GONE);
                    // The delete marker's image follows selectedResources, so every redraw shows
                    // the current selection.
                    if (selectedResources.containsKey(item.getAddress())) {
                        holder.deleteButton.setBackgroundResource(R.drawable.close_select);
                    } else {
                        holder.deleteButton.setBackgroundResource(R.drawable.close_normal);
                    }
                    //删除的时候 判断当前使用皮肤是否是此皮肤 是的话 则不能删除 否则可以删除
                    if (skinEnabled && currentSkinPath != null && currentSkinPath.endsWith(File.separator + skinFilename)) {
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.button.setTag("1");
                    } else {
                        holder.button.setTag("0");
                        holder.onOffSwitch.setChecked(false);
                    }
                } else {
                    holder.onOffSwitch.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.buttonLayout.setVisibility(View.VISIBLE);
                    //如果与当前正在使用的相同  这设置选中
                    if (skinEnabled && currentSkinPath != null && currentSkinPath.endsWith(File.separator + skinFilename)) {
                        holder.onOffSwitch.setChecked(true);
                    } else {
                        holder.onOffSwitch.setChecked(false);
                    }
                }

                // Listeners are reattached on every bind, so each one refers to the item and
                // holder this view shows now.
                final ViewHolder finalHolder = holder;
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            //编辑状态点击item
                            String tag = finalHolder.button.getTag().toString();
                            // A tag of "0" toggles the row's selection. The following
                            // notifyDataSetChanged redraws the delete marker from
                            // selectedResources.
                            if (tag.equals("0")) { //不在使用
                                if (selectedResources.containsKey(item.getAddress())) {
                                    selectedResources.remove(item.getAddress());
                                    finalHolder.button.setBackgroundResource(R.drawable.close_normal);
                                } else {
                                    selectedResources.put(item.getAddress(), item);
                                    finalHolder.button.setBackgroundResource(R.drawable.close_select);
                                }
                                updateSelectAllState();
                                notifyDataSetChanged();
                            } else if (tag.equals("1")) { //是正在使用的皮肤
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.my_skin_tips_unable_delete));
                            }
                        } else {
                            //非编辑状态
                            showSkinDialog(item);
                        }
                    }
                });

                holder.onOffSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
                    @Override
                    public void onChanged(final WiperSwitch wiperSwitch, boolean checkState) {
                        // 记录当前皮肤开关状态
                        if (checkState) {
                            if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                                // With the ChinaGame type, the apply steps run only inside the
                                // Runnable handed to PayController.popCalsaNiaTip.
                                PayController.popCalsaNiaTip(activity, 1, new Runnable() {
                                    @Override
                                    public void run() {
                                        // If applySkin fails, the switch is turned back off and
                                        // the not-exist toast is shown.
                                        if (!applySkin(skinFilename, item)) {
                                            ToastUtil.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.skin_tips_not_exist));
                                            wiperSwitch.setChecked(false);
                                            return;
                                        }
                                        //付费资源时 检查MD5 判断资源是否存在
                                        if (currentSkinPath != null && item.getEncryptType() == 2) {
                                            String md5 = new MD5().getMD5(new File(currentSkinPath));
                                            if (!item.checkMd5(currentSkinPath, md5)) { //资源已损坏
                                                wiperSwitch.setChecked(false);
                                                ToastUtil.showToast(activity.getApplicationContext(), "该资源已损坏,请重新下载");
                                                return;
                                            }
                                        }
                                        // Redraws the list so the previously active row's switch
                                        // shows as unchecked.
                                        adapter.notifyDataSetChanged();
                                        setPreviewMode(false);
                                        // The preference is written only when the flag changes
                                        // from off to on.
                                        if (!skinEnabled) {
                                            skinEnabled = true;
                                            //记录皮肤开关状态
                                            SharedPreferences prefs = ToolUtils.getPreferences(Context.MODE_PRIVATE);
                                            if (prefs != null) {
                                                prefs.edit().putBoolean("zz_skin_enable", skinEnabled).apply();
                                            }
                                        }
                                    }
                                });
                            } else {
                                if (!applySkin(skinFilename, item)) {
                                    ToastUtil.showToast(activity.getApplicationContext(), activity.getResources().getString(R.string.skin_tips_not_exist));
                                    wiperSwitch.setChecked(false);
                                    return;
                                }
                                //付费资源时 检查MD5 判断资源是否存在
                                if (currentSkinPath != null && item.getEncryptType() == 2) {
                                    String md5 = new MD5().getMD5(new File(currentSkinPath));
                                    if (!item.checkMd5(currentSkinPath, md5)) { //资源已损坏
                                        wiperSwitch.setChecked(false);
                                        ToastUtil.showToast(activity.getApplicationContext(), "该资源已损坏,请重新下载");
                                        return;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                setPreviewMode(false);
                                if (!skinEnabled) {
                                    skinEnabled = true;
                                    //记录皮肤开关状态
                                    SharedPreferences prefs = ToolUtils.getPreferences(Context.MODE_PRIVATE);
                                    if (prefs != null) {
                                        prefs.edit().putBoolean("zz_skin_enable", skinEnabled).apply();
                                    }
                                }
                            }
                        } else { // 切换至非皮肤模式
                            // Turning a switch off calls applySkin with nulls, which clears
                            // currentSkinPath so no row passes the active-skin test.
                            applySkin((String) null, (McResources) null);
                            setPreviewMode(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                // Does the same as the row click in edit mode but without the tag check. The
                // active skin's marker is hidden, so it cannot be clicked.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (editMode) {
                            //选择某项
                            if (selectedResources.containsKey(item.getAddress())) {
                                selectedResources.remove(item.getAddress());
                                finalHolder.button.setBackgroundResource(R.drawable.close_normal);
                            } else {
                                selectedResources.put(item.getAddress(), item);
                                finalHolder.button.setBackgroundResource(R.drawable.close_select);
                            }
                            updateSelectAllState();
                            notifyDataSetChanged();
                        }
                    }
                });
            }
            return v;
        }


        class ViewHolder {
            ImageView icon;
            TextView titleText;
            TextView sizeText;
            TextView commendText;
            TextView descText;
            Button button;
            Button deleteButton;
            View buttonLayout;
            WiperSwitch onOffSwitch;
        }

    }

    /**
     * One dialog is created and reused. Each call replaces its file information, callback and
     * visible options for the tapped row.
     */
    public void showSkinDialog(McResources mcResources) {
        if (skinDialog == null) {
            skinDialog = new SkinMenuDialog(activity);
        }

        long fileSize;
        // Web rows report their stored object size. Local rows use the length of the file named by
        // SkinCache, and File.length() returns 0 if that file does not exist.
        if (!mcResources.isLocal)
            fileSize = mcResources.getObjectSize();
        else {
            File file = new File(SkinCache.getInstance().getFileName(mcResources));
            fileSize = file.length();
        }
        skinDialog.setFileInfo(mcResources.getTitle(), null, fileSize);
        skinDialog.setCallback(createDialogListener(mcResources));
        skinDialog.setIntroduceVisible(!mcResources.isLocal);  //设置简介
        skinDialog.setReviewMode(mcResources != null && mcResources.isReview);//助审资源模式
        skinDialog.show();
    }

    /**
     * 皮肤选择菜单点击事件监听
     *
     * @param resources 皮肤资源信息
     * @return 点击MenuItem监听器
     */
    public SkinMenuDialog.OnMenuClickListener createDialogListener(final McResources resources) {
        // The file name and full path are worked out once when the menu opens, and every menu
        // action captures them.
        final String filename = SkinCache.getInstance().getFileName(resources);
        final String skinPath = skinManager.getSkinDir() + File.separator + filename;
        return new SkinMenuDialog.OnMenuClickListener() {

            @Override
            public void onMenuItemClick(int id) {
                switch (id) {
                    case R.id.btn_preview:
                        try {
                            String srcSex = resources.getSex();
                            // A model chosen earlier in this fragment, held in sexOverrides, takes
                            // precedence over the sex stored on the resource.
                            String sex = sexOverrides.containsKey(resources.getId()) ? sexOverrides.get(resources.getId()) : srcSex;
                            SkinPreviewLauncher.getInstance().openPreview(activity, skinPath, sex, R.drawable.cross, resources.getEncryptType());
                        } catch (Exception e) {
                            ToastUtil.showToast(activity, "加载皮肤预览插件失败.");
                            e.printStackTrace();
                        }
                        break;
                    case R.id.btn_delt:
                        //给出弹窗提示
                        DialogHelper.showConfirmDialog(activity,
                                getResources().getString(R.string.skin_delt)
                                , new ArgsCallback() {
                                    @Override
                                    public void handle(Object... args) {
                                        // The confirm callback acts only when the first argument
                                        // is "1".
                                        if (args == null) return;
                                        String result = args[0].toString();
                                        if (result.equals("1")) {
                                            // The selection is replaced by this single item, so
                                            // deleteSelected removes only it, whatever was
                                            // selected before.
                                            selectedResources.clear();
                                            selectedResources.put(resources.getAddress(), resources);
                                            if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
                                                // With the ChinaGame type, this id's entry is also
                                                // dropped from CacheManager before the delete runs.
                                                CacheManager.getInstance(activity.getApplicationContext()).deleteCache(2, null, resources.getId());
                                            }
                                            deleteSelected();
                                        }
                                    }
                                });
                        break;
                    case R.id.btn_introduce:
                        // Review rows open SkinDetailActivity with their id as a string; the
                        // isDownload extra follows isLocal. Other rows open ResourceDetailActivity
                        // with the Skin type code.
                        if (resources.isReview) {
                            Intent intent = new Intent(activity, SkinDetailActivity.class);
                            intent.putExtra("statue", 1);
                            if (!resources.isLocal) {
                                intent.putExtra("isDownload", false);
                            } else {
                                intent.putExtra("isDownload", true);
                            }
                            intent.putExtra("detailId", "" + resources.getId());
                            intent.putExtra("baseType", 2);
                            intent.putExtra("title", resources.getTitle());
                            activity.startActivity(intent);
                        } else {
                            ResourceDetailActivity.openDetail(activity, McResourceBaseTypeEnums.Skin.getCode(), resources.getId());
                        }
                        break;
                    case R.id.btn_export:
                        exportSkin(resources);
                        break;
                    // The model dialog starts from the effective model, meaning the override if
                    // there is one, and otherwise the stored sex.
                    case R.id.btn_model: //显示窗口让用户选择皮肤模型
                        String srcSex = resources.getSex();
                        String sex = sexOverrides.containsKey(resources.getId()) ? sexOverrides.get(resources.getId()) : srcSex;
                        DialogHelper.showSkinModelDialog(activity, sex, skinPath, resources.getEncryptType(), new ArgsCallback() {
                            @Override
                            public void handle(Object... args) {
                                if (args == null) return;
                                String result = args[0].toString();

                                String currentSex = resources.getSex();
                                if (MySkinListFragment.this.sexOverrides.containsKey(resources.getId())) {
                                    currentSex = MySkinListFragment.this.sexOverrides.get(resources.getId());
                                }
                                // Choosing the model already in effect returns without writing
                                // anything.
                                if (currentSex != null && result.equals(currentSex)) { // 相同，退出
                                    return;
                                }
                                // The override is recorded before saving, so the next preview or
                                // model dialog in this fragment shows the new choice.
                                MySkinListFragment.this.sexOverrides.put(resources.getId(), result);

                                // The choice is saved through the DAO that matches the row's
                                // origin: localSkinDao for local rows, mcResourcesDao otherwise.
                                if (resources.isLocal) {
                                    MySkinListFragment.this.localSkinDao.updateSex(resources.getId(), result);
                                } else {
                                    MySkinListFragment.this.mcResourcesDao.updateSex(resources.getId(), result);
                                }

                                updateSkinFile(skinPath, result);
                            }
                        });
                    default:
                        break;
                }
                // The dialog is dismissed after any menu item. Confirm and model dialogs opened
                // above go on through their own callbacks.
                skinDialog.dismiss();
            }

            ;
        };
    }

    /**
     * With an empty list, a toast is shown and the bottom bar restored instead of entering edit
     * mode. Otherwise the select-all state is refreshed before the edit bar appears.
     */
    public void enterEditMode() {
        if (resources.size() <= 0) {
            Toast.makeText(activity, getResources().getString(R.string.myresource_skin_no_map_to_delete_tip), Toast.LENGTH_SHORT).show();
            activity.showBottomBar();
        } else {
            updateSelectAllState();
            setEditBarVisible(true);
            editMode = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only if edit mode was active and has now been left, so the caller can tell
     * whether anything changed.
     */
    public boolean exitEditMode() {
        boolean bRet = false;
        if (editMode == true) {
            editMode = false;
            selectedResources.clear();
            listContainer.setVisibility(View.GONE);
            activity.showBottomBar();
            adapter.notifyDataSetChanged();
            bRet = true;
        }
        return bRet;
    }

    /**
     * Only shows the bar; false does nothing here. Hiding is done elsewhere by setting
     * listContainer to GONE directly.
     */
    public void setEditBarVisible(boolean visible) {
        if (visible) {
            listContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the maps and resets CacheManager before dropping the activity reference. Background
     * work that finishes later is stopped by the handler's isAdded check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sexOverrides.clear();
        resources.clear();
        selectedResources.clear();
        exportSelection.clear();

        //清除缓存
        CacheManager.getInstance(activity.getApplicationContext()).reset();
        activity = null;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {

    }

    /**
     * Starts the import screen from the host activity with request code 1, so any result is
     * delivered to that activity.
     */
    public void importSkin() {
        activity.startActivityForResult(new Intent(activity, SkinImportActivity.class), 1);
        StatisticsUtil.onEvent(activity, "skin_import", (String) null);
    }

    public void selectSkin() {
        activity.startActivity(new Intent(activity, SkinSelectActivity.class));
    }

    /**
     * Encrypt type 2 resources are refused with a toast. Otherwise a one-entry map is passed to
     * SkinImportActivity as the Serializable "skinItem" extra; HashMap implements Serializable.
     */
    public void exportSkin(McResources resouces) {
        if (resouces.getEncryptType() == 2) {
            ToastUtil.showToast(getActivity(), "付费资源无法导出");
            return;
        }
        exportSelection.clear();
        exportSelection.put(resouces.getId(), resouces);
        Intent intent = new Intent(activity, SkinImportActivity.class);
        intent.putExtra("skinItem", (Serializable) exportSelection);
        startActivity(intent);
    }


}
