/*
 * Keeps an in-memory set of played video ids, filled from every stored play record when the single
 * instance is first requested, so isPlayed answers without touching storage. recordPlay saves a
 * record and adds its id, and clear empties both the store and the set.
 */
package com.duowan.groundhog.mctools.activity.video;

import com.duowan.groundhog.mctools.MyApplication;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.persistence.VideoPlayRecord;
import com.selbezo.persistence.VideoPlayRecordDao;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class VideoPlayHistory {
	private VideoPlayRecordDao recordStore = new VideoPlayRecordDao(MyApplication.getInstance());
	private static VideoPlayHistory instance;
	private HashSet<Long> playedIds = new HashSet<Long>();

	public static VideoPlayHistory getInstance() {
		if (instance == null) {
			instance = new VideoPlayHistory();
		}
		return instance;
	}

	private VideoPlayHistory() {
		List<VideoPlayRecord> all = recordStore.findAllRecords();
		if (all != null) {
			for (VideoPlayRecord item : all) {
				playedIds.add(item.id);
			}
		}        
	}

	/**
	 * Copies the display fields, stamps viewTime with the current time in milliseconds, and reads
	 * statPv directly, so the video must carry view statistics. A repeated id is kept only once in
	 * the set.
	 */
	public void recordPlay(VideoSimpleInfo video) {
		if (video == null)
			return;
		VideoPlayRecord record = new VideoPlayRecord();
		record.coverImage = video.coverImage;
		record.id = video.id;
		record.publishTime = video.publishTime;
		record.title = video.title;
		record.introduction = video.introduction;
		record.totalCount = video.statPv.totalCount;
		record.createTime = video.createTime;
		record.updateTime = video.updateTime;
		record.viewTime = new Date().getTime();
		if (recordStore != null) {
			recordStore.save(record);
		}
		if (playedIds != null) {
			playedIds.add(record.id);
		}        
	}

	public void clear() {
		if (recordStore != null) {
			recordStore.deleteAll();
		}
		if (playedIds != null) {
			playedIds.clear();
		}
	}

	public boolean isPlayed(long id) {
		return playedIds == null ? false : playedIds.contains(Long.valueOf(id));
	}
}
