/*
 * Reads, saves and clears VideoPlayRecord rows through an ORMLite Dao from the DatabaseHelper
 * singleton, with records listed newest viewTime first. Exceptions in deleteAll and save are
 * caught without being reported.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.selbezo.model.persistence.VideoPlayRecord;

import java.sql.SQLException;
import java.util.List;

public class VideoPlayRecordDao {

	Context context;
	Dao<VideoPlayRecord, Long> dao;

	public VideoPlayRecordDao(Context context) {
		this.context = context;
		try {
			dao = DatabaseHelper.getInstance(context).getDao(VideoPlayRecord.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 查找所有播放记录，按观看时间倒序
	 */
	public List<VideoPlayRecord> findAllRecords() {
		try {
			if (dao != null) {
				QueryBuilder<VideoPlayRecord,Long> builder = dao.queryBuilder();  
				builder.orderBy("viewTime", false);  
	            return dao.query(builder.prepare());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void deleteAll() {
		// Loads every record and deletes them one at a time; a failure on one record is ignored so
		// the remaining deletes still run.
		List<VideoPlayRecord> records = findAllRecords();
		if(records == null || records.isEmpty()){
			return ;
		}
		if(dao != null){
			for (VideoPlayRecord record : records) {
				try {
					dao.delete(record);
				} catch (Exception e) {

				}
			}
		}
	}
	
	/**
	 * 保存浏览记录。
	 */
	public void save(VideoPlayRecord record){
		if (dao != null) {
			try {
				// createOrUpdate inserts the record when its id has no stored row and updates that
				// row otherwise.
				dao.createOrUpdate(record);
			} catch (Exception e) {

			}
		}
	}
}
