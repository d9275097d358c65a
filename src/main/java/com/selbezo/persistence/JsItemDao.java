/*
 * Stores script items as JsItem rows and merges them with downloaded cloud resources.
 * listLocalItems reads rows flagged isLocal, newest first, then appends each McResources of base
 * type 6 as converted by toJsItem. toJsItem looks up a JsItem saved under the negated resource id
 * to carry over its state, and builds file names from the extension of the resource address. save
 * inserts with all three timestamps when id is null, and otherwise refreshes only updateTime
 * before updating.
 */
package com.selbezo.persistence;

import android.content.Context;
import android.os.Environment;

import com.j256.ormlite.dao.Dao;
import com.selbezo.model.persistence.JsItem;
import com.selbezo.model.persistence.McResources;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @描述 js文件本地化存储
 *
 */
public class JsItemDao {

	private Dao<JsItem, Integer> dao;
	private Context context;
	/**
	 * Created in the constructor only if getDao succeeds first; when it is null,
	 * loadCloudResources returns null.
	 */
	McResourcesDao resourceStore ;

	public JsItemDao(Context context) {
		this.context = context;
		try {
			DatabaseHelper helper = DatabaseHelper.getInstance(context);
			dao = helper.getDao(JsItem.class);
			resourceStore = new McResourcesDao(this.context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存
	 * 
	 * @param item
	 */
	public void save(JsItem item) {
		if (item == null) {
			return;
		}
		try {
			if (item.getId() == null) {
				item.setCreateTime(System.currentTimeMillis());
				item.setUpdateTime(System.currentTimeMillis());
				item.setDatabaseTime(System.currentTimeMillis());
				dao.create(item);
			} else {
				item.setUpdateTime(System.currentTimeMillis());
				dao.update(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 表里的数据查询本地item数据
	 * 
	 * @return
	 */
	public List<JsItem> listLocalItems() {
		try {
			List<JsItem> items = dao
					.queryBuilder()
					.orderBy("createTime", false)
					.where()
					.eq("isLocal", true)
					.query();
			
			// Cloud resources are appended after the database rows, so the merged list is not
			// ordered by createTime as a whole.
			List<McResources> mcSource = this.loadCloudResources();
			if (items == null) {
				items = new ArrayList<JsItem>();
			}
			for (McResources res : mcSource) {
				items.add(toJsItem(res));
			}
			return items;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	JsItem toJsItem(McResources mcRes) {
		JsItem item = new JsItem();
		item.setFromMcResource(true);
		item.setCreateTime(mcRes.getCreateTime());
		item.setDatabaseTime(mcRes.getDatabaseTime());
		item.setUpdateTime(mcRes.getPublishTime());
		item.setOriId(mcRes.getId());
		// A row saved for a cloud resource is looked up by the negated resource id; for resource
		// id 12 that is findByOriId(-12), and with no such row the state is -1.
		JsItem mItem = findByOriId(-(mcRes.getId()));
		item.setState(mItem==null?-1:mItem.getState());
		item.setStatus(mcRes.getStatus());
		item.setTitle(mcRes.getTitle());
		item.setCoverImage(mcRes.getCoverImage());
		item.setTypeName(mcRes.getTypeName());
		item.size = mcRes.getObjectSize(); 
		item.setBriefDesc(mcRes.getBriefDesc());
		item.resVersion = mcRes.getResVersion();
		item.setEncryptType(mcRes.getEncryptType());
		item.md5 = mcRes.getMd5();
		// Example: address "a/x.js" with title "Fly" and id 12 gives extension ".js", fullName of
		// external storage plus "/mctools/scripts/Fly.js", and name "12.js"; with no dot in the
		// address, fullName and name stay unset.
		if(mcRes.getAddress() != null && mcRes.getAddress().indexOf(".") > -1){
			String extendsName = mcRes.getAddress().substring(
					mcRes.getAddress().lastIndexOf("."),
					mcRes.getAddress().length());
			item.setFullName(Environment.getExternalStorageDirectory()
					+ "/mctools/scripts" + File.separator + mcRes.getTitle()
					+ extendsName);
			item.setName(mcRes.getId() + extendsName);
		}
		return item;
	}

	List<McResources> loadCloudResources() {
		if(resourceStore == null) {
			return null;
		}
		// 6: js资源类型
		return resourceStore.findAllByBaseType(6);
	}
	
	/**
	 * Returns the number of rows deleted, or -1 when dao is null or the delete throws.
	 */
	public int deleteById(int i){
		try {
			if(dao != null){
				return dao.deleteById(i);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return -1;
		
	}

	/**
	 * 通过文件全路径查找
	 * 
	 * @param fullName
	 * @return
	 */
	public JsItem findByFullName(String fullName) {
		if (fullName == null || fullName.isEmpty()) {
			return null;
		}
		try {
			List<JsItem> list = dao.queryBuilder().where()
					.eq("fullName", fullName).query();
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过原id查找
	 * 
	 * @param oriId
	 * @return
	 */
	public JsItem findByOriId(long oriId) {
		try {
			List<JsItem> list = dao.queryBuilder().where()
					.eq("oriId", oriId).query();
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Unlike listLocalItems, returns only isLocal rows, newest databaseTime first, with no cloud
	 * resources merged in.
	 */
	public List<JsItem> listLocalByDatabaseTime() {
		try {
			List<JsItem> items = dao.queryBuilder().orderBy("databaseTime", false).where()
					.eq("isLocal", true).query();
			return items;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
