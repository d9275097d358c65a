/*
 * Serializable help entry with a title and URL. Its list holds child HelpConfigItem entries, so
 * entries form a tree of any depth.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class HelpConfigItem implements Serializable {
	private String title;
	private String url;
	private List<HelpConfigItem> list;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public List<HelpConfigItem> getList() {
		return list;
	}
}
