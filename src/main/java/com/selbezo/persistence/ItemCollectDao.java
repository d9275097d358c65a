/*
 * Stores ItemCollect rows through the shared DatabaseHelper's Dao. save inserts when id is null
 * and updates otherwise, listAll returns rows by newest createTime first, and deleteByIds removes
 * rows by key.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbezo.model.persistence.ItemCollect;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 
 * @描述 收藏的数据库存储
 *
 */
public class ItemCollectDao {
	
	private Dao<ItemCollect, Integer> dao;
	private Context context;

	public ItemCollectDao(Context context) {
		this.context = context;
		try {
			DatabaseHelper helper = DatabaseHelper.getInstance(context);
			dao = helper.getDao(ItemCollect.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void save(ItemCollect item){
		if(item == null){
			return;
		}
		try {
			// createTime is reset on every save, updates included, so listAll's order follows the
			// latest save rather than the first insert.
			item.setCreateTime(System.currentTimeMillis());
			if(item.getId() == null){
				dao.create(item);
			}else{
				item.setCreateTime(System.currentTimeMillis());
				dao.update(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when deleteIds reports 0 or more rows, even when nothing matched, and also
	 * returns true after an exception.
	 */
	public boolean deleteByIds(Collection<Integer> ids){
		try {
			int re = dao.deleteIds(ids);
			if(re > -1){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}
	
	public List<ItemCollect> listAll(){
		try {
			return dao.queryBuilder().orderBy("createTime", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
