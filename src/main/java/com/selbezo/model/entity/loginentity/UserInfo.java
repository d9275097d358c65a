package com.selbezo.model.entity.loginentity;

import com.selbezo.model.ZZ;
import com.selbezo.model.entity.workshop.WorkshopInfo;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {
	public String nickName;
	public String permItemCodeStr;
	public long userId;
	public String avatarUrl;
	public int userAuthStatus;
	public String authTypeImgUrl;
	private boolean authed;
	private String signature;
	private int sex;
	private int birthday;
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
	public ZZ admin;
	public ZZ canContribute;
	public ZZ testUser;
	public ZZ avatarLeftTime;
	public ZZ nicknameLeftTime;

	public String getNickName() {
		return nickName;
	}

	public long getUserId() {
		return userId;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public boolean isAuthed() {
		return authed;
	}

	public String getSignature() {
		return signature;
	}

	public int getSex() {
		return sex;
	}

	public int getBirthday() {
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

	public static class GradeScore implements Serializable {
		public ZZ icon;
		public ZZ score;
	}
}
