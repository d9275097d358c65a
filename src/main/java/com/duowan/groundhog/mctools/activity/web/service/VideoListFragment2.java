/*
 * Download tab that lists each VideoDownloadDao record as a two-line text row showing its name and
 * state. items and rows are parallel lists rebuilt together in reload, so one list position
 * indexes both. A receiver registered in onActivityCreated and unregistered in onDestroyView calls
 * reload on each update broadcast. A click plays a finished file or hands an unfinished one back
 * to the download service; a long click asks before deleting both the file and the record.
 */
package com.duowan.groundhog.mctools.activity.web.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.duowan.groundhog.mctools.activity.baiduvideo.VideoPlayingActivity;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.model.persistence.VideoDownLoadItem;
import com.selbezo.persistence.VideoDownloadDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频管理的“下载”页：列出下载记录和进度。已完成的点击播放，未完成的点击继续下载，长按删除。
 * 进度随 VideoDownloadService 的 "duowan_video_download_update_ui" 广播刷新。
 */
public class VideoListFragment2 extends BaseLoadingFragment {

    /** VideoDownloadService status: 1 finished, 2 paused, 3 waiting; anything else downloading. */
    private static final int STATUS_DONE = 1;

    /**
     * Kept so that the receiver is unregistered from the same activity it was registered with.
     */
    private Activity activity;
    private VideoDownloadDao dao;
    /**
     * After each reload it has the same order and size as rows, so click positions index straight
     * into it.
     */
    private List<VideoDownLoadItem> items = new ArrayList<VideoDownLoadItem>();
    private List<String> rows = new ArrayList<String>();
    /**
     * Backed by rows, so clearing and refilling rows followed by notifyDataSetChanged is what
     * updates the list.
     */
    private ArrayAdapter<String> adapter;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare ListView is the whole view, and onActivityCreated casts getView back to it.
        return new ListView(inflater.getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        dao = new VideoDownloadDao(activity);
        ListView listView = (ListView) getView();
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(items.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(items.get(position));
                return true;
            }
        });
        // Registered here and unregistered in onDestroyView, which keeps the pair balanced when
        // the view is recreated.
        activity.registerReceiver(updateReceiver, new IntentFilter("duowan_video_download_update_ui"));
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (activity != null) {
            activity.unregisterReceiver(updateReceiver);
        }
    }

    private void reload() {
        // A broadcast can arrive after the fragment is detached; this guard skips the rebuild in
        // that case.
        if (!isAdded()) {
            return;
        }
        items.clear();
        rows.clear();
        List<VideoDownLoadItem> all = dao.findAll();
        // A null result from the DAO leaves the list empty.
        if (all != null) {
            items.addAll(all);
        }
        for (VideoDownLoadItem item : items) {
            // Status 2 with progress 40 gives "已暂停 40%"; any status other than 1, 2 or 3 shows as
            // downloading with its progress.
            String state = item.getStatus() == STATUS_DONE ? "已完成" : item.getStatus() == 2 ? "已暂停 " + item.getProgress() + "%"
                    : item.getStatus() == 3 ? "等待中" : "下载中 " + item.getProgress() + "%";
            rows.add(item.getName() + "\n" + state);
        }
        adapter.notifyDataSetChanged();
    }

    private void open(VideoDownLoadItem item) {
        // Only a finished item that has a local address plays; anything else, including a finished
        // item with no address, goes to the service.
        if (item.getStatus() == STATUS_DONE && item.getAddress() != null) {
            VideoPlayingActivity.start(activity, "", item.getAddress(), item.getName(), 0, null);
            return;
        }
        // The item's title, url, image and size are sent to VideoDownloadService to resume it.
        Intent intent = new Intent(activity, VideoDownloadService.class);
        intent.putExtra("title", item.getName());
        intent.putExtra("uri", item.getUrl());
        intent.putExtra("image", item.getImageUrl());
        intent.putExtra("size", item.getSize());
        activity.startService(intent);
    }

    private void confirmDelete(final VideoDownLoadItem item) {
        new AlertDialog.Builder(activity)
                .setMessage("删除“" + item.getName() + "”？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file goes first, then the database row, then the list is rebuilt;
                        // delete's result is not checked, so a missing file does not block
                        // removing the record.
                        if (item.getAddress() != null) {
                            new File(item.getAddress()).delete();
                        }
                        dao.deleteById(item.getId());
                        reload();
                    }
                }).show();
    }
}
