/*
 * Serializable view of a single comment: its ids, type codes, text, three image paths, light and
 * reply counts, client IP and address, status, timestamps, author fields, a second UserInfo and
 * display flags. Most fields are private behind getters and setters that store values unchanged.
 * beUser, ratingScore, beComment, beCmtId and beUserId are public and are read or written
 * directly, with no accessors.
 */
package com.selbezo.model.entity;

import com.selbezo.model.entity.loginentity.UserInfo;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CommentResource implements Serializable{
	private static final long serialVersionUID = -7970926529806512896L;

	/**
	 * The wrapper fields from here down read as null until set, so unboxing a getter such as
	 * getLightCounts() into an int throws NullPointerException on an unset value.
	 */
	private Long commentId;
	
	private Long objectId;
	
	private String identKey;
	
	private Integer commentType;
	
	private Integer commentSubjectType;
	
	private Long createTime;
	
	private String content;
	
	private String commentImage;
	
	/**
	 * The three image strings are stored independently; setting one never fills or changes the
	 * others.
	 */
	private String commentImage_615;
	
	private String commentImage_120;
	
	private Integer lightCounts;
	
	private Integer replyCounts;
	
	private String commentIp;
	
	private String commentAddress;
	
	private Integer status;
	
	private Long lastLightTime;
	
	private Long orderNumber;
	
	private Long yuid;
	
	private String userName;
	
	private String nickname;


	private Integer floorCount;

	/**
	 * Public fields with no getters or setters; the primitives ratingScore, beCmtId and beUserId
	 * default to 0 rather than null.
	 */
	public UserInfo beUser;

	public float ratingScore;

	public CommentBeCommentEntity beComment;

	public long beCmtId;

	public long beUserId;

	/**
	 * Reached through getCurrentLike and setCurrentLike, so the bean property name is currentLike
	 * rather than the field name; starts false.
	 */
	private boolean mCurrentLike = false;


	/**
	 * Starts at 0, which is none of the three values in the note, until setListType is called; it
	 * is exposed as the listType property.
	 */
	private int mListType=0;//1：只显示用户想法;2：只显示活动数据;3：都显示

	/**
	 * A second UserInfo kept apart from the public beUser; the two are set independently.
	 */
	private UserInfo userSimple;

	public int getListType() {
		return mListType;
	}

	public void setListType(int listType) {
		this.mListType = listType;
	}

	public boolean getCurrentLike() {
		return mCurrentLike;
	}

	public void setCurrentLike(boolean currentLike) {
		this.mCurrentLike = currentLike;
	}
	
	/**
	 * Leaves every field at its default: null for wrappers and Strings, 0 for primitives.
	 */
	public CommentResource() {
		
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getLightCounts() {
		return lightCounts;
	}

	public void setLightCounts(Integer lightCounts) {
		this.lightCounts = lightCounts;
	}

	public Integer getReplyCounts() {
		return replyCounts;
	}

	public void setReplyCounts(Integer replyCounts) {
		this.replyCounts = replyCounts;
	}


	public Long getYuid() {
		return yuid;
	}

	public void setYuid(Long yuid) {
		this.yuid = yuid;
	}

	public Long getOrderNumber() {
		return orderNumber;
	}


	public void setOrderNumber(Long orderNumber) {
		this.orderNumber = orderNumber;
	}


	public Long getLastLightTime() {
		return lastLightTime;
	}


	public void setLastLightTime(Long lastLightTime) {
		this.lastLightTime = lastLightTime;
	}


	public Long getObjectId() {
		return objectId;
	}


	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}


	public Long getCreateTime() {
		return createTime;
	}


	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}


	public Integer getCommentType() {
		return commentType;
	}


	public void setCommentType(Integer commentType) {
		this.commentType = commentType;
	}


	public Integer getCommentSubjectType() {
		return commentSubjectType;
	}


	public void setCommentSubjectType(Integer commentSubjectType) {
		this.commentSubjectType = commentSubjectType;
	}


	public Long getCommentId() {
		return commentId;
	}


	public void setCommentId(Long commentId) {
		this.commentId = commentId;
	}

	public String getCommentAddress() {
		return commentAddress;
	}


	public void setCommentAddress(String commentAddress) {
		this.commentAddress = commentAddress;
	}


	public String getCommentImage() {
		return commentImage;
	}


	public void setCommentImage(String commentImage) {
		this.commentImage = commentImage;
	}


	public String getCommentImage_120() {
		return commentImage_120;
	}


	public void setCommentImage_120(String commentImage_120) {
		this.commentImage_120 = commentImage_120;
	}


	public String getCommentImage_615() {
		return commentImage_615;
	}


	public void setCommentImage_615(String commentImage_615) {
		this.commentImage_615 = commentImage_615;
	}


	public String getCommentIp() {
		return commentIp;
	}


	public void setCommentIp(String commentIp) {
		this.commentIp = commentIp;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getIdentKey() {
		return identKey;
	}


	public void setIdentKey(String identKey) {
		this.identKey = identKey;
	}


	public String getNickname() {
		return nickname;
	}


	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public Integer getFloorCount() {
		return floorCount;
	}


	public void setFloorCount(Integer floorCount) {
		this.floorCount = floorCount;
	}


	public UserInfo getUserSimple() {
		return userSimple;
	}


	public void setUserSimple(UserInfo userSimple) {
		this.userSimple = userSimple;
	}


}
