/*
 * Stores LocalSkin rows keyed by a Long id through the shared DatabaseHelper's Dao. save inserts
 * with both timestamps when id is null and otherwise refreshes updateTime and updates, reporting
 * success as a boolean. listAll sorts by newest createTime, findByName returns the first match or
 * null, and updateSex changes one column for a given id without loading the row.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.selbezo.model.persistence.LocalSkin;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * 本地皮肤存储
 * 
 */
public class LocalSkinDao {
	
	private Dao<LocalSkin, Long> dao;

	private Context context;
	
	public LocalSkinDao(Context context) {
		this.context = context;
		try {
			DatabaseHelper helper = DatabaseHelper.getInstance(context);
			dao = helper.getDao(LocalSkin.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean save(LocalSkin skin){
		if(skin == null){
			return false;
		}
		try {
			if(skin.getId() == null) {
				skin.setCreateTime(System.currentTimeMillis());
				skin.setUpdateTime(System.currentTimeMillis());
				dao.create(skin);
			}
			else
			{
	            skin.setUpdateTime(System.currentTimeMillis());
	            dao.update(skin);
			}
			
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public List<LocalSkin> listAll() {
	    try {
	        return dao.queryBuilder().orderBy("createTime", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
	    return null;
	}
	
	/**
	 * 根据唯一性id删除
	 * @param ids
	 * @return
	 */
	public boolean deleteByIds(Collection<Long> ids){
		try {
			// Returns true for any count of 0 or more, so ids that don't exist still report
			// success, and also returns true after an exception.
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

	/** 通过文件名查找
	 * @param name
	 * @return
	 */
	public LocalSkin findByName(String name)
	{
		if(name == null || name.isEmpty())
			return null;
		try
		{
			List<LocalSkin> list = dao.queryBuilder().where().eq("name", name).query();
			if(list != null && list.size() > 0)
				return list.get(0);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 更新性别值
	 * @param id id值
	 * @param sex 性别值
	 * @return 返回受影响行数
	 */
	public int updateSex(long id, String sex) {
		try {
			// Issues one UPDATE setting sex where id matches; returns the affected row count,
			// which is 0 when the id is missing, or -1 on SQLException.
			UpdateBuilder<LocalSkin, Long> builder = dao.updateBuilder();
			builder.where().eq("id", id);
			builder.updateColumnValue("sex", sex);
			return builder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return -1;
	} 
}
