/*
 * Background thread that matches local resources with their online records and saves the online
 * details through McResourcesDao. With no id list given, it builds a comma-separated one. For type
 * 1 it uses world folders from GameInstallUtil whose ids are non-negative and not yet stored as
 * base type 1, remembering each folder. For type 6 it uses every stored base-type-6 resource. Any
 * other type with no ids makes no request. Items returned by the account service's
 * fetchLocalToOnline that pass the verify-status filter are normalised, given status 1 and saved;
 * exceptions are printed, not propagated.
 */
package com.selbezo.app.task;

import android.content.Context;
import android.os.Handler;

import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.AppUtil;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.LocalRes2onlineRespone;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.pesdk.util.LauncherMiscUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资源同步任务
 */
public class ResourceSyncTask extends Thread {
 
	/**
	 * Only types 1 and 6 build their own id list; other values rely on resourceIds being passed
	 * in.
	 */
	private int resourceType;
	private Context context;
	/**
	 * Comma-separated ids to look up online; null means derive them from local data in run.
	 */
	private String resourceIds = null;
	private Handler handler;
	McResourcesDao resourceDao;
	List<McResources> localResources;
	/**
	 * Filled only for type 1 with no ids given, and left readable after run returns.
	 */
	public List<WorldItem> worldItems;


	public ResourceSyncTask() {

	}

	public ResourceSyncTask(Context context,int resourceType,String resourceIds,Handler handler) {
		this.context = context;
		this.resourceType = resourceType;
		this.resourceIds = resourceIds;
		this.handler=handler;
	}


	@Override
	public void run() {
	    // Maps world id to folder path for worlds found in this run; only these worlds can have a
	    // .user.key read below.
	    Map<Long,String> mapWorldid_PathIndex=new HashMap<>();
		FileInputStream fis = null;

		try {
			resourceDao = new McResourcesDao(context);
			if (resourceIds == null) {
				StringBuffer id_str = new StringBuffer();

				if (resourceType == 1) {

					localResources=resourceDao.findAllByBaseType(1);
					worldItems= GameInstallUtil.getWorldItems(context);

					for (WorldItem worldItem:worldItems) {
						boolean hasAdded=false;

						// Negative world ids are excluded from the request.
						if(worldItem.getId()<0){
							continue;
						}

						for (McResources mcResources:localResources) {

							if(worldItem.getId()==mcResources.getId()){
								hasAdded=true;
								break;
							}
						}

						if(!hasAdded){
                            // For example, with worlds 12 and 15 where 12 is already stored, the
                            // map becomes {15 -> folder} and the id list becomes "15,".
                            mapWorldid_PathIndex.put(worldItem.getId(),worldItem.getFolder().getAbsolutePath());
							id_str.append(worldItem.getId()).append(",");
						}
					}
				} else if (resourceType == 6) {
					for (McResources resources : resourceDao.findAllByBaseType(6)) {
						id_str.append(resources.getId()).append(",");
					}
					resourceIds = id_str.toString();
				}

                resourceIds = id_str.toString();
				if (resourceIds != null && resourceIds.length() > 0) {
					// Drops the trailing comma, so "15,20," becomes "15,20".
					resourceIds = resourceIds.substring(0, resourceIds.length() - 1);
				}
			}

			// An empty list, including for types other than 1 and 6 without given ids, skips the
			// network call entirely.
			if (resourceIds != null && resourceIds.length() != 0) {
				LocalRes2onlineRespone mdl = ServiceRegistry.getAccountService().fetchLocalToOnline(resourceType, null, "ids", resourceIds);
			    if(mdl != null && mdl.getDataItems() != null && mdl.getDataItems().size() > 0){
                    List<ResourceDetailEntity> onlineResources= mdl.getDataItems();
					if(onlineResources!=null && onlineResources.size()>0){
						for (ResourceDetailEntity resourceDetailEntity:onlineResources) {

							if(resourceDetailEntity==null){
								continue;
							}

							// 只同步审核状态为空、0或8的资源
							if(resourceDetailEntity.verifyStatus!=null && resourceDetailEntity.verifyStatus!=0 && resourceDetailEntity.verifyStatus!=8){
								continue;
							}
							// 转换游戏类别
							if(resourceDetailEntity.getMcType()!=null){
								resourceDetailEntity.setTypeName(resourceDetailEntity.getMcType().getTypeName());
							}
							if(resourceDetailEntity.getVersions() != null){
								// The server's version list is stored as the single string
								// produced by AppUtil.encodeServerVersions.
								resourceDetailEntity.setResVersion(AppUtil.encodeServerVersions(resourceDetailEntity.getVersions()));
							}
							
							// 地图文件，解析.user.key文件找到userId
							try {
								// For base type 1 with encrypt type 2, the world's .user.key is
								// read in full, decrypted through
								// LauncherMiscUtil.decryptFileData, parsed as JSON, and its userId
								// copied onto the entity. Ids supplied by the caller are never in
								// the map, so they skip this. A failure here is caught per item
								// and the item is still saved.
								if (resourceDetailEntity.getBaseTypeId()==1
										&& resourceDetailEntity.getEncryptType()== 2) {
									String folderPath = mapWorldid_PathIndex.get(resourceDetailEntity.getId());
									if(mapWorldid_PathIndex.containsKey(resourceDetailEntity.getId())){
										File userKeyFile = new File(folderPath, ".user.key");
										if(userKeyFile.exists()){
											fis= new FileInputStream(userKeyFile);
											byte[] dataBytes = new byte[fis.available()];
											fis.read(dataBytes);
											JSONObject resJson = new JSONObject(new String(LauncherMiscUtil.decryptFileData(dataBytes)));
											resourceDetailEntity.setUserId(resJson.getLong("userId"));
										}

									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Every item that passes the filter is saved with status 1, with or
							// without a userId.
							resourceDetailEntity.setStatus(1);
							resourceDao.save(resourceDetailEntity);
						}

						if (handler != null) {
							// Message 8 is sent once after the loop whenever the online list was
							// non-empty, even if every item was filtered out.
							handler.sendEmptyMessage(8);
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit path; the map is cleared and the key file stream is closed if one
			// was opened.
			mapWorldid_PathIndex.clear();
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
