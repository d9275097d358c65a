package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class McOnlineServerEntity implements Serializable {
	public List<String> snapshots;
	public String name;
	public String description;
	public String gameVer;
	public String id;
	public String qq;
	public List<String> tagIds;
	public int online;
	public int curPlayerCnt;
	public int maxPlayerCnt;
	public String score;
}
