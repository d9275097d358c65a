/*
 * Read-only list of ResourceDetailEntity entries. dataItems stays null unless deserialization
 * fills it, so check it before iterating.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.ResourceDetailEntity;

import java.io.Serializable;
import java.util.List;

public class UserContributeResult implements Serializable {
	private List<ResourceDetailEntity> dataItems;

	public List<ResourceDetailEntity> getDataItems() {
		return dataItems;
	}
}
