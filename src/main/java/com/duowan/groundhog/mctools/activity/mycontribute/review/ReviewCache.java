/*
 * Keeps two process-wide, ";"-delimited strings in memory: the names of review resources the user
 * has opened, and the ids of stored reviews that fall inside the cutoff from
 * DateFormatUtils.getPreviousMonthMillis. Each string is loaded from its DAO on the first get
 * while it is empty. After that, the append paths extend it in memory, so later ";value;"
 * contains-checks see new entries without another query.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.review;

import com.duowan.groundhog.mctools.MyApplication;
import com.selbezo.model.entity.resource.ResourceReviewEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McReadResources;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.persistence.McReadResourcesDao;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.StringUtil;

import java.util.List;

public class ReviewCache {
	private static ReviewCache instance = new ReviewCache();
	public static ReviewCache getInstance(){
		return instance;
	}
	
	private String readNames;
	private McReadResourcesDao readResourceDao;
	private ReviewDao reviewDao;
	private String reviewedIds;

	public String getReadNames() {
		// An empty result from the store is treated as unloaded, so an account with no read names
		// queries the DAO on every call.
		if(StringUtil.isEmpty(readNames)){
			if(readResourceDao == null){
				readResourceDao = new McReadResourcesDao(MyApplication.getContext());
			}
			readNames = readResourceDao.getResourceNamesByType(McReadResources.ResourceReadType.review.getCode());
		}
		return readNames;
	}

	public void appendReadName(String name) {
		// Example: starting from null, appending "a" gives ";a;", and then "b" gives ";a;b;".
		// Every entry is wrapped in ";" so a lookup of ";a;" cannot match part of a longer name.
		this.readNames = (StringUtil.isEmpty(this.readNames) ? ";" : this.readNames) + name +";";
	}

	// ";"-separated ids of the reviews stored since the cutoff time, with a leading ";" so that
	// ";id;" matches whole ids only
	public String getReviewedIds() {
		if(StringUtil.isEmpty(this.reviewedIds)){
			if(reviewDao == null){
				reviewDao = new ReviewDao(MyApplication.getContext());
			}
			try {
				StringBuffer sb = new StringBuffer();
				sb.append(";");
				List<TBReview> list = reviewDao.findAll();
				if(list!=null&&list.size()>0){
					long monthMillis = DateFormatUtils.getPreviousMonthMillis(System.currentTimeMillis());
					for(TBReview review : list){
						if(review.getCreateTime()>=monthMillis){
							sb.append(review.getId()+";");
						}
					}
				}
				// If findAll throws, reviewedIds keeps its old empty or null value, so null can be
				// returned and the next call tries the load again.
				reviewedIds = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reviewedIds;
	}
	
	private void saveReadRecord(String name){
		if(StringUtil.isEmpty(name)){
			return ;
		}
		String wrs = this.getReadNames();
		// The in-memory string is the duplicate check, so names already recorded never reach the
		// DAO. getReadNames runs first so that this check sees stored names.
		if(!StringUtil.isEmpty(wrs) && wrs.contains(";"+name+";")){
			return ;
		}
		if(readResourceDao == null){
			readResourceDao = new McReadResourcesDao(MyApplication.getContext());
		}
		McReadResources entity = new McReadResources();
		entity.setName(name);
		entity.setCreateTime(System.currentTimeMillis());
		entity.setType(McReadResources.ResourceReadType.review.getCode());
		readResourceDao.addResourceIfAbsent(entity);
		this.appendReadName(name);
	}
	
	public boolean isMarkedRead(ResourceReviewEntity entity, McResourceBaseTypeEnums type) {
		if(entity!=null){
			// The key is the type name, "-", then the id, and it must be built the same way as in
			// markRead for the lookup to match.
			String name = type.getName()+"-"+entity.id;
			String wrs = this.getReadNames();
			if(!StringUtil.isEmpty(wrs) && wrs.contains(";"+name+";")){
				return true;
			}
		}
		return false;
	}
	
	public void markRead(ResourceReviewEntity entity, McResourceBaseTypeEnums type) {
		if(entity!=null){
			String name = type.getName()+"-"+entity.id;
			this.saveReadRecord(name);
		}
		
	}
	
	public boolean isReviewed(ResourceReviewEntity entity) {
		if(entity!=null){
			String val = ";"+entity.id+";";
			String wrs = this.getReviewedIds();
			if(!StringUtil.isEmpty(wrs) && wrs.contains(val)){
				return true;
			}
		}
		return false;
	}
	
	public void addReviewedId(long id){
		String val = ";"+id+";";
		String wrs = this.getReviewedIds();
		if(!StringUtil.isEmpty(wrs) && wrs.contains(val)){
			return ;
		}else{
			// When the load failed or found nothing, a leading ";" is added so the ";id;" matching
			// still works.
			this.reviewedIds = (StringUtil.isEmpty(wrs) ? ";" : wrs) + id+";";
		}
	}

}
