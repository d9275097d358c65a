/*
 * Lets the user browse folders under external storage and either import Minecraft worlds (world
 * folders or .zip archives) into the games/com.mojang/minecraftWorlds directory, or export worlds
 * passed in the launching intent as .zip files into a chosen folder. refreshFolders fills fileList
 * for currentDir, and onItemClick either descends into a directory or checks a file in the adapter
 * by its list position. The button starts exportWorlds or importWorlds. Both run the file work on
 * the shared executor and post one UI-thread callback per world, which counts finishedCount
 * against the total and shows a toast and hides the progress dialog when the last world is done. A
 * fully successful import also hands the collected .yydat ids to AppUtil.jsOpened through handler,
 * and the activity closes two seconds later.
 */
package com.duowan.groundhog.mctools.activity.map.local;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.ZipUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapFolderSelectActivity extends BaseActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private TextView descView;
    private Button importButton;
    private ListView listView;
    private File currentDir;
    private List<File> fileList;
    private FileSelectAdapter adapter;
    /**
     * Read from the "operType" extra; 0 (the default) means import mode, and in that mode
     * refreshFolders also lists .zip files.
     */
    private int operType = 0;
    /**
     * Export destination; exportWorlds fills it from the last checked path, then the adapter's
     * current folder, then the external storage root.
     */
    private File targetDir = null;

    /**
     * Worlds to export, from the "worldItem" extra; a non-null map marks the screen as export, but
     * the export UI also needs a non-zero operType.
     */
    private Map<Integer, WorldItem> worldItems;
    private TextLoadingDialog progressDialog;

    /**
     * Progress counters; each run resets them and compares them with the number of worlds to
     * decide when to show the final toast.
     */
    private int finishedCount, successCount;

    /**
     * Names of failed worlds, each followed by a comma, e.g. "A,B,".
     */
    private String failedNames;
    /**
     * Name of the world the import worker is on; the UI callbacks read this field when they run,
     * so they show whatever name it holds at that moment.
     */
    private String folderName;
    /**
     * importing blocks a second import while one is running; it is set inside the worker loop and
     * cleared by the UI callbacks.
     */
    private boolean importing = false, isExport;

    private String exportSuccessMsg, exportFailMsg, importSuccessMsg, importFailMsg;
    /**
     * Comma-terminated ids from imported .yydat files; it is never cleared, so ids from earlier
     * imports on this screen are kept.
     */
    private StringBuffer importedIds = new StringBuffer();

    /**
     * A message with what == 1 carries the comma-separated imported ids; they are stored in
     * AppUtil.jsOpened and the activity then finishes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            if (msg.what == 1) {
                AppUtil.jsOpened = (String) msg.obj;
                finish();
            }
        }
    };

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        folderName = "";
        setContentView(R.layout.world_map_folder);
        setTitleText(getResources().getString(R.string.map_import));

        exportSuccessMsg = context.getResources().getString(R.string.map_export_success);
        exportFailMsg = context.getResources().getString(R.string.map_export_faild);

        importSuccessMsg = context.getResources().getString(R.string.map_import_success);
        importFailMsg = context.getResources().getString(R.string.map_import_faild);

        // With no extra the value is 0, which selects import mode.
        operType = getIntent().getIntExtra("operType", 0);
        worldItems = (Map<Integer, WorldItem>) getIntent().getSerializableExtra("worldItem");

        // isExport depends only on the worldItem extra and is passed to the adapter.
        if (worldItems != null) {
            isExport = true;
        } else {
            isExport = false;
        }

        descView = (TextView) findViewById(R.id.import_map_descn);
        // Browsing always starts at the external storage root.
        currentDir = Environment.getExternalStorageDirectory();
        listView = (ListView) findViewById(R.id.folders_list);
        listView.setOnItemClickListener(this);

        fileList = new LinkedList<File>();
        // refreshFolders refills fileList in place and then calls notifyDataSetChanged on this
        // adapter.
        adapter = new FileSelectAdapter(context, fileList, isExport);

        listView.setAdapter(adapter);

        importButton = (Button) findViewById(R.id.imp_map_button);
        importButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same test as the title switch below, so the button's label and its action stay
                // in step.
                if (operType != 0 && worldItems != null) {
                    exportWorlds();
                } else {
                    importWorlds();
                }
            }
        });

        if (operType != 0 && worldItems != null) {
            setTitleText(getResources().getString(R.string.map_export));
            descView.setText(context.getResources().getString(R.string.map_export_local));
            importButton.setText(getResources().getString(R.string.export));
        }

        // Lists the starting folder; this also clears any checked entries.
        refreshFolders();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Picks a destination, shows progress, then zips every world in worldItems on the executor
     * into "<destination>/<show name>.zip". If no destination can be found it returns without any
     * feedback.
     */
    private void exportWorlds() {
        if (adapter.getCheckedPaths().size() > 0) {
            Set<Integer> set = adapter.getCheckedPaths().keySet();
            Iterator<Integer> iter = set.iterator();
            // Only the path of the last key the iterator yields survives, so a single checked
            // entry is the expected case.
            while (iter.hasNext()) {
                Integer key = iter.next();
                targetDir = new File(adapter.getCheckedPaths().get(key));
            }
        }

        if (targetDir == null) {
            targetDir = adapter.getCurrentFolder();
        }

        if (targetDir == null) {
            String rootPath = StorageUtil.getExternalStoragePath(this);
            if (StringUtil.isEmpty(rootPath)) {
                return;
            }
            targetDir = new File(rootPath);
        }

        // Reset here on the UI thread before the worker starts; the worker resets successCount and
        // failedNames itself.
        finishedCount = 0;

        showProgress(context.getResources().getString(R.string.map_export_waiting));

        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                final Set<Integer> set = worldItems.keySet();
                final int total = set.size();
                successCount = 0;
                failedNames = "";
                Iterator<Integer> iter = set.iterator();
                while (iter.hasNext()) {

                    final WorldItem item = worldItems.get(iter.next());

                    try {
                        String targetFilePath = targetDir.getPath() + File.separator + item.getShowName();
                        String worldPath = item.getFolder().getPath();
                        // If the world's folder path does not contain its show name, the folder is
                        // renamed within the same parent so the archive's top folder carries that
                        // name. For example ".../minecraftWorlds/AbC123=" with show name "My
                        // World" becomes ".../minecraftWorlds/My World". If the rename fails, the
                        // original folder is zipped. The check looks at the whole path, not only
                        // the last segment.
                        if (!item.getFolder().getPath().contains(item.getShowName())) {
                            worldPath = item.getFolder().getPath().substring(0, item.getFolder().getPath().lastIndexOf("/") + 1)
                                    + item.getShowName();
                            File folder = new File(item.getFolder().getPath());
                            if (!folder.renameTo(new File(worldPath))) {
                                worldPath = item.getFolder().getPath();
                            }
                        }
                        // e.g. target folder "/sdcard/Download" and show name "My World" give
                        // "/sdcard/Download/My World.zip".
                        final String zipPath = targetFilePath + ".zip";
                        ZipUtils.zipFolder(new File(worldPath), new File(zipPath), "");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishedCount++;
                                successCount++;
                                // The toast appears only when the last world finishes; with
                                // several worlds it names this last world and gives the success
                                // count.
                                if (finishedCount == total) {
                                    hideProgress();
                                    if (total > 1) {
                                        ToastUtil.showToast(getApplicationContext(),
                                                String.format(exportSuccessMsg,
                                                        "'" + item.getShowName() + "'",
                                                        successCount));
                                    } else {
                                        ToastUtil.showToast(getApplicationContext(),
                                                String.format(context.getResources().getString(R.string.resources_export_sucdess),
                                                        "'" + item.getShowName() + "'"));
                                    }
                                }

                                // Asks the media scanner to index each new zip so it shows up to
                                // other apps.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                        + zipPath)));
                            }
                        });
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishedCount++;
                                // On failure the name is appended with a trailing comma; the
                                // multi-world message shows the whole comma list.
                                failedNames += item.getShowName() + ",";
                                if (finishedCount == total) {
                                    if (total > 1) {
                                        ToastUtil.showToast(getApplicationContext(),
                                                String.format(exportFailMsg,
                                                        "'" + failedNames + "'"));
                                    } else {
                                        ToastUtil.showToast(getApplicationContext(),
                                                String.format(context.getResources().getString(R.string.resources_export_fail),
                                                        "'" + item.getShowName() + "'"));
                                    }
                                    hideProgress();
                                }
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Imports every checked entry on the executor. A folder must contain level.dat; a .zip is
     * first unpacked beside itself. Each world is copied under minecraftWorlds with a free name,
     * .yydat ids are collected, and a UI callback reports the result. Any exception before the
     * executor starts clears importing and shows the failure toast.
     */
    private void importWorlds() {
        try {

            if (importing) {
                ToastUtil.showToast(context, context.getResources().getString(R.string.map_import_waiting));
                return;
            }

            // At least one entry must be checked, otherwise the user is told to choose something.
            if (adapter.getCheckedPaths().size() > 0) {
                showProgress(context.getResources().getString(R.string.map_import_waiting));

                ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {

                        successCount = 0;
                        failedNames = "";

                        Set<Integer> set = adapter.getCheckedPaths().keySet();
                        Iterator<Integer> iter = set.iterator();
                        finishedCount = 0;
                        final int total = set.size();
                        try {
                            while (iter.hasNext()) {
                                // Set on every pass, so it stays true while the worker loops and
                                // the UI callbacks clear it.
                                importing = true;

                                Integer key = iter.next();
                                File srcFolder = new File(adapter.getCheckedPaths().get(key));
                                folderName = srcFolder.getName();
                                String srcPath = srcFolder.getPath();
                                try {
                                    boolean hasZip = false;
                                    File unzipFolder = null;
                                    if (folderName.endsWith(".zip")) {
                                        hasZip = true;

                                        // unpack into a new folder beside the zip, never into one the user already has
                                        String unzipPath = srcPath.substring(0, srcPath.lastIndexOf(".zip"));
                                        // e.g. "/sdcard/w.zip" unpacks to "/sdcard/w"; if that
                                        // exists, "/sdcard/w-", then "/sdcard/w--", and so on.
                                        while (new File(unzipPath).exists()) {
                                            unzipPath += "-";
                                        }
                                        unzipFolder = new File(unzipPath);
                                        // The returned entry name gives the world folder.
                                        // "/MyWorld/level.dat" loses its leading slash, folderName
                                        // becomes "MyWorld" and srcPath becomes
                                        // "<unzipPath>/MyWorld". A name with no "/" makes indexOf
                                        // return -1, so substring throws and this world is counted
                                        // as failed by the catch below.
                                        String zipName = ZipUtils.extractZip(srcPath, unzipPath, "GBK");
                                        if (zipName.startsWith("/") && zipName.length() > 2) {
                                            zipName = zipName.substring(zipName.indexOf("/") + 1, zipName.length());
                                        }

                                        folderName = zipName.substring(0, zipName.indexOf("/"));
                                        srcPath = unzipPath + "/" + folderName;
                                        srcFolder = new File(srcPath);
                                    }

                                    // Only a folder with level.dat at its top counts as a world;
                                    // anything else is counted as failed and the loop moves on.
                                    if (!new File(srcFolder, "level.dat").exists()) {
                                        // Unlike the other paths, this count is raised on the
                                        // worker thread before the callback is posted.
                                        finishedCount++;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                failedNames += folderName + ",";
                                                if (finishedCount == total) {
                                                    if (total > 1) {
                                                        ToastUtil.showToast(getApplicationContext(),
                                                                String.format(importFailMsg,
                                                                        "'" + failedNames + "'"));
                                                    } else {
                                                        ToastUtil.showToast(getApplicationContext(),
                                                                context.getResources().getString(R.string.map_import_no_data));
                                                    }
                                                    hideProgress();
                                                }
                                                importing = false;
                                            }
                                        });
                                        continue;
                                    }

                                    // e.g. folderName "MyWorld" gives "<external
                                    // storage>/games/com.mojang/minecraftWorlds/MyWorld".
                                    final String targetPath = new File(Environment.getExternalStorageDirectory(),
                                            "games/com.mojang/minecraftWorlds").getPath()
                                            + File.separator
                                            + folderName;
                                    String tempPath = targetPath;

                                    // append dashes until the world folder name is free
                                    if (new File(tempPath).exists()) {
                                        do {
                                            tempPath += "-";
                                        } while (new File(tempPath).exists());
                                    }

                                    // The world is always copied into the new name, so an existing
                                    // world with the same name is never overwritten.
                                    GameInstallUtil.copyFolder(srcPath, tempPath);

                                    // Only the temporary unpack folder is removed; the user's .zip
                                    // stays in place.
                                    if (hasZip) {
                                        FileUtils.deleteRecursively(unzipFolder);
                                    }

                                    // collect the ids of the ".yydat" files shipped with the world
                                    File targetFile = new File(tempPath);
                                    // Only .yydat files at the top of the copied world are looked
                                    // at. "123.yydat" gives id 123; names that are not numbers are
                                    // skipped by the catch, and ids of 0 or less are ignored.
                                    if (targetFile.exists()) {
                                        for (File subFile : targetFile.listFiles()) {
                                            if (subFile.getName().endsWith(".yydat")) {
                                                try {
                                                    int id = Integer.valueOf(subFile.getName().split("\\.")[0]);
                                                    if (id > 0) {
                                                        importedIds.append(id).append(",");
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finishedCount++;
                                            importing = false;
                                            successCount++;

                                            // The close-and-return path runs only when the last
                                            // callback to arrive is a success.
                                            if (finishedCount == total) {

                                                // Drops the trailing comma, e.g. "12,34," becomes
                                                // "12,34"; an empty string stays empty.
                                                String ids = importedIds.toString();
                                                if (ids.length() > 0) {
                                                    ids = ids.substring(0, ids.length() - 1);
                                                }

                                                // The multi-world message names only the last folder
                                                // handled, with the success count.
                                                if (total > 1) {
                                                    ToastUtil.showToast(getApplicationContext(),
                                                            String.format(importSuccessMsg,
                                                                    "'" + folderName + "'",
                                                                    successCount));
                                                } else {
                                                    ToastUtil.showToast(getApplicationContext(),
                                                            String.format(context.getResources().getString(R.string.resources_import_sucdess),
                                                                    "'" + folderName + "'"));
                                                }
                                                hideProgress();

                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.obj = ids;
                                                // The activity closes 2000 ms later through handler,
                                                // which stores ids first.
                                                handler.sendMessageDelayed(msg, 2000);
                                            }

                                        }
                                    });

                                } catch (Exception e) {

                                    // Per-world failure: counts it, records the name, and ends the
                                    // batch if it was the last world.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            finishedCount++;
                                            failedNames += folderName + ",";
                                            if (finishedCount == total) {
                                                if (total > 1) {
                                                    ToastUtil.showToast(getApplicationContext(),
                                                            String.format(importFailMsg,
                                                                    "'" + failedNames + "'"));
                                                } else {
                                                    ToastUtil.showToast(getApplicationContext(),
                                                            String.format(context.getResources().getString(R.string.resources_import_fail),
                                                                    "'" + failedNames + "'"));
                                                }
                                                hideProgress();
                                            }
                                            importing = false;
                                        }
                                    });
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {

                            // Reached only if the loop itself throws; the remaining worlds are not
                            // handled and finishedCount rises just once.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finishedCount++;

                                    if (finishedCount == total) {
                                        hideProgress();
                                        ToastUtil.showToast(getApplicationContext(),
                                                String.format(importFailMsg, ""));
                                    }

                                    importing = false;
                                }
                            });
                            e.printStackTrace();

                        }
                    }
                });

            } else {
                ToastUtil.showToast(getApplicationContext(), R.string.map_import_no_choice);
                importing = false;
            }
        } catch (Exception e) {
            importing = false;
            ToastUtil.showToast(getApplicationContext(), String.format(importFailMsg, ""));
            e.printStackTrace();
        }
    }

    /**
     * Lists non-hidden subfolders of currentDir, plus .zip files in import mode, sorted by name
     * ignoring case. The parent folder is inserted at position 0 when currentDir exists; it is
     * null at the filesystem root. Checked entries are keyed by position, so they are cleared on
     * every refresh.
     */
    private void refreshFolders() {
        fileList.clear();
        if (currentDir.listFiles() != null) {
            for (File file : currentDir.listFiles()) {
                if (file.isDirectory() && !file.getName().startsWith(".")) {
                    fileList.add(file);
                } else if (operType == 0) {
                    if (file.getName().endsWith(".zip")) {
                        fileList.add(file);
                    }
                }
            }
        }

        // Case-insensitive order, e.g. "alpha", "Beta", "gamma".
        Collections.sort(fileList, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFiles((File) o1, (File) o2);
            }

            public int compareFiles(File file1, File file2) {
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
        });

        File parent = currentDir.getParentFile();

        if (currentDir != null && currentDir.exists()) {
            fileList.add(0, parent);
        }

        adapter.setCurrentFolder(currentDir);
        // Selections do not survive navigation, because the positions they were keyed by change.
        adapter.getCheckedPaths().clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // Position 0 is the parent entry; a null parent at the root only shows a toast.
        currentDir = fileList.get(position);
        if (currentDir == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.contribute_choose_file_toast);
            return;
        }

        if (currentDir.isDirectory()) {
            refreshFolders();
        } else {
            // Tapping a file checks it by position; tapping it again only writes the same entry
            // again and does not uncheck it.
            adapter.getCheckedPaths().put(position, currentDir.getAbsolutePath());
            adapter.notifyDataSetChanged();
        }
    }

    //显示正在加载进度条
    public void showProgress(String value) {
        // Creates the dialog once and reuses it; any exception from showing it is printed and
        // ignored.
        try {
            if (progressDialog == null) {
                progressDialog = new TextLoadingDialog(this);
            }
            progressDialog.show(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the dialog was never created; exceptions from dismissing are printed and
     * ignored.
     */
    public void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
