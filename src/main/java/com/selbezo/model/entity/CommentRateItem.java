/*
 * Holds a serializable rating summary for one object: an id and type, an average score, a count
 * and five Integer values named percent2 through percent10, each behind a getter and setter that
 * store and return the value with no checks or derived values.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CommentRateItem implements Serializable {
	/**
	 * The explicit id fixes the serialized form, so changing it stops earlier serialized instances
	 * from deserializing.
	 */
	private static final long serialVersionUID = -5738951015743508637L;
	
	/**
	 * Primitive, so an unset id reads as 0, while the Integer fields read as null until set.
	 */
	private long objectId;
	
	private Integer objectType;
	
	private float ratingScore;
	
	/**
	 * Unboxing this or any percent getter into an int throws NullPointerException when the value
	 * was never set.
	 */
	private Integer ratingCount;
	
	private Integer percent2;
	
	private Integer percent4;
	
	private Integer percent6;
	
	private Integer percent8;
	
	private Integer percent10;

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public Integer getObjectType() {
		return objectType;
	}

	public void setObjectType(Integer objectType) {
		this.objectType = objectType;
	}

	public float getRatingScore() {
		return ratingScore;
	}

	public void setRatingScore(float ratingScore) {
		this.ratingScore = ratingScore;
	}

	public Integer getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(Integer ratingCount) {
		this.ratingCount = ratingCount;
	}

	public Integer getPercent2() {
		return percent2;
	}

	public void setPercent2(Integer percent2) {
		this.percent2 = percent2;
	}

	public Integer getPercent4() {
		return percent4;
	}

	public void setPercent4(Integer percent4) {
		this.percent4 = percent4;
	}

	public Integer getPercent6() {
		return percent6;
	}

	public void setPercent6(Integer percent6) {
		this.percent6 = percent6;
	}

	public Integer getPercent8() {
		return percent8;
	}

	public void setPercent8(Integer percent8) {
		this.percent8 = percent8;
	}

	public Integer getPercent10() {
		return percent10;
	}

	public void setPercent10(Integer percent10) {
		this.percent10 = percent10;
	}
	
	
}
