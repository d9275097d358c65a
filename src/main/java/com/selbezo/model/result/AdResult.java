/*
 * Read-only holder for a list of AdInfo. With no setter, only deserialization or reflection can
 * fill data.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.AdInfo;

import java.io.Serializable;
import java.util.List;

public class AdResult implements Serializable {
	private List<AdInfo> data;

	public List<AdInfo> getData() {
		return data;
	}
}
