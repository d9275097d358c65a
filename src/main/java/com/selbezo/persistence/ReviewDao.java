/*
 * Persists TBReview rows keyed by a long id and converts between TBReview and McResources by
 * copying the same set of shared fields in both directions. save keeps the first-saved
 * databaseTime when a row already exists and stamps the current time only on insert. getReview
 * prefers the stored row and otherwise builds an unsaved TBReview from the details through
 * toReview, carrying over the verify flag. SQL errors are caught and printed, turning into null or
 * false results.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.selbezo.model.entity.ContributeReviewDetailsEntity;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.persistence.TBReview;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class ReviewDao {
	/**
	 * Left null when getDao fails in the constructor; findByBaseType and deleteByIds test for that
	 * before querying.
	 */
	private Dao<TBReview, Long> dao = null;

	private Context context;

	public ReviewDao(Context context) {
		this.context = context;
		try {
			dao = DatabaseHelper.getInstance(context).getDao(TBReview.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean save(TBReview review) {
		if (review == null) {
			return false;
		}
		try {
			// Looking up the stored row first lets an update keep its original databaseTime, so
			// re-saving a review does not move it in the databaseTime ordering of findByBaseType.
			TBReview old = dao.queryForId(review.getId());
			if (old != null) {
				review.setDatabaseTime(old.getDatabaseTime());
				dao.update(review);
			} else{
				review.setDatabaseTime(System.currentTimeMillis());
				dao.create(review);
			}
				
			// True whenever create or update completed without an SQL error, regardless of the
			// affected row count.
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}

	public TBReview toReview(McResources resources) {
		if (resources == null) {
			return null;
		}
		// verify is not copied here; getReview sets it on the result separately.
		TBReview review = new TBReview();
		review.setId(resources.getId());
		review.setTitle(resources.getTitle());
		review.setCoverImage(resources.getCoverImage());
		review.setBriefDesc(resources.getBriefDesc());
		review.setDescription(resources.getDescription());
		review.setBaseTypeId(resources.getBaseTypeId());
		review.setTypeId(resources.getTypeId());
		review.setObjectSize(resources.getObjectSize());
		review.setAddress(resources.getAddress());
		review.setCreateTime(resources.getCreateTime());
		review.setPublishTime(resources.getPublishTime());
		review.setStatus(resources.getStatus());
		review.setTypeName(resources.getTypeName());
		review.setDatabaseTime(resources.getDatabaseTime());
		review.setResVersion(resources.getResVersion());
		return review;
    }
	
	public McResources toResources(TBReview review) {
		if (review == null) {
			return null;
		}
		McResources resources = new McResources();
		resources.setId(review.getId());
		resources.setTitle(review.getTitle());
		resources.setCoverImage(review.getCoverImage());
		resources.setBriefDesc(review.getBriefDesc());
		resources.setDescription(review.getDescription());
		resources.setBaseTypeId(review.getBaseTypeId());
		resources.setTypeId(review.getTypeId());
		resources.setObjectSize(review.getObjectSize());
		resources.setAddress(review.getAddress());
		resources.setCreateTime(review.getCreateTime());
		resources.setPublishTime(review.getPublishTime());
		resources.setStatus(review.getStatus());
		resources.setTypeName(review.getTypeName());
		resources.setDatabaseTime(review.getDatabaseTime());
		resources.setResVersion(review.getResVersion());
		
		// Marks the converted object as coming from a review and carries the verify value, the two
		// fields toReview does not map back.
		resources.isReview=true;
		resources.verify=review.verify;
		return resources;
    }

	public List<TBReview> findAll() {
		try {
			return dao.queryBuilder().query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<TBReview> findByBaseType(int baseType) {
		try {
			if(dao!=null){
				  // Reviews of one base type, newest databaseTime first.
				  QueryBuilder<TBReview,Long> builder = dao.queryBuilder();  
                  builder.where().eq("baseTypeId", baseType);  
                  builder.orderBy("databaseTime", false);  
                  PreparedQuery<TBReview> query = builder.prepare();  
                  return dao.query(query); 
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean deleteById(long id) {
		try {
			// deleteById returns the removed row count, so 0 for an absent id still gives true;
			// false comes only from an exception.
			return  dao.deleteById(id)>-1;
           
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	

	public boolean deleteByIds(Collection<Long> ids) {
		try {
			if(dao!=null){
				 // True for any count, including 0; false when the dao is null or the delete
				 // throws.
				 int ret=dao.deleteIds(ids);
				return ret>-1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean update(TBReview review) {
		try {
			// True only when at least one row was changed; updating an id with no stored row gives
			// false.
			return dao.update(review) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The stored row of a review resource; when none is stored yet, one is built from the details.
	 */
	public TBReview getReview(ContributeReviewDetailsEntity details) {
		if (details == null) {
			return null;
		}
		try {
			// A stored row wins, so its saved fields and verify value are returned as they are.
			TBReview review = dao.queryForId(details.getId());
			if (review != null) {
				return review;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// details is passed to toReview as an McResources, and since it is non-null here the
		// result is non-null; this object is not written to the database.
		TBReview review = toReview(details);
		review.verify = details.verify;
		return review;
	}
}
