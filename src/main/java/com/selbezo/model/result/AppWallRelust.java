/*
 * Read-only page of AppWallInfo entries paired with its Page metadata. Neither field has a setter,
 * so both come from deserialization.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.AppWallInfo;
import com.selbezo.model.entity.Page;

import java.io.Serializable;
import java.util.List;

public class AppWallRelust implements Serializable {
	private Page page;
	private List<AppWallInfo> data;

	public Page getPage() {
		return page;
	}

	public List<AppWallInfo> getData() {
		return data;
	}
}
