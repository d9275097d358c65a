package com.selbezo.model.entity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class MessageCenterSystemReplyResult implements Serializable {
	public Index index;
	public long timestamp;

	public static class Index implements Serializable {
		public ZZ counts;
		public ZZ latestMessage;
	}
}
