/*
 * Lists the worlds found by GameInstallUtil and, depending on the operType extra, either saves a
 * copy of one chosen world under a new name or passes several chosen worlds on for export. With
 * operType 0, a single-selection list feeds an input dialog, after which GameUtils.saveMapArchive
 * runs on the ExecutorEngine pool. Its callback then either prepends the new world or removes a
 * failed copy. In the other mode the adapter's checked map goes to MapFolderSelectActivity as the
 * "worldItem" extra, together with this activity's own extras, so operType reaches that screen and
 * switches it to export.
 */
package com.duowan.groundhog.mctools.activity.map.local;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.FileUtils;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MapSelectActivity extends BaseActionBarActivity {

    private Context context;
    private Button saveButton;
    private ListView worldsList;
    private List<WorldItem> worlds;
    private WorldListAdapter adapter;
    /**
     * Last world picked by a click. It is cleared when that same row is unchecked, and it must be
     * set before a save can start.
     */
    private WorldItem selectedWorld;
    /**
     * True only when operType is 0; it limits the checked map to one entry.
     */
    private boolean isSaveMode;
    private TextView infoView;
    private String saveAnotherText;
    private int operType = 0;
    private Dialog dialog = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operType = getIntent().getIntExtra("operType", 0);
        setContentView(R.layout.world_map_select);
        context = this;

        saveAnotherText = getResources().getString(R.string.save_anthor);
        // Installed worlds are loaded once; a successful save prepends to this same list.
        worlds = GameInstallUtil.getWorldItems(this);
        saveButton = (Button) findViewById(R.id.oper_map_button);
        infoView = (TextView) findViewById(R.id.oper_map_descn);

        if (operType == 0) {
            isSaveMode = true;
            setTitleText(getResources().getString(R.string.map_save));
            saveButton.setText(getResources().getString(R.string.save_anthor));
        } else {
            isSaveMode = false;
            setTitleText(getResources().getString(R.string.map_export));
            infoView.setText(getResources().getString(R.string.map_save_local));
            saveButton.setText(getResources().getString(R.string.confirm));
        }

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (operType == 0) {

                    if (selectedWorld == null) {
                        ToastUtil.showToast(getApplicationContext(), R.string.map_save_name_null);
                        return;
                    }

                    // The suggested name is the world's name, then the save-another text, then the
                    // number of worlds whose names start with that name. E.g. with "Island" and
                    // "Island copy" installed, the suffix is 2.
                    DialogHelper.showInputDialog(context,
                            selectedWorld.getShowName() + saveAnotherText
                                    + countSameNamed(selectedWorld.getShowName(), true),
                            new ArgsCallback() {

                                @Override
                                public void handle(final Object... args) {
                                    // The dialog callback supplies the entered name and the dialog
                                    // itself. A name equal to any existing world is refused and
                                    // the dialog stays open.
                                    if (args != null && args.length == 2) {
                                        final String saveName = args[0].toString();


                                        if (countSameNamed(saveName, false) > 0) {
                                            ToastUtil.showToast(getApplicationContext(), R.string.map_save_name_same);
                                            return;
                                        }
                                        ((Dialog) args[1]).dismiss();

                                        ToastUtil.showToast(context, "开始存档");
                                        showProgress("");
                                        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The result arrives as a code and the new world
                                                    // file. "0" means success, and in that case the list
                                                    // is changed on the UI thread before the adapter is
                                                    // notified.
                                                    GameUtils.saveMapArchive(context, saveName, selectedWorld, new ArgsCallback() {

                                                        @Override
                                                        public void handle(Object... saveArgs) {
                                                            // Checks are cleared and the progress hidden before
                                                            // the result is read, on whichever thread
                                                            // saveMapArchive calls back.
                                                            adapter.getCheckedItems().clear();
                                                            hideProgress();
                                                            if (saveArgs != null && saveArgs.length == 2) {
                                                                String saveResultCode = saveArgs[0].toString();
                                                                final File worldFile = (File) saveArgs[1];
                                                                String selectFolderPath = selectedWorld.getFolder().getPath();

                                                                if (saveResultCode.equals("0")) {
                                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            worlds.add(0, new WorldItem(worldFile));
                                                                            adapter.notifyDataSetChanged();
                                                                            ToastUtil.showToast(getApplicationContext(), R.string.map_save_success);
                                                                            LogBuffer.getInstance().append("savemap", "save map success");
                                                                        }
                                                                    });
                                                                } else {
                                                                    ToastUtil.showToast(getApplicationContext(), R.string.map_save_faild);
                                                                    // remove the failed copy, never the source world
                                                                    if (worldFile != null && !selectFolderPath.equals(worldFile.getPath())) {
                                                                        FileUtils.deleteRecursively(worldFile);
                                                                    }
                                                                }
                                                            }
                                                            // The log buffer is flushed after every result,
                                                            // including callbacks with unexpected arguments.
                                                            LogBuffer.getInstance().flush();
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    ToastUtil.showToast(getApplicationContext(), R.string.map_save_faild);
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                } else {
                    exportSelected();
                }
            }
        });

        adapter = new WorldListAdapter(this, worlds);
        worldsList = (ListView) getWindow().findViewById(R.id.worlds_list);
        worldsList.setAdapter(adapter);
        // Clicking a checked row unchecks it. Otherwise save mode first drops any other check so
        // only one world stays selected, while export mode keeps adding. The checked map is keyed
        // by list position.
        worldsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (adapter.getCheckedItems().containsKey(position)) {
                    adapter.getCheckedItems().remove(position);
                    selectedWorld = null;
                } else {

                    if (isSaveMode) {
                        adapter.getCheckedItems().clear();
                    }

                    if (worlds != null && worlds.size() > position) {
                        adapter.getCheckedItems().put(position, worlds.get(position));
                        selectedWorld = adapter.getItems().get(position);
                    }
                }
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Clears checks on every resume, e.g. on return from the folder picker, so a new export starts
     * with nothing checked; selectedWorld is left as it was.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.getCheckedItems().clear();
        adapter.notifyDataSetChanged();

    }


    /**
     * With byStartWith, counts every world whose name starts with match. Otherwise it stops at the
     * first exact match, so the result is only 0 or 1. A null or empty list gives 0.
     */
    public int countSameNamed(String match, boolean byStartWith) {
        int sameCount = 0;
        if (worlds == null || worlds.size() <= 0) {
            return sameCount;
        }

        for (WorldItem world : worlds) {
            if (byStartWith) {
                if (world.getShowName().startsWith(match)) {
                    sameCount++;
                }
            } else {
                if (world.getShowName().equals(match)) {
                    return ++sameCount;
                }
            }
        }
        return sameCount;
    }

    TextLoadingDialog progressDialog;

    //显示正在加载进度条
    public void showProgress(String value) {
        // Reuses one lazily created dialog; unlike hideProgress, errors from show are not caught
        // here.
        if (progressDialog == null) {
            progressDialog = new TextLoadingDialog(this);
        }
        progressDialog.show(value);
    }

    public void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires at least one checked world, then hands the adapter's checked map to the picker,
     * which reads it back as a Map<Integer, WorldItem>.
     */
    private void exportSelected() {
        if (adapter.getCheckedItems().size() == 0) {
            ToastUtil.showToast(getApplicationContext(), R.string.map_export_choice);
            return;
        }
        Intent intent = new Intent(this, MapFolderSelectActivity.class);
        intent.putExtra("worldItem", (Serializable) adapter.getCheckedItems());
        startWithExtras(intent);
    }

    /**
     * Copies all of this activity's extras into the new intent, carrying operType across so the
     * picker opens in export mode.
     */
    private void startWithExtras(Intent intent) {
        intent.putExtras(getIntent());
        startActivity(intent);
    }

}
