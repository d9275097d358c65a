/*
 * Serializable response with three public lists: servers, games of friend entities, and tag
 * entries under data.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class McOnlineServerEntityRespone implements Serializable {
	public List<McOnlineServerEntity> servers;
	public List<McOnlineServerFriendEntity> games;
	public List<McOnlineServerTagEntity> data;
}
