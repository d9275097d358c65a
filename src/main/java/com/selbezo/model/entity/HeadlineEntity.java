/*
 * Serializable article record for listings: ids and type codes, the title, author details, reprint
 * and redirect links, an introduction, a cover image, videos, timestamps, status and recommend
 * flags, stats, marks and group data, plus public display fields. Accessors store and return
 * values as given. The exceptions are getCoverImage and getGroupCoverImg, which turn a relative
 * path into a full URL by prefixing Constant.ImgUrl and write the result back to the field.
 */
package com.selbezo.model.entity;

import com.selbezo.model.Constant;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * description : 文章详细列表实体
 */
@SuppressWarnings("serial")
public class HeadlineEntity  implements Serializable {
	private static final long serialVersionUID = -5293626361103550069L;
	/**
	 * Primitive ints and longs default to 0 when unset, so a 0 cannot be told apart from a missing
	 * value.
	 */
	private int id;
	// 标题
	private String title;

	private int typeId;

	private int subTypeId;
	private String scoreId;// 工坊的id

	// 内容类型 1=基岩,2=Java
	private int contentType;
	// 平台类型：1 助手 2 官网
	private int platformType;
	// 作者名称
	private String authorName;
	// 文章作者的悠米id，用户分析点赞判断
	private String authorYuid;
	// 作者简介
	private String authorCommend;
	// 2绿巨人文章别名
	private String reprintSrc;
	// 2绿巨人文章跳转url（h用于跳转页面）
	private String reprintUrl;

	// 重定向地址(1表示华夏资源-专题)
	private String redirectUrl;
	// 内容简介
	private String introduction;
	/**
	 * 一般图片说明：cover_image固定1280*720
	 * （公告、活动、专题）、重定向地址(1表示华夏资源-专题)（cover_image固定635*357） 视频说明：cover_image是封面图片
	 */
	private String coverImage;

	/**
	 * 视频说明：json格式 [YuelkID:100122371x]
	 */
	private String videos;
	// 创建时间
	private long createTime;
	// 更新时间
	private long updateTime;
	// 发布时间
	private long publishTime;
	// 状态，0正常发布，1草稿保存，2,删除，3下线(目前不支持)
	private int status;
	// 是否推荐，0正常，1，推荐文章
	private int recommend;
	// 文章url
	private String url;
	/**
	 * Null until set; getStatPv returns it directly.
	 */
	private ResourceStatModel statPv;
	private int videoFlag;// 0是文章，1是视频
	private int baseType; // 0基岩ID 1：java，0免费，1专栏，2活动，3资源 5:视频

	private List<HeadlineMarksItem> marks;// 文章来源标志 1马上行动(活动) 2新内容新贡献(社区),多个用逗号分隔

	/**
	 * Integer, so it reads as null when unset, unlike the primitive ids above.
	 */
	private Integer groupId;

	private String groupCoverImg;

	/**
	 * These public fields have no accessors and are read and written directly.
	 */
	public String typeName;

	/**
	 * 0--非质量最新,1--质量最新
	 */
	public int isNewFlag;
	public int ext1;
	/**
	 * ext2 is a Long and may be null, while ext1 and ext3 are ints that default to 0.
	 */
	public Long ext2;
	public int ext3;
	/**
	 * 手机端三张图片模块的模块定义
	 */
	public String coverImageVertical;

	public List<HeadlineMarksItem> getMarks() {
		return marks;
	}

	public void setMarks(List<HeadlineMarksItem> marks) {
		this.marks = marks;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getSubTypeId() {
		return subTypeId;
	}

	public void setSubTypeId(int subTypeId) {
		this.subTypeId = subTypeId;
	}

	public String getScoreId() {
		return scoreId;
	}

	public void setScoreId(String scoreId) {
		this.scoreId = scoreId;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getPlatformType() {
		return platformType;
	}

	public void setPlatformType(int platformType) {
		this.platformType = platformType;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorYuid() {
		return authorYuid;
	}

	public void setAuthorYuid(String authorYuid) {
		this.authorYuid = authorYuid;
	}

	public String getAuthorCommend() {
		return authorCommend;
	}

	public void setAuthorCommend(String authorCommend) {
		this.authorCommend = authorCommend;
	}

	public String getReprintSrc() {
		return reprintSrc;
	}

	public void setReprintSrc(String reprintSrc) {
		this.reprintSrc = reprintSrc;
	}

	public String getReprintUrl() {
		return reprintUrl;
	}

	public void setReprintUrl(String reprintUrl) {
		this.reprintUrl = reprintUrl;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getCoverImage() {
		if (coverImage != null && !coverImage.startsWith("http")) {
			// The prefixed value replaces the field, so after one get the object holds and
			// serializes the full URL. Whether a later get prefixes it again depends on whether
			// Constant.ImgUrl itself begins with "http". coverImageVertical gets no such handling.
			coverImage = Constant.ImgUrl+coverImage;
		}
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		// Stores the value raw; the prefix is added only when getCoverImage runs.
		this.coverImage = coverImage;
	}

	public String getVideos() {
		return videos;
	}

	public void setVideos(String videos) {
		this.videos = videos;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ResourceStatModel getStatPv() {
		return statPv;
	}

	public void setStatPv(ResourceStatModel statPv) {
		this.statPv = statPv;
	}

	public int getVideoFlag() {
		return videoFlag;
	}

	public void setVideoFlag(int videoFlag) {
		this.videoFlag = videoFlag;
	}

	public int getBaseType() {
		return baseType;
	}

	public void setBaseType(int baseType) {
		this.baseType = baseType;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public String getGroupCoverImg() {
		// Applies the same prefix rule as getCoverImage to the group cover image and writes the
		// result back to the field.
		if (groupCoverImg != null && !groupCoverImg.startsWith("http")) {
			groupCoverImg = Constant.ImgUrl + groupCoverImg;
		}
		return groupCoverImg;
	}

	public void setGroupCoverImg(String groupCoverImg) {
		this.groupCoverImg = groupCoverImg;
	}

}
