/*
 * Shows the user's local scripts in a list where each row has a switch that turns the script on or
 * off. On each resume, loadLocalList reads the local items from JsItemDao on a background executor
 * and sorts them newest first. It also rebuilds selectedNames from the comma-separated "js_opened"
 * preference and posts the list to the main-thread handler, which stores it in jsItems and
 * refreshes the adapter. Row switches write back to selectedNames and the preference, and both
 * paths set the plugin-enabled flag from whether any name is selected. A second mode, held in
 * state and selectedItems, turns row taps into marking rows instead of opening the detail page.
 */
package com.duowan.groundhog.mctools.activity.myresource;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.JsItem;
import com.selbezo.persistence.JsItemDao;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.calsania.SelbeZoHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MyScriptsFragment extends BaseLoadingFragment {

    /**
     * Built from the host activity in onActivityCreated; the adapter uses it to inflate each row.
     */
    LayoutInflater inflater;
    private MyResourceActivity activity;
    private McResourcesDao persistence;


    /** key为脚本全路径，value为脚本对象 */
    private Map<String, JsItem> selectedItems;

    /**
     * The only two values state takes; rows, the row click handler and the bottom button bar are
     * all drawn differently in each.
     */
    private static int STATE_NORMAL = 1, STATE_SELECT = 2;
    protected int state;

    private JsItemDao dbHelper;
    /**
     * Rows currently shown, replaced only by handler on the main thread; null until the first load
     * finishes, which getCount treats as zero rows.
     */
    private List<JsItem> jsItems;

    private ListView listView;
    private LinearLayout btnListLayout;
    private MyScriptsAdapter adapter;
    private Button selectAllBtn;

    private LinearLayout connectLayout;
    /**
     * Names (not full paths) of switched-on scripts; the loader thread and the UI thread both
     * change it, and each change is made inside synchronized on this list.
     */
    protected ArrayList<String> selectedNames = new ArrayList<String>();
    /**
     * Last value read from the "js_opened" preference; kept from the previous load when the
     * preferences object is null.
     */
    private String openedScripts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; child views are looked up later in onActivityCreated through
        // getView().
        return inflater.inflate(R.layout.myscipts_activity, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host activity to be a MyResourceActivity, whose bottom bar
        // enterNormalState and onResume show again.
        activity = (MyResourceActivity) getActivity();
        inflater = LayoutInflater.from(activity);
        state = STATE_NORMAL;
        activity.setWorldFragment(this);
        persistence = new McResourcesDao(activity);
        dbHelper = new JsItemDao(activity);
        Button cancelBtn = (Button) getView().findViewById(R.id.cancel);
        Button delBtn = (Button) getView().findViewById(R.id.delt);
        selectAllBtn = (Button) getView().findViewById(R.id.select_all);
        btnListLayout = (LinearLayout) getView().findViewById(R.id.btn_list);

        listView = (ListView) getView().findViewById(R.id.js_list);
        View footView = LayoutInflater.from(activity).inflate(R.layout.my_res_footview, null);
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footView);

        adapter = new MyScriptsAdapter();
        listView.setAdapter(adapter);

        cancelBtn.setOnClickListener(clickListener);
        delBtn.setOnClickListener(clickListener);
        selectAllBtn.setOnClickListener(clickListener);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        Button connectBtn = (Button) getView().findViewById(R.id.to_plugin);
        connectBtn.setOnClickListener(clickListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The cleanup toast only shows when the fragment is attached and the app-wide
        // showModCleanTip flag is set; clearing the flag first stops later visibility changes from
        // showing it again.
        if (activity == null || !isAdded() || !MyApplication.showModCleanTip) return;
        MyApplication.showModCleanTip = false;
        ToastUtil.showToast(activity.getApplicationContext(), "为保证稳定性，将不再支持部分mod，并已为您清理，请关注mod版块新资源。", 1);
    }


    /**
     * Runs on the shared executor so database and preference reads stay off the main thread; the
     * UI is changed only through the handler message at the end.
     */
    protected void loadLocalList() {
        Log.i("plugin", "getLocalList()");
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<JsItem> tmp;

                    tmp = new ArrayList<JsItem>();
                    // A null or empty result leaves tmp empty, and enterNormalState then shows the
                    // connect layout in place of the list.
                    List<JsItem> tmpLocalItems = dbHelper.listLocalItems();
                    if (tmpLocalItems != null && tmpLocalItems.size() > 0)
                        tmp.addAll(tmpLocalItems);

                    // Sorts in descending order by comparing rhs to lhs: with database times 5 and
                    // 9, the item with 9 comes first.
                    Collections.sort(tmp, new Comparator<JsItem>() {
                        @Override
                        public int compare(JsItem lhs, JsItem rhs) {
                            return compareItems(lhs, rhs);
                        }

                        public int compareItems(JsItem lhs, JsItem rhs) {
                            return rhs.getDatabaseTime().compareTo(lhs.getDatabaseTime());
                        }
                    });

                    synchronized (selectedNames) {
                        // Cleared before being refilled so that names switched off since the last
                        // load do not linger.
                        selectedNames.clear();
                    }

                    SharedPreferences pref = ToolUtils.getPreferences(0);
                    if (pref != null) {
                        openedScripts = pref.getString("js_opened", null);
                    }
                    Log.i("cleanscript", "MyPluginFragment-getLocalList-mJsOpened:" + openedScripts);
                    if (!StringUtil.isEmpty(openedScripts)) {
                        synchronized (selectedNames) {
                            // Each comma-separated part becomes one name, so "a,b" yields "a" and
                            // "b"; String.split drops trailing empty parts.
                            for (String n : openedScripts.split(",")) {
                                selectedNames.add(n);
                            }
                        }
                    }
                    // Keeps the global plugin flag in step with the stored list: on when one or
                    // more scripts are switched on, off when none are.
                    if (selectedNames.size() > 0) {
                        AppPreferences.setPluginEnable(activity, true);
                    } else {
                        AppPreferences.setPluginEnable(activity, false);
                    }
                    // The sorted list travels to the main thread as msg.obj with what 0, the only
                    // code handleMessage acts on.
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = tmp;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    View.OnClickListener clickListener;

    /**
     * Counts as all selected only when one or more rows are marked and the mark count equals the
     * row count: 3 rows with 3 marks turns the button white and selected, 2 marks does not.
     */
    private void updateSelectAllState() {
        boolean isAllSelected = selectedItems != null && selectedItems.size() > 0 && jsItems != null
                && jsItems.size() == selectedItems.size();
        if (isAllSelected) {
            selectAllBtn.setTextColor(getResources().getColor(R.color.white));
            selectAllBtn.setSelected(true);
        } else {
            selectAllBtn.setTextColor(getResources().getColor(R.color.select_all_text_color_nor));
            selectAllBtn.setSelected(false);
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, and
     * messages from loadLocalList are handled there.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // activity is null after onDestroy, so results that arrive late are dropped.
            if (msg.what == 0 && activity != null) {
                jsItems = (List<JsItem>) msg.obj;
                adapter.notifyDataSetChanged();
                // In select mode the rows are refreshed, but the button bar and marks are left as
                // they are.
                if (state == STATE_NORMAL) {
                    enterNormalState();
                }
            }
        }
    };

    /**
     * Hides the select-mode button bar and shows the activity's bottom bar; when there are no rows
     * it swaps the list for the connect layout.
     */
    void enterNormalState() {
        Log.d("mydebug", "enter enter_normal_state");
        state = STATE_NORMAL;
        btnListLayout.setVisibility(View.GONE);
        activity.showBottomBar();
        if (jsItems == null || jsItems.size() == 0) {
            connectLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            connectLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment always ends select mode and drops any marks before the list
        // is reloaded.
        if (state == STATE_SELECT) {
            state = STATE_NORMAL;
            btnListLayout.setVisibility(View.GONE);
            activity.showBottomBar();
            selectedItems.clear();
        }
        loadLocalList();
    }

    /**
     * Returns true only if it actually left select mode, and false with nothing changed when the
     * fragment was already in normal state.
     */
    public boolean cancelSelectMode() {
        boolean needCancel = state == STATE_SELECT;
        if (needCancel) {
            selectedItems.clear();
            enterNormalState();
            adapter.notifyDataSetChanged();
        }
        return needCancel;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference lets handler and the row callbacks that check activity detect
        // that the fragment is gone.
        activity = null;
    }

    public class MyScriptsAdapter extends BaseAdapter {

        @Override
        public Object getItem(int arg0) {
            return getJsItem(arg0);
        }

        @Override
        public int getCount() {
            // Counts only data rows; the footer view is added by ListView and is not part of this
            // count.
            return jsItems == null ? 0 : jsItems.size();
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as its id, since the items carry no stable id here.
            return arg0;
        }

        public JsItem getJsItem(int position) {
            return jsItems == null ? null : jsItems.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final JsItem item = getJsItem(position);
            // New rows get a ViewHolder stored as the tag; recycled rows reuse it, so every branch
            // below must reset any view state it changed.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.script_item, null);
                holder = new ViewHolder((ImageView) convertView.findViewById(R.id.my_res_map_item_img),
                        (TextView) convertView.findViewById(R.id.my_res_map_item_name),
                        (TextView) convertView.findViewById(R.id.my_res_map_item_category),
                        (TextView) convertView.findViewById(R.id.my_res_map_item_time),
                        (Button) convertView.findViewById(R.id.my_res_map_item_btn),
                        (WiperSwitch) convertView.findViewById(R.id.plugin_onoff_switch),
                        (TextView) convertView.findViewById(R.id.my_res_map_item_size),
                        convertView.findViewById(R.id.my_res_map_item_status_layout),
                        (ImageView) convertView.findViewById(R.id.my_res_map_item_del_status),
                        (TextView) convertView.findViewById(R.id.version)
                );
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Local rows get a red "local resource" label and the default image; other rows show
            // their type name and cover image when present.
            if (item.isLocal) {
                holder.actionButton.setVisibility(View.GONE);
                holder.onOffSwitch.setVisibility(View.VISIBLE);
                holder.category.setVisibility(View.VISIBLE);
                holder.category.setTextColor(0xffff0000);
                holder.category.setText(getResources().getString(R.string.local_resource));
                holder.icon.setVisibility(View.VISIBLE);
                ImageLoader.displayResourceSimple(activity, R.drawable.my_resource_default_image2, holder.icon);

            } else {
                String typeName = item.getTypeName();
                if (!StringUtil.isEmpty(typeName)) {
                    holder.category.setVisibility(View.VISIBLE);
                    holder.category.setTextColor(0xff8f8e8b);
                    holder.category.setText(typeName);
                } else {
                    holder.category.setVisibility(View.GONE);
                }
                holder.actionButton.setVisibility(View.GONE);
                holder.onOffSwitch.setVisibility(View.VISIBLE);
                String imgUrl = item.getCoverImage();
                if (!StringUtil.isEmpty(imgUrl)) {
                    holder.icon.setVisibility(View.VISIBLE);
                    ImageLoader.displayImageFlagged(activity, item.getCoverImage(), holder.icon, true);
                } else {
                    // INVISIBLE, not GONE, keeps the icon's space so the row's text stays in
                    // place.
                    holder.icon.setVisibility(View.INVISIBLE);
                }
            }

            // Version labels come from decoding resVersion; rows without it hide the label so
            // recycled rows do not keep an old one.
            if (!StringUtil.isEmpty(item.resVersion)) {
                holder.versionText.setVisibility(View.VISIBLE);
                ToolUtils.bindServerVersions(AppUtil.decodeServerVersions(item.resVersion), McResourceBaseTypeEnums.Script.getCode(), holder.versionText);
            }else {
                holder.versionText.setVisibility(View.GONE);
            }

            String briefDesc = item.getBriefDesc();
            if (!StringUtil.isEmpty(briefDesc)) {
                holder.time.setText(briefDesc);
            } else {
                // Set to empty rather than left alone, because a recycled row would otherwise keep
                // the previous item's description.
                holder.time.setText("");
            }

            // In select mode, a tap toggles the mark for this item (keyed by full path) and
            // redraws. In normal mode it opens the detail page by getOriId, but only for items
            // that are not local.
            View.OnClickListener onclickToStart = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (state == STATE_SELECT) {
                        if (!selectedItems.containsKey(item.getFullName())) {
                            selectedItems.put(item.getFullName(), item);
                            view.setBackgroundResource(R.drawable.close_select);
                        } else {
                            selectedItems.remove(item.getFullName());
                            view.setBackgroundResource(R.drawable.close_normal);
                        }
                        updateSelectAllState();
                        notifyDataSetChanged();
                    } else {
                        if (item.getLocal()) {
                            return;
                        } else {
                            ResourceDetailActivity.openDetail(activity, McResourceBaseTypeEnums.Script.getCode(), item.getOriId());
                        }
                    }
                }
            };

            // Row taps are wired only for non-local items in normal state; otherwise the listener
            // is cleared so a recycled row does not keep an old one.
            if (state == STATE_NORMAL && !item.isLocal) {
                convertView.setOnClickListener(onclickToStart);
            } else {
                convertView.setOnClickListener(null);
            }

            holder.delStatusIcon.setOnClickListener(onclickToStart);

            // In select mode the status area is hidden, and switched-on scripts hide the mark
            // icon, so only switched-off scripts can be marked.
            if (state == STATE_SELECT) {
                holder.statusLayout.setVisibility(View.GONE);
                synchronized (selectedNames) {
                    if (selectedNames.contains(item.getName())) {
                        holder.delStatusIcon.setVisibility(View.GONE);
                    } else {
                        holder.delStatusIcon.setVisibility(View.VISIBLE);
                    }

                }
            } else if (state == STATE_NORMAL) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.delStatusIcon.setVisibility(View.GONE);
            }

            if (state == MyScriptsFragment.STATE_SELECT) {
                // The mark icon's background follows selectedItems, so marks survive scrolling and
                // notifyDataSetChanged.
                if (selectedItems.containsKey(item.getFullName())) {
                    holder.delStatusIcon.setBackgroundResource(R.drawable.close_select);
                } else {
                    holder.delStatusIcon.setBackgroundResource(R.drawable.close_normal);
                }
            } else {
                holder.delStatusIcon.setBackgroundResource(R.drawable.close_normal);
            }

            String name = item.getTitle();
            if (name != null) {
                holder.name.setText(name);
                if (state == STATE_SELECT) {
                    // In select mode the switch listener is removed so that toggles during marking
                    // do not change the enabled list.
                    holder.onOffSwitch.setOnChangedListener(null);
                } else {
                    synchronized (selectedNames) {
                        if (selectedNames.contains(item.getName())) {
                            holder.onOffSwitch.setChecked(true);
                        } else {
                            holder.onOffSwitch.setChecked(false);
                        }
                    }
                    holder.onOffSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
                        @Override
                        public void onChanged(final WiperSwitch wiperSwitch, boolean checkState) {
                            // A missing file blocks switching on with a toast; switching off is
                            // allowed even when the file is gone.
                            File file = new File(item.getFullName());

                            if (!file.exists() && checkState) {
                                ToastUtil.showToast(activity, activity.getResources().getString(R.string.my_scripts_tips_not_exist));
                                return;
                            }

                            if (checkState) {
                                // Switching on waits for the version-check callback. The switch is
                                // reset to off if the result is null or its first value is not
                                // "1". It is also reset for game type 2 without mod support, or an
                                // encrypt-type-2 file whose MD5 differs from the stored md5,
                                // ignoring case. Only if none of these apply is the name saved.
                                DialogHelper.checkGameVersion(activity, 6,ToolUtils.joinVersionNames(AppUtil.decodeServerVersions(item.resVersion),McResourceBaseTypeEnums.Script.getCode()), new ArgsCallback() {
                                    @Override
                                    public void handle(Object... args) {
                                        if (args == null || !args[0].toString().equals("1")) {
                                            wiperSwitch.setChecked(false);
                                            return;
                                        }

                                        if (GameInstallUtil.currentGameType == 2 && !SelbeZoHandler.supportMod) {
                                            wiperSwitch.setChecked(false);
                                            return;
                                        }

                                        if (item.getEncryptType() == 2) {
                                            File file = new File(item.getFullName());
                                            if (file.exists()) {
                                                // The hash is checked only when the file exists and
                                                // a stored md5 is present; a null stored md5 lets
                                                // the script on without a check.
                                                String md5 = new MD5().getMD5(file);
                                                if (item.md5 != null && !item.md5.equalsIgnoreCase(md5)) {
                                                    ToastUtil.showToast(activity.getApplicationContext(), "该资源已损坏,请重新下载");
                                                    wiperSwitch.setChecked(false);
                                                    return;
                                                }
                                            }
                                        }

                                        synchronized (selectedNames) {
                                            selectedNames.add(item.getName());
                                            // Saved inside the same lock as the add, so the stored
                                            // list matches selectedNames.
                                            AppUtil.saveJsOpenedList(selectedNames);
                                        }
                                        GameUtils.closeSafeMode(activity);
                                    }
                                });
                            } else {
                                // Switching off needs no check; the name is removed and the list
                                // saved straight away.
                                synchronized (selectedNames) {
                                    selectedNames.remove(item.getName());
                                    AppUtil.saveJsOpenedList(selectedNames);
                                }
                            }

                            if (selectedNames.size() > 0) {
                                AppPreferences.setPluginEnable(activity, true);
                            } else {
                                AppPreferences.setPluginEnable(activity, false);
                            }
                        }
                    });
                }
            }

            return convertView;
        }


        /**
         * Holds a row's child views so that findViewById runs once per inflated row, not on every
         * getView.
         */
        class ViewHolder {
            protected ImageView icon;
            protected TextView name;
            protected TextView category;
            protected TextView time;
            protected Button actionButton;
            protected WiperSwitch onOffSwitch;
            protected TextView sizeText;
            protected View statusLayout;
            protected ImageView delStatusIcon;
            protected TextView versionText;


            public ViewHolder(ImageView imageView, TextView textView,
                              TextView textView2, TextView textView3, Button button, WiperSwitch onoffSwitch, TextView sizeText, View statusLayout, ImageView delStatusIcon,TextView versionText) {
                super();
                this.icon = imageView;
                this.name = textView;
                this.category = textView2;
                this.time = textView3;
                this.actionButton = button;
                this.onOffSwitch = onoffSwitch;
                this.sizeText = sizeText;
                this.statusLayout = statusLayout;
                this.delStatusIcon = delStatusIcon;
                this.versionText = versionText;
            }

        }
    }
}
