/*
 * Keeps comic reading progress in an in-memory list of caricature-type McReadResources records,
 * loaded lazily from a DAO and saved back one record at a time. Each record's name encodes
 * "objectId-serialNum-imageIndex". findResourceJson turns a matching name into a small JSON
 * object, and saveProgress rewrites or creates the record before saving it. Both call
 * loadResources first, so the DAO and list exist before use.
 */
package com.duowan.groundhog.mctools.activity.caricature;

import com.duowan.groundhog.mctools.MyApplication;
import com.selbezo.model.persistence.McReadResources;
import com.selbezo.persistence.McReadResourcesDao;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaricatureResourceCache {
	private McReadResourcesDao dbHelper;
	private List<McReadResources> resources;
	
	/**
	 * One shared instance, created when the class loads.
	 */
	public static CaricatureResourceCache instance = new CaricatureResourceCache();
	
	public static CaricatureResourceCache getInstance() {
		return instance;
	}
	
	/**
	 * Queries the database only on the first call; later calls return the same list, which
	 * saveProgress updates in memory.
	 */
	public List<McReadResources> loadResources() {
		if (dbHelper == null) {
			dbHelper = new McReadResourcesDao( MyApplication.getInstance());
		}
		if (resources == null) {
			resources = dbHelper.listResourcesByType( McReadResources.ResourceReadType.caricature.getCode());
		}
		return resources;
	}
	
	public synchronized String findResourceJson(int id) {
		if (id < 0) {
			return null;
		}
		String idString = String.valueOf(id);
		loadResources();
		for (McReadResources resources : resources) {
			// names are stored as "objectId-serialNum-imageIndex"
			if (resources.getName().startsWith(idString + "-")) {
				try {
					String[] items = resources.getName().split("-");
					JSONObject json = new JSONObject();
					json.put("objectId", items[0]);
					json.put("curSerialNum", items[1]);
					json.put("curImageIndex", items[2]);
					
					return json.toString();
				} catch (JSONException e) {
					e.printStackTrace();
					// If building the JSON fails, the raw record name is returned instead.
					return resources.getName();
				}
			}
		}
		return null;
	}
	
	/**
	 * Updates every record whose name starts with the id and keeps the last one for saving. If
	 * none matches, a new caricature record is added to the cached list.
	 */
	public void saveProgress(int objectId, int curSerialNum, int curPageIndex) {
		loadResources();
		String idString = String.valueOf(objectId);
		McReadResources resource = null;
		for (McReadResources resources : resources) {
			if (resources.getName().startsWith(idString + "-")) {
				resources.setCreateTime(System.currentTimeMillis());
				resources.setName(idString + "-" + curSerialNum + "-" + curPageIndex);
				resource = resources;
			}
		}
		
		if (resource == null) {
			resource = new McReadResources();
			resource.setName(idString + "-" + curSerialNum + "-" + curPageIndex);
			resource.setCreateTime(System.currentTimeMillis());
			resource.setType( McReadResources.ResourceReadType.caricature.getCode());
			this.resources.add(resource);
		}
		
		dbHelper.saveResource(resource);
	}
}
