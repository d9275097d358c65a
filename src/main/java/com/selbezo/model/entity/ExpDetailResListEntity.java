/*
 * Serializable grouping of ResourceDetailEntity lists by kind: map, plugin, texture, skin and
 * addon, each a public field.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class ExpDetailResListEntity implements Serializable {
	public List<ResourceDetailEntity> map;
	public List<ResourceDetailEntity> plugin;
	public List<ResourceDetailEntity> texture;
	public List<ResourceDetailEntity> skin;
	public List<ResourceDetailEntity> addon;
}
