/*
 * Read-only list of ContributeImageItem entries. dataItems stays null unless deserialization fills
 * it, so check it before iterating.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.ContributeImageItem;

import java.io.Serializable;
import java.util.List;

public class ContributeUploadImagesResult implements Serializable {
	private List<ContributeImageItem> dataItems;

	public List<ContributeImageItem> getDataItems() {
		return dataItems;
	}
}
