/*
 * Read-only list of ContributeFileItem entries. dataItems stays null unless deserialization fills
 * it, so check it before iterating.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.ContributeFileItem;

import java.io.Serializable;
import java.util.List;

public class ContributeUploadFileResult implements Serializable {
	private List<ContributeFileItem> dataItems;

	public List<ContributeFileItem> getDataItems() {
		return dataItems;
	}
}
