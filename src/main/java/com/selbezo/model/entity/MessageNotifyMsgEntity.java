/*
 * Message body shared by notify, reply, private and public entries: text, ids, times and context
 * fields, plus a linkList of Links text and URL pairs. The id is an int, while objectId and
 * contextObjectId are longs.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class MessageNotifyMsgEntity implements Serializable {
	public String content;
	public String title;
	public long sendDate;
	public int id;
	public List<MessageNotifyMsgEntity.Links> linkList;
	public String coverImage;
	public String context;
	public long contextObjectId;
	public int contextObjectType;
	public long objectId;
	public int commentSubjectType;
	public int contextObjectSubType;
	public int floorCount;
	public int ext;
	public String ext2;

	public static class Links implements Serializable {
		public String text;
		public String url;
	}
}
