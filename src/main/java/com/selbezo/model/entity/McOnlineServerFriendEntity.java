/*
 * Serializable game record: creator name and icon, current and maximum players, name, version, map
 * size and mode.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class McOnlineServerFriendEntity implements Serializable {
	public String creatorName;
	public int curPlayers;
	public int maxPlayers;
	public String name;
	public String gameVerNoV;
	public String mapSize;
	public String gameMode;
	public String creatorIcon;
}
