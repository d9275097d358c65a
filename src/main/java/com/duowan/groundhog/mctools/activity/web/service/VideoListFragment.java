/*
 * Shows the screen recordings found in the recorder's output folder, newest first, and lets the
 * user play, rename, delete or export each one. reloadRecords scans the folder on a shared
 * executor, reads a thumbnail, duration, size and dimensions for each non-empty file, and queues
 * the results in pendingRecords. refreshList moves that queue into records on the UI thread, where
 * RecordAdapter reads it to build rows, and toggles the empty-state tip. Row buttons open
 * showRecordMenu or play the file, and a delete goes through showDeleteDialog, which takes its
 * target from pendingDelete.
 */
package com.duowan.groundhog.mctools.activity.web.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoPlayingActivity;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.screenrecorder.RecorderApi;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.pesdk.archive.entity.RecordEntity;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoListFragment extends BaseLoadingFragment implements AdapterView.OnItemClickListener {
    // For comparing two file
    class FileDateComparator implements Comparator {

        @Override
        public int compare(Object file1, Object file2) {
            // Both elements are cast to File, so this comparator only works on arrays of files.
            return compareByModified((File) file1, (File) file2);
        }

        /**
         * Puts newer files first by returning -1 when file1 was modified later; checking the sign
         * of the long difference avoids narrowing it to an int, which could flip the sign for
         * timestamps far apart.
         */
        public int compareByModified(File file1, File file2) {
            long diff = file1.lastModified() - file2.lastModified();
            if (diff > 0) {
                return -1;
            } else if (diff == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public boolean equals(Object wtfIsThisFor) {
            return true;
        }
    }

    /**
     * Rows come straight from records, so the adapter shows whatever refreshList and the menu
     * actions have put there, and it needs notifyDataSetChanged after each change.
     */
    class RecordAdapter extends BaseAdapter {
        class RecordViewHolder {
            ImageView icon;
            TextView title;

            TextView size;
            TextView status;
            ProgressBar progress;
            TextView desc;
            ImageView deleteButton;

            View spreadAction;

            ImageView definitionType;

            RelativeLayout menuButton;

            ImageView playButton;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        public RecordEntity getRecord(int position) {
            return records.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RecordViewHolder vh;
            // Views are looked up and the fixed visibilities are set only when a row is first
            // inflated; recycled rows reuse the holder stored in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.activity_video_manager_list_item, null);
                vh = new RecordViewHolder();
                vh.icon = (ImageView) convertView.findViewById(R.id.icon);
                vh.title = (TextView) convertView.findViewById(R.id.title);
                vh.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                vh.size = (TextView) convertView.findViewById(R.id.size);
                vh.desc = (TextView) convertView.findViewById(R.id.desc);
                vh.status = (TextView) convertView.findViewById(R.id.status);
                vh.deleteButton = (ImageView) convertView.findViewById(R.id.del_bt);
                vh.spreadAction = convertView.findViewById(R.id.sprend_action);
                vh.definitionType = (ImageView) convertView.findViewById(R.id.definition_type);
                vh.menuButton = (RelativeLayout) convertView.findViewById(R.id.iv_menue_btn);
                vh.playButton = (ImageView) convertView.findViewById(R.id.iv_play);
                vh.status.setVisibility(View.GONE);
                vh.deleteButton.setVisibility(View.GONE);
                vh.definitionType.setVisibility(View.GONE);
                vh.progress.setVisibility(View.GONE);
                vh.menuButton.setVisibility(View.VISIBLE);
                vh.playButton.setVisibility(View.VISIBLE);
                convertView.setTag(vh);
            } else {
                vh = (RecordViewHolder) convertView.getTag();
            }
            final RecordEntity record = getRecord(position);
            if (record == null) {
                return convertView;
            }
            vh.icon.setImageBitmap(record.bitmap);
            vh.title.setText(record.title);
            vh.size.setText(record.size);
            vh.desc.setText(record.videoDuration);

            // Click listeners are rebound on every call because a recycled row may now show a
            // different record and position.
            vh.playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    playRecord(record);
                }
            });

            vh.menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showRecordMenu(record, position);

                }
            });

            return convertView;
        }
    }

    private RecordAdapter adapter;
    private Activity activity;
    /**
     * Read by the adapter on the UI thread while the menu and the delete dialog change it; a
     * copy-on-write list lets an iteration finish even if the list changes during it.
     */
    private List<RecordEntity> records = new CopyOnWriteArrayList<RecordEntity>();
    private ListView listView;
    /**
     * Filled by the scan thread and drained by refreshList, with every access synchronized on the
     * list itself.
     */
    private List<RecordEntity> pendingRecords = new ArrayList<RecordEntity>();
    private TextView emptyView;
    private RelativeLayout tipLayout;

    private String recordDir;

    private Dialog deleteDialog;
    /**
     * Record chosen for deletion in the menu; the OK button reads it, and it is cleared whenever
     * the delete dialog closes.
     */
    private RecordEntity pendingDelete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_video_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = this.getActivity();
        recordDir = RecorderApi.OUTPUT_DIR;
        listView = (ListView) getView().findViewById(R.id.video_list);
        emptyView = (TextView) getView().findViewById(R.id.tv_video_none);
        tipLayout = (RelativeLayout) getView().findViewById(R.id.rl_tip);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the page becomes visible with no rows, so switching back later does not
        // rescan unless the list is still empty.
        if (isVisibleToUser) {
            if (records.size() == 0) {
                reloadRecords();
            }
        }
    }

    public void reloadRecords() {
        showLoading();
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                File recordDirFile = new File(recordDir);
                if (recordDirFile.exists() && recordDirFile.isDirectory()) {
                    // Only plain files pass; directories inside the output folder are left out.
                    File[] recordFiles = recordDirFile.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            if (!file.isDirectory() && (file.getName().endsWith("") || file.getName().endsWith(""))) {
                                return true;
                            }
                            return false;
                        }
                    });
                    // Newest recordings come first, and rows are added in this order.
                    Arrays.sort(recordFiles, new FileDateComparator());

                    int len = recordFiles.length;
                    long totalSize = 0;
                    for (int i = 0; i < len; i++) {
                        try {
                            File file = recordFiles[i];
                            long fileSize = file.length();
                            // Every listed file counts toward the reported count and total size,
                            // including empty files that get no row.
                            totalSize += fileSize;
                            if (fileSize != 0) {
                                MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
                                mediaRetriever.setDataSource(file.getAbsolutePath());
                                Bitmap bitmap;
                                try {
                                    // Asks for the frame 3,000,000 microseconds (three seconds)
                                    // into the video, and falls back to the retriever's default
                                    // frame if that throws.
                                    bitmap = mediaRetriever.getFrameAtTime(3000000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    bitmap = mediaRetriever.getFrameAtTime();
                                }
                                String videoDuration = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                String videoSize = FileSizeFormatUtil.formatFileSizeString(activity, String.valueOf(fileSize));
                                // Joins the width and height metadata; a missing value becomes the
                                // text null in the concatenation, and then the whole string is
                                // cleared.
                                String videoWidth = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + ""
                                        + mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                if (videoWidth.indexOf("null") > -1) {
                                    videoWidth = "";
                                }
                                RecordEntity record = new RecordEntity(file.getName(), file.getAbsolutePath(), bitmap, videoDuration, videoSize, videoWidth);
                                if (!StringUtil.isEmpty(videoDuration)) {
                                    // Duration metadata is in milliseconds; 125000 gives 125
                                    // seconds, which is passed on as 2 minutes and 5 seconds.
                                    Integer d = Integer.valueOf(videoDuration);
                                    record.videoDuration = String.format("", d / 1000 / 60, d / 1000 % 60);
                                }
                                synchronized (pendingRecords) {
                                    pendingRecords.add(record);
                                }

                                // Publishes after files 0, 10, 20 and so on, so the first
                                // recording appears before the whole folder is read; the index
                                // also counts skipped empty files.
                                if (i % 10 == 0) {
                                    refreshList();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A file whose metadata cannot be read is dropped, and the scan goes
                            // on with the next one.
                            continue;
                        }
                    }
                    StatisticsUtil.onEvent((Context) activity, "mine_record_count/" + len, null);
                    StatisticsUtil.onEvent((Context) activity, "mine_record_size/" + Formatter.formatFileSize(activity, totalSize), null);
                }

                // Runs even when the folder is missing, so the loading state always ends and the
                // empty tip can appear.
                refreshList();
            }
        });
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread, where hideLoading
     * runs on every call, including the intermediate ones during a scan.
     */
    public void refreshList() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // Holding the lock while merging stops the scan thread from adding a record
                // between addAll and clear, where it would be lost.
                synchronized (pendingRecords) {
                    records.addAll(pendingRecords);
                    pendingRecords.clear();
                }
                if (records.size() == 0) {
                    emptyView.setText(R.string.video_record_none);
                    tipLayout.setVisibility(View.VISIBLE);
                } else {
                    tipLayout.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    VideoMenuDialog popupMenu = null;

    /**
     * The menu dialog is created once and reused; its listener is replaced on each call so the
     * callbacks act on the record and position just tapped.
     */
    public void showRecordMenu(final RecordEntity record, final int position) {
        if (popupMenu == null)
            popupMenu = new VideoMenuDialog(activity);
        popupMenu.setOnMenuItemClickListener(new VideoMenuDialog.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int menuId) {
                if (menuId == R.id.btn_delt) {
                    pendingDelete = record;

                    showDeleteDialog();
                } else if (menuId == R.id.btn_rename) {
                    DialogHelper.showRenameMapDialog(activity, record.title, activity.getResources().getString(R.string.myresource_map_rename),
                            new ArgsCallback() {
                                @Override
                                public void handle(Object... args) {
                                    // The rename dialog is expected to pass the new name and then
                                    // itself; any other shape is ignored and the dialog stays
                                    // open.
                                    if (args == null || args.length != 2)
                                        return;
                                    try {
                                        String rename = args[0].toString();
                                        File srcFile = new File(record.address);
                                        if (srcFile.exists()) {
                                            String targetName = rename + "";
                                            // Builds the new path by replacing each occurrence of
                                            // the old file name in the absolute path with the new
                                            // name, which keeps the folder part.
                                            String targetPath = srcFile.getAbsolutePath().replace(srcFile.getName(), targetName);
                                            srcFile.renameTo(new File(targetPath));
                                            RecordEntity renameRecord = new RecordEntity(targetName, targetPath, record.bitmap,
                                                    record.videoDuration, record.size, record.hd);
                                            // The renamed entity takes the old one's place at the
                                            // same index and keeps its thumbnail, duration, size
                                            // and hd value, so the list order does not change.
                                            records.remove(position);
                                            records.add(position, renameRecord);
                                            adapter.notifyDataSetChanged();
                                            ((Dialog) args[1]).dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                } else if (menuId == R.id.btn_export) {// 导出视频
                    // The export screen receives the file path and title as extras.
                    Intent intent = new Intent(activity, VideoExportActivity.class);
                    intent.putExtra("recordPath", record.address);
                    intent.putExtra("title", record.title);
                    startActivity(intent);
                }
                // Runs after every menu item, so the menu closes while any follow-up dialog stays
                // up.
                popupMenu.dismiss();

            }
        });
        popupMenu.setInfo(record.title, record.size, record.hd);
        popupMenu.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        RecordEntity record = adapter.getRecord(position);
        playRecord(record);
    }

    private void playRecord(RecordEntity record) {
        VideoPlayingActivity.start(activity, "", record.address, record.title, 0, null);
    }

    private void showDeleteDialog() {
        // One dialog instance is kept, but each time it opens, a fresh content view with new
        // button listeners is inflated.
        if (deleteDialog == null) {
            deleteDialog = new Dialog(activity, R.style.loading_dialog);
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.dialog_delete_video, null);
        Button ok = (Button) v.findViewById(R.id.ok);
        Button cancel = (Button) v.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The file is deleted only if it still exists, but the row is removed either way,
                // so a file already gone from disk also leaves the list.
                if (pendingDelete != null) {
                    File file = new File(pendingDelete.address);
                    if (file.exists()) {
                        file.delete();
                    }
                    records.remove(pendingDelete);
                    adapter.notifyDataSetChanged();
                    if (records.size() == 0) {
                        tipLayout.setVisibility(View.VISIBLE);
                    } else {
                        tipLayout.setVisibility(View.GONE);
                    }
                }
                deleteDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();

            }
        });

        Display display = activity.getWindowManager().getDefaultDisplay();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The dialog takes 83 percent of the screen width, which is 896 pixels on a 1080-pixel
        // display.
        layoutParams.width = (int) (display.getWidth() * 0.83);

        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setCancelable(true);
        deleteDialog.setContentView(v, layoutParams);
        deleteDialog.show();

        // Clears pendingDelete on every way of closing (OK, cancel, back or an outside touch), so
        // the next delete starts from the record chosen in the menu.
        deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                pendingDelete = null;
            }
        });
    }

}
