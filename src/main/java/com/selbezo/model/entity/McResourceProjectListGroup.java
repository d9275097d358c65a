/*
 * Serializable outer holder of McResourceProjectListEntity group types, the top of the three
 * nested project list types.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class McResourceProjectListGroup implements Serializable {
	private List<McResourceProjectListEntity> groupTypes;

	public List<McResourceProjectListEntity> getGroupTypes() {
		return groupTypes;
	}
}
