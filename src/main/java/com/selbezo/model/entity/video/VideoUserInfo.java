/*
 * Holds three int flags for the current user's state on one video.
 */
package com.selbezo.model.entity.video;

import java.io.Serializable;

public class VideoUserInfo implements Serializable {
	public int light;	// 1 已点赞
	public int store;	// 1 已收藏
	public int attend;	// 1 已关注作者
}
