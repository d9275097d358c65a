/*
 * Saves and looks up VideoDownLoadItem rows keyed by an Integer id through an ORMLite Dao taken
 * from the DatabaseHelper singleton. save chooses between insert and update by whether the item
 * has an id yet and stamps updateTime either way, while lookups by url or vid return the first
 * match. SQL errors are printed and surface as null or false.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbezo.model.persistence.VideoDownLoadItem;

import java.sql.SQLException;
import java.util.List;

public class VideoDownloadDao {

	private Dao<VideoDownLoadItem, Integer> dao = null;

	private Context context;

	public VideoDownloadDao(Context context) {
		this.context = context;
		try {
			dao = DatabaseHelper.getInstance(context).getDao(VideoDownLoadItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean save(VideoDownLoadItem item) {
		if (item == null) {
			return false;
		}
		boolean ret = false;
		try {
			// A null id means the item is inserted; any id means an update of the row with that
			// id, which changes nothing if no such row exists.
			if (item.getId() == null) {
				item.setUpdateTime(System.currentTimeMillis());
				dao.create(item);
				ret = true;
			} else {
				item.setUpdateTime(System.currentTimeMillis());
				dao.update(item);
				ret = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/*
	 * 查找所有已下载的视频项
	 */
	public List<VideoDownLoadItem> findAll() {
		try {
			// Newest createTime first.
			return dao.queryBuilder().orderBy("createTime", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * 删除下载项
	 */

	public boolean deleteById(int itemId) {
		try {
			dao.deleteById(itemId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;

	}

	/**
	 * 通过Url查找视频
	 */
	public VideoDownLoadItem findByUrl(String url) {
		if (url == null || url.isEmpty()) {
			return null;
		}

		try {
			List<VideoDownLoadItem> list = dao.queryBuilder().where()
					.eq("url", url).query();
			// When several rows share one url, only the first returned is used.
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过Vid查找
	 */
	public VideoDownLoadItem findByVid(String vid) {
		if (vid == null || vid.isEmpty()) {
			return null;
		}

		try {
			List<VideoDownLoadItem> list = dao.queryBuilder().where()
					.eq("vid", vid).query();
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
