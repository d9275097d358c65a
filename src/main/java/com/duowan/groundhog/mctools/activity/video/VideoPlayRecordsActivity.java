/*
 * Lists the videos the user has played, read from the play record store, and opens a video's
 * detail page when its row is tapped. loadRecords turns each stored record into a VideoSimpleInfo,
 * and that one list goes both to the records field and to the adapter, so row positions index
 * straight into records. The top-right button clears the play history and drops the shown list.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.model.entity.video.VideoPvInfo;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.persistence.VideoPlayRecord;
import com.selbezo.persistence.VideoPlayRecordDao;
import com.selbezo.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayRecordsActivity extends BaseActionBarActivity {

    /**
     * This is the same list the adapter shows, and the item click looks up the tapped video in it
     * by row position.
     */
    ArrayList<VideoSimpleInfo> records;
    ListView recordsView;
    VideoListAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_history);
        addRightImageButton(R.drawable.ic_remove_all, DisplayUtil.dip2px(this, 5), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play history, the local list and the adapter's list are all cleared
                // together, so rows and clicks stay in step.
                VideoPlayHistory.getInstance().clear();
                records = null;
                adapter.setVideos(null);
            }
        });
        recordsView = (ListView) findViewById(R.id.list_video_records);
        adapter = new VideoListAdapter2();
        // Read marks are turned off, since every row here has already been played.
        adapter.setReadMarkEnabled(false);
        recordsView.setAdapter(adapter);
        recordsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoDetailActivity.start(VideoPlayRecordsActivity.this, records.get(position).id);
            }
        });
        loadRecords();
    }

    void loadRecords() {
        List<VideoPlayRecord> videoRecords = new VideoPlayRecordDao(this).findAllRecords();
        ArrayList<VideoSimpleInfo> videos = new ArrayList<VideoSimpleInfo>();
        // A null result from the store gives an empty list rather than null.
        if (videoRecords != null) {
            for (VideoPlayRecord record : videoRecords) {
                VideoSimpleInfo video = new VideoSimpleInfo();
                video.id = record.id;
                video.title = record.title;
                video.coverImage = record.coverImage;
                // publishTime carries the record's view time here, not the video's publish time.
                video.publishTime = record.viewTime;
                video.introduction = record.introduction;
                video.statPv = new VideoPvInfo();
                video.statPv.totalCount = record.totalCount;
                videos.add(video);
            }
        }
        this.records = videos;
        adapter.setVideos(videos);
    }

}
