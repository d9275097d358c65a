package com.selbezo.model.entity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class MessageNotifyMsgEntity implements Serializable {
	public ZZ content;
	public ZZ title;
	public ZZ sendDate;
	public ZZ id;
	public ZZ linkList;
	public ZZ coverImage;
	public ZZ context;
	public ZZ contextObjectId;
	public ZZ contextObjectType;
	public ZZ objectId;
	public ZZ commentSubjectType;
	public ZZ contextObjectSubType;
	public ZZ floorCount;
	public ZZ ext;
	public ZZ ext2;

	public static class Links implements Serializable {
		public String text;
		public String url;
	}
}
