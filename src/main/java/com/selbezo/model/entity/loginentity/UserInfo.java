/*
 * User profile that mixes public fields, read directly, with private fields behind getters only.
 * The private ones, such as signature, birthday and createTime, can be read from outside but not
 * set. GradeScore holds an icon and an int score. No serialVersionUID is declared, so adding or
 * removing fields changes the computed id, and older serialized copies then fail to read.
 */
package com.selbezo.model.entity.loginentity;

import com.selbezo.model.entity.workshop.WorkshopInfo;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
	public String nickName;
	public String permItemCodeStr;
	public long userId;
	public String avatarUrl;
	public int userAuthStatus;	// 大于 0 表示已认证
	public String authTypeImgUrl;
	private String signature;
	private int sex;
	private long birthday;
	public WorkshopInfo apiStudio;
	private String userAuth;
	public GradeScore gradeScore;
	public List<Medal> medals;
	private String qqId;
	private String qq;
	public long selbezoId;
	private long createTime;
	public String school;
	public String grade;
	private String yy;
	public boolean admin;
	public boolean canContribute;
	public boolean testUser;
	public String avatarLeftTime;
	public String nicknameLeftTime;

	public String getNickName() {
		return nickName;
	}

	public long getUserId() {
		return userId;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getSignature() {
		return signature;
	}

	public int getSex() {
		return sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public String getUserAuth() {
		return userAuth;
	}

	public String getQqId() {
		return qqId;
	}

	public String getQq() {
		return qq;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getYy() {
		return yy;
	}

	/**
	 * Reads the public field on each call, so direct writes to userAuthStatus change the answer.
	 * The default 0 gives false, and so do negative values such as -1.
	 */
	public boolean isAuthed() {
		return userAuthStatus > 0;
	}

	public static class GradeScore implements Serializable {
		public String icon;
		public int score;
	}
}
