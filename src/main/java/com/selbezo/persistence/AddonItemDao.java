/*
 * Stores AddonItem rows through an ORMLite Dao taken from the shared DatabaseHelper singleton.
 * save works as an upsert: it looks for an existing row by pack id and version, then by id, and
 * either inserts the item or copies its fields onto the row it found. The finders return the first
 * matching row or null. Each SQLException is printed and swallowed, so on failure callers see null
 * or an unchanged table.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbezo.model.persistence.AddonItem;

import java.sql.SQLException;
import java.util.List;

public class AddonItemDao {
	
	private Dao<AddonItem,Integer> dao;
    
    /**
     * Passes the application context to the singleton helper; if getDao throws, dao stays null.
     */
    public AddonItemDao(Context context) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
        try {
            dao = helper.getDao(AddonItem.class);
        } catch (SQLException e) {
           e.printStackTrace();
        }
    }
    
    public void save(AddonItem item){
    	if(item == null){
    		return;
    	}
    	// Matching on pack id plus version first means saving the same pack version again updates
    	// the stored row instead of adding a duplicate; the id lookup is only the fallback.
    	AddonItem dbItem = findByPackIdAndVersion(item.getAddonPackId(), item.getAddonPackVersion());
    	if(dbItem == null){
    		dbItem = findById(item.getId());
    	}
    	try {
			if(dbItem == null){
				dao.create(item);
			}else{
				dbItem.setAddonPackId(item.getAddonPackId());
				dbItem.setAddonPackVersion(item.getAddonPackVersion());
				// updateTime is stamped with the current time, while createTime is copied from the
				// incoming item; id is not copied, so the stored row keeps its key.
				dbItem.setUpdateTime(System.currentTimeMillis());
				dbItem.setName(item.getName());
				dbItem.setComeFrom(item.getComeFrom());
				
				dbItem.setCoverImage(item.getCoverImage());
				dbItem.setResVersion(item.getResVersion());
				dbItem.setCreateTime(item.getCreateTime());
				dbItem.setDatabaseTime(item.getDatabaseTime());
				
				dbItem.setResTag(item.getResTag());
				dbItem.setZipPath(item.getZipPath());
				dbItem.setAddress(item.getAddress());
				
				dbItem.setDependentTexturePackId(item.getDependentTexturePackId());
				dbItem.setDependentPackVersion(item.getDependentPackVersion());
				dao.update(dbItem);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    public AddonItem findByPackIdAndVersion(String packId,String packVersion){
        try {
			List<AddonItem> list = dao.queryBuilder().where().eq("addonPackId", packId).and().eq("addonPackVersion", packVersion).query();
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return null;
    }
    
    public AddonItem findByAddress(String address){
    	if(address != null){
    		try {
				List<AddonItem> list = dao.queryBuilder().where().eq("address", address).query();
				if (list != null && list.size() > 0) {
					return list.get(0);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	}
    	return null;
    }

    public AddonItem findById(Long id) {
    	if(id != null){
    		try {
    			List<AddonItem> list = dao.queryBuilder().where().eq("id", id).query();
    			if (list != null && list.size() > 0) {
    				return list.get(0);
    			}
    		} catch (SQLException e) {
    			e.printStackTrace();
    		}
    	}
        return null;
    }
    
    /**
     * Loads every row, then deletes them as one batch; nothing happens when dao is null or the
     * table is empty.
     */
    public void clear(){
    	try {
    		if(dao != null){
    			List<AddonItem> list = dao.queryForAll();
    			if (list != null && list.size() > 0) {
    				dao.delete(list);
    			}
    		}
		} catch (SQLException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    /**
     * A null or empty list is ignored, so no delete is issued.
     */
    public void deleteAll(List<AddonItem> list){
        if(list != null && list.size() > 0){
        	try {
        		dao.delete(list);
        	} catch (SQLException e) {
        		e.printStackTrace();
        	}
        }
    }
}
