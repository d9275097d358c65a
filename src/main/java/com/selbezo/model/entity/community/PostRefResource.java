package com.selbezo.model.entity.community;

import java.io.Serializable;

public class PostRefResource implements Serializable {
	public String coverImage;
	public String title;
	public int innerTypeId;
	public String authorUserName;
	public int objectSize;
	public long resourceId;
	public int dataTypeId;
}
