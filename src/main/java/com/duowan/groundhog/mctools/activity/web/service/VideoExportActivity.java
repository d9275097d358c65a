/*
 * Lets the user browse external storage and copy a recording file into the chosen directory.
 * Browsing starts at the external storage root and lists only non-hidden subdirectories, sorted by
 * name regardless of case, with the parent directory first once below the root. Tapping a
 * directory opens it. The button copies the file on the ExecutorEngine executor, then hides the
 * progress dialog and shows a toast on the UI thread. The layout and texts for importing are
 * reused, and they are switched to export wording when a recordPath extra is given.
 */
package com.duowan.groundhog.mctools.activity.web.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.FileListAdapter;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class VideoExportActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {
    private ListView filesList;
    private TextView descView;

    /**
     * Browsing limit: no parent entry is offered while the current directory equals it.
     */
    private File rootDir = null;
    private File currentDir = null;
    private List<File> fileItems;
    private FileListAdapter adapter = null;
    private Button addButton;
    private String recordPath = null;
    private Context context;
    private TextLoadingDialog progressDialog;
    private File exportDir = null;
    private String exportTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.skin_import_activity);
        setTitleText(getResources().getString(R.string.plugin_import));
        // recordPath is the source file to copy; exportTitle is the file name written in the
        // target directory.
        recordPath = getIntent().getStringExtra("recordPath");
        exportTitle = getIntent().getStringExtra("title");
        currentDir = Environment.getExternalStorageDirectory();
        rootDir = currentDir;
        descView = (TextView) findViewById(R.id.import_desc);
        filesList = (ListView) findViewById(R.id.files_list);
        filesList.setOnItemClickListener(this);
        fileItems = new LinkedList<File>();
        adapter = new FileListAdapter(context, fileItems, true);
        filesList.setAdapter(adapter);

        addButton = (Button) findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exportRecord();
            }
        });
        if (recordPath != null) {
            setTitleText(getResources().getString(R.string.game_export));
            descView.setText(getResources().getString(R.string.choose_output_dir));
            Button addbt = (Button) findViewById(R.id.add_button);
            addbt.setText(getResources().getString(R.string.export));
        }
        refreshFileList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions past the list are ignored.
        if (position >= fileItems.size()) {
            return;
        }

        File f = fileItems.get(position);
        if (f.isDirectory()) {
            currentDir = f; // 切换到其他目录
            refreshFileList();
        } else {
            adapter.getCheckedPaths().put(position, f.getAbsolutePath());
            adapter.notifyDataSetChanged();

        }

    }

    private void refreshFileList() {

        // fileItems is the same list the adapter was built with, so it is cleared and refilled in
        // place.
        fileItems.clear();

        // 过滤条件（只列出非隐藏目录）
        FileFilter filter = new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory() && pathname.getName().startsWith(".") == false) {
                    return true;
                }
                return false;
            }

        };

        // listFiles returns null when the directory cannot be read; the list then stays empty.
        File[] fs = currentDir.listFiles(filter);
        if (fs != null) {
            fileItems.addAll(Arrays.asList(fs));
        }
        // Names are compared in lower case, e.g. "Movies" sorts before "music".
        Collections.sort(fileItems, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByName((File) lhs, (File) rhs);
            }

            public int compareByName(File lhs, File rhs) {
                return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }
        });
        // Added after sorting so the parent link stays at index 0; tapping it opens the parent
        // like any directory.
        if (currentDir != null && currentDir.exists() && !currentDir.equals(rootDir)) {
            fileItems.add(0, currentDir.getParentFile()); // 和上一目录的链接
        }

        adapter.setFiles(fileItems);
        // Checked positions are cleared because they point into the previous list.
        adapter.getCheckedPaths().clear();
        adapter.setCurrentDir(currentDir);
        adapter.notifyDataSetChanged();
    }

    private void exportRecord() {
        // Exports into the directory being viewed; only when that is null does it fall back to the
        // storage path, and it stops if that path is empty.
        exportDir = currentDir;

        if (exportDir == null) {
            String downLoadPath = StorageUtil.getExternalStoragePath(this);
            if (StringUtil.isEmpty(downLoadPath)) {
                return;
            }
            exportDir = new File(downLoadPath);
        }
        showProgress(getResources().getString(R.string.game_screenrecord_exporting));

        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    if (recordPath != null) {
                        // Target path is the directory plus the title, e.g. "/sdcard/Movies" and
                        // "clip.mp4" give "/sdcard/Movies/clip.mp4".
                        String exportFullPath = exportDir.getAbsolutePath() + File.separator + exportTitle;
                        String originFullPath = recordPath;
                        FileUtils.copyFile(new File(originFullPath), new File(exportFullPath));
                        // The copy runs on a worker thread, so the toast and dialog are handled on
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(getApplicationContext(), String.format(context.getResources()
                                        .getString(R.string.resources_export_sucdess), "'" + exportTitle + "'"));
                                hideProgress();
                            }
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            ToastUtil.showToast(getApplicationContext(), String.format(context.getResources()
                                    .getString(R.string.resources_export_fail), "'" + exportTitle + "'"));
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    // 显示带有进度条的过度性提示
    public void showProgress(String message) {
        // One dialog is created and reused; errors while showing it are only printed.
        try {
            if (null == progressDialog) {
                progressDialog = new TextLoadingDialog(this);
            }
            progressDialog.show(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 关闭进度提示
    public void hideProgress() {
        // Errors while dismissing, for example when the dialog's window is already gone, are only
        // printed.
        try {
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
