/*
 * Holds the sharing data for a web page and for a video, each behind a getter and setter.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ShareInfoRespone implements Serializable {

	private static final long serialVersionUID = 608371069685926803L;

	// 网页分享
	WebEntity shareInfo;

	/**
	 * The fields are package-private, so same-package code may bypass these accessors.
	 */
	public WebEntity getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(WebEntity shareInfo) {
		this.shareInfo = shareInfo;
	}
	// 视频分享
	VideoEntity videoInfo;

	public VideoEntity getVideoInfo() {
		return videoInfo;
	}

	public void setVideoInfo(VideoEntity videoInfo) {
		this.videoInfo = videoInfo;
	}

}
