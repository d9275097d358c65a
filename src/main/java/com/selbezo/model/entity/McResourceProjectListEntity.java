/*
 * Serializable group type label with its list of McResourceProjectEntity groups, both read only
 * through getters.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class McResourceProjectListEntity implements Serializable {
	private String groupType;
	private List<McResourceProjectEntity> groups;

	public String getGroupType() {
		return groupType;
	}

	public List<McResourceProjectEntity> getGroups() {
		return groups;
	}
}
