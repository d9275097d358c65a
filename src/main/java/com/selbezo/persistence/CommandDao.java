/*
 * Persists CommandEntity records through the shared helper's cached Dao: add stamps a formatted
 * timestamp and inserts, deleteById removes by key, and findAll reads every row. Failures are
 * printed, or in findAll silently ignored.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbezo.model.entity.command.CommandEntity;
import com.selbezo.util.DateFormatUtils;

import java.util.List;

/**
 * 命名指令管理
 */
public class CommandDao {
	private Dao<CommandEntity, Integer> dao;
	private Context context;

	public CommandDao(Context context) {
		this.context = context;
		try {
			DatabaseHelper helper = DatabaseHelper.getInstance(context);
			dao = helper.getDao(CommandEntity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存数据
	 */
	public void add(CommandEntity entity) {
		if (entity == null) {
			return;
		}
		try {
			// The time field is overwritten on every add, so any value the caller set is lost.
			entity.time = DateFormatUtils.formatDateTime(System.currentTimeMillis());
			dao.create(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据唯一ID，删除某条数据
	 * @param id
	 */
	public void deleteById(int id) {
		try {
			dao.deleteById(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有的命名指令
	 * 
	 * @return
	 */
	public List<CommandEntity> findAll() {
		List<CommandEntity> list = null;
		try {
			// On failure list stays null, so callers must handle a null result.
			list = dao.queryForAll();
		} catch (Exception e) {
		}
		return list;
	}

}
