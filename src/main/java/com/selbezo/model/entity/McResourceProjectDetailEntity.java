/*
 * Serializable pairing of a top group entity with a list of resource detail entities; the
 * accessors store and return both unchanged, and both start null.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
public class McResourceProjectDetailEntity implements Serializable {
	private static final long serialVersionUID = -3530200523477518409L;

	/**
	 * getResources returns this list itself, so edits made by a caller change this object.
	 */
	private List<ResourceDetailEntity> resources;
	private McResourceProjectTopEntity group;

	public List<ResourceDetailEntity> getResources() {
		return resources;
	}

	public void setResources(List<ResourceDetailEntity> resources) {
		this.resources = resources;
	}

	public McResourceProjectTopEntity getGroup() {
		return group;
	}

	public void setGroup(McResourceProjectTopEntity group) {
		this.group = group;
	}

}
