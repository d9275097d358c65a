/*
 * Serializable server listing with public fields; snapshots and tagIds are String arrays, and
 * score is held as a String.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class McOnlineServerEntity implements Serializable {
	public String[] snapshots;
	public String name;
	public String description;
	public String gameVer;
	public String id;
	public String qq;
	public String[] tagIds;
	public int online;
	public int curPlayerCnt;
	public int maxPlayerCnt;
	public String score;
}
