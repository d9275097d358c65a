/*
 * Lets the user browse external storage and either import selected .zip files as addons or export
 * a given list of addons as .zip copies into the browsed folder. The mode is fixed in onCreate:
 * without an "addonList" extra the screen imports, and with one it exports. refreshFileList
 * rebuilds the shared file list and clears the adapter's position-keyed selection each time the
 * folder changes. onItemClick either enters a folder or marks a file. The add button calls
 * importAddons or exportAddons, which copy or install files on an executor thread and report
 * through toasts, using processedCount, successCount and failedNames as shared tallies.
 */
package com.duowan.groundhog.mctools.activity.addon;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.FileListAdapter;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.model.persistence.AddonItem;
import com.selbezo.persistence.PersistenceHelper;
import com.selbezo.pesdk.mcfloat.util.EncryptUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Addon 文件列表
 */
public class AddonExportAndImportActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {
    /**
     * Browsing starts at the external storage root. No parent entry is offered there, so taps
     * cannot climb above it.
     */
    private File rootDir = null;
    private File currentDir = null;
    private Context context;
    private FileListAdapter fileAdapter = null;
    private ListView filesList;
    private List<File> fileList;
    /**
     * Null means import mode. Non-null is the list to export, read from the intent once in
     * onCreate.
     */
    private List<AddonItem> addonItems = null;
    private File exportDir = null;
    private Button addButton;
    private PersistenceHelper dbHelper;
    private AddonChecker addonStore;
    /**
     * These tallies are shared by both jobs. Import updates them on the worker thread, while
     * export updates them only inside runOnUiThread callbacks. Each job resets them before its
     * loop.
     */
    int processedCount;
    private TextView descText;
    private TextLoadingDialog loadingDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that export workers, which check context for null, stop posting callbacks to
        // a destroyed activity.
        context = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.skin_import_activity);
        setTitleText(getResources().getString(R.string.addon_import));
        // The presence of this extra decides the mode for the activity's lifetime. The same null
        // check later sets the export title, hint and button text, and picks the button action.
        addonItems = (List<AddonItem>) getIntent().getSerializableExtra("addonList");
        this.currentDir = Environment.getExternalStorageDirectory();
        this.rootDir = this.currentDir;
        descText = (TextView) findViewById(R.id.import_desc);
        descText.setText(getResources().getString(R.string.addon_import_tip));
        filesList = (ListView) findViewById(R.id.files_list);
        filesList.setOnItemClickListener(this);
        fileList = new LinkedList<File>();
        fileAdapter = new FileListAdapter(context, fileList, true);
        filesList.setAdapter(fileAdapter);

        addButton = (Button) findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (addonItems == null) {
                    importAddons();
                } else {
                    exportAddons();
                }
            }
        });

        if (addonItems != null) {
            setTitleText(getResources().getString(R.string.addon_export));
            descText.setText(getResources().getString(R.string.choose_output_dir));
            Button button = (Button) findViewById(R.id.add_button);
            button.setText(getResources().getString(R.string.export));
        }
        dbHelper = new PersistenceHelper(context);
        addonStore = AddonFragmentFactory.create(context);

        refreshFileList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the end of the list are ignored.
        if (position >= fileList.size()) {
            return;
        }
        File file = fileList.get(position);
        // A folder tap, including the parent entry at index 0, navigates and reloads, which also
        // drops the selection. A file tap is stored by list position, so tapping the same file
        // twice still leaves one entry.
        if (file.isDirectory()) {
            currentDir = file;
            refreshFileList();
        } else {
            fileAdapter.getCheckedPaths().put(position, file.getAbsolutePath());
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Comma-joined names. During import it holds files skipped as missing, folders or non-.zip;
     * during export it holds addons whose copy failed.
     */
    private String failedNames;
    private int successCount;

    public void importAddons() {
        // With nothing marked, only a toast is shown and no loading dialog opens.
        if (fileAdapter.getCheckedPaths().size() == 0) {
            ToastUtil.showToast(context.getApplicationContext(), R.string.no_data);
            return;
        }
        showLoading(getResources().getString(R.string.import_running));

        List<File> files = fileAdapter.getFiles();
        int checkedSize = fileAdapter.getCheckedPaths().size();
        // If the check count exceeds the listed file count, the selection is treated as
        // stale: the list is reloaded and the loading dialog stays up.
        if (checkedSize < 0 || checkedSize > files.size()) {
            refreshFileList();
            return;
        }

        final List<AddonItem> addonItems = new ArrayList<AddonItem>();

        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Each checked position maps to a stored path. The number of keys is the total
                // that processedCount must reach before any end-of-run summary toast fires.
                Set<Integer> paths = fileAdapter.getCheckedPaths().keySet();
                final StringBuffer notImportList = new StringBuffer();
                int addonItemSize = paths.size();
                failedNames = "";
                processedCount = 0;
                successCount = 0;
                for (int pos : paths) {
                    final String path = fileAdapter.getCheckedPaths().get(pos);
                    File file = new File(path);
                    try {
                        if (!file.exists() || file.isDirectory()) {
                            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.skin_import_tips_not_exist));
                            failedNames += file.getName() + ",";
                            processedCount++;
                            // The summary failure toast fires only when this skipped file is the
                            // last one processed and more than one file was selected. For example,
                            // with 3 selected and the third missing, it names every skipped file.
                            if (processedCount == addonItemSize && addonItemSize > 1) {
                                ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_faild), failedNames));
                            }
                            continue;
                        }

                        if (!file.getName().endsWith(".zip")) {
                            failedNames += file.getName() + ",";
                            processedCount++;
                            Toast.makeText(context, getResources().getString(R.string.scripts_import_tips_not_js), Toast.LENGTH_SHORT).show();
                            if (processedCount == addonItemSize && addonItemSize > 1) {
                                ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_faild), failedNames));
                            }
                            continue;
                        }

                        // replace strips every ".zip" occurrence, not just the suffix; "pack.zip"
                        // gives the title "pack".
                        String title = file.getName().replace(".zip", "");
                        AddonItem item = new AddonItem();
                        // The id is the path's int hash widened to long, so importing the same
                        // path again produces the same id.
                        item.setId((long) file.getAbsolutePath().hashCode());
                        item.setAddress(file.getAbsolutePath());
                        item.setZipPath(file.getAbsolutePath());
                        item.setCreateTime(System.currentTimeMillis());
                        item.setName(title);
                        item.setDatabaseTime(System.currentTimeMillis());
                        item.setComeFrom(1);
                        processedCount++;
                        // Install failures go to notImportList, which is kept apart from
                        // failedNames; failedNames holds only skipped files.
                        if (addonStore.installFromZip(item)) { //入库
                            addonItems.add(item);
                            successCount++;
                        } else {
                            notImportList.append(file.getName() + ",");
                        }
                        // A success toast needs the last processed file to be an install attempt
                        // and at least one success so far. For example, if all 3 selected files
                        // install, the toast shows the count 3 with the third file's title.
                        if (processedCount == addonItemSize && successCount > 0) {
                            if (addonItemSize > 1) {
                                ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_import_success), "'" + title + "'", successCount));
                            } else {
                                ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.resources_import_sucdess), "'" + title + "'"));
                            }
                        }
                    } catch (Exception e) {
                        // If the exception comes before processedCount is incremented, the tally
                        // stays below the total, so no summary toast fires in that run.
                        ToastUtil.showToast(getApplicationContext(), "'" + file.getName() + "'" + getResources().getString(R.string.import_fail));
                    }
                }

                // Any file that did not install, whether skipped or failed, triggers this toast.
                // Its text lists only the install failures collected in notImportList.
                if (paths.size() > successCount) {
                    ToastUtil.showToast(getApplicationContext(), "'" + notImportList.toString() + "'" + getResources().getString(R.string.import_addon_fail));
                }
                hideLoading2();
                // The activity closes after the loop, whatever the outcome.
                finish();
            }
        });


    }

    /**
     * 刷新文件列表显示
     */
    private void refreshFileList() {
        fileList.clear();
        // Non-hidden folders are kept in both modes. A .zip file passes only in import mode, and
        // only when EncryptUtil.isEcrypteFile(file, 77) returns less than 2, so export mode lists
        // folders alone.
        File[] files = currentDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return (file.isDirectory() && !file.getName().startsWith("."))
                        || ((addonItems == null)
                        && (file.getName().endsWith(".zip") && EncryptUtil.isEcrypteFile(file, 77) < 2));
            }
        });

        if (files != null) {
            fileList.addAll(Arrays.asList(files));
        }
        if (fileList.size() > 0) {
            // Folders and files are sorted together by lower-cased name; for example, "b.zip"
            // comes before a folder named "C".
            Collections.sort(fileList, new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {
                    return compareFiles((File) object1, (File) object2);
                }

                public int compareFiles(File paramFile1, File paramFile2) {
                    return paramFile1.getName().toLowerCase().compareTo(paramFile2.getName().toLowerCase());
                }
            });
        }
        // The parent is inserted after sorting so it stays first. At rootDir no parent row is
        // added, which keeps browsing inside the starting folder.
        if (null != currentDir && currentDir.exists() && !currentDir.equals(rootDir)) {
            fileList.add(0, currentDir.getParentFile());
        }
        fileAdapter.setFiles(fileList);
        // Checked entries are keyed by list position, so they must be cleared whenever the list
        // contents change.
        fileAdapter.getCheckedPaths().clear();
        fileAdapter.setCurrentDir(currentDir);
        fileAdapter.notifyDataSetChanged();
    }

    private void exportAddons() {
        // The target is the folder being browsed. The storage-path fallback applies only when
        // currentDir is null, and an empty fallback path returns before any dialog is shown.
        exportDir = currentDir;
        if (exportDir == null) {
            String externalStoragePath = StorageUtil.getExternalStoragePath(context);
            if (StringUtil.isEmpty(externalStoragePath)) {
                return;
            }
            exportDir = new File(externalStoragePath);
        }

        showLoading(getResources().getString(R.string.plugin_exporting));
        // Reset on the UI thread before the worker starts, so no posted callback can see the
        // previous run's values.
        processedCount = 0;
        successCount = 0;
        failedNames = "";
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                final int total = addonItems.size();
                for (final AddonItem addonItem : addonItems) {
                    try {
                        // The target name comes from the addon name, so two addons with the same
                        // name write to the same path.
                        String zipName = exportDir.getAbsolutePath() + File.separator + addonItem.getName() + ".zip";
                        String zipPath = addonItem.getZipPath();
                        FileUtils.copyFile(new File(zipPath), new File(zipName));
                        if (context != null) {
                            // Counting happens inside runOnUiThread, so success and failure
                            // callbacks update the tallies on one thread, in the order they were
                            // posted.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    processedCount++;
                                    successCount++;
                                    // Whichever callback reaches the total closes the dialog. For
                                    // example, with 3 addons where the second fails, the third
                                    // success sees processedCount 3 and shows the success toast
                                    // with count 2 and the third addon's name.
                                    if (processedCount == total) {
                                        if (total > 1) {

                                            ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_export_success), "'" + addonItem.getName() + "'", successCount));
                                        } else {
                                            ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.resources_export_sucdess), "'" + addonItem.getName() + "'"));
                                        }
                                        hideLoading2();
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        if (context != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    processedCount++;
                                    failedNames += addonItem.getName() + ",";
                                    // If the last callback is a failure, the failure toast shows
                                    // instead, listing every name that failed so far.
                                    if (processedCount == total) {
                                        hideLoading2();
                                        if (total > 1) {
                                            ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.map_export_faild), "'" + failedNames + "'"));
                                        } else {
                                            ToastUtil.showToast(getApplicationContext(), String.format(context.getResources().getString(R.string.resources_export_fail), "'" + failedNames + "'"));
                                        }
                                    }
                                }
                            });
                        }
                        ex.printStackTrace();
                    }

                }

            }
        });

    }

    public void showLoading(String msg) {
        try {
            // One dialog is created and reused by both jobs. Errors from showing it are printed
            // and swallowed.
            if (loadingDialog == null) {
                loadingDialog = new TextLoadingDialog(this);
            }
            loadingDialog.show(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideLoading2() {
        try {
            // Does nothing if showLoading has never created the dialog.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
