/*
 * Holds a count, a list of UserDownloadItems and a lastId for one batch of downloads; count and
 * lastId are primitives, so they read 0 when never set, while items reads null.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.UserDownloadItems;

import java.io.Serializable;
import java.util.List;

public class UserDownloadResult implements Serializable{

	private static final long serialVersionUID = 3449936729660155222L;
	
	private int count;
	
	private List<UserDownloadItems> items;
	
	private long lastId;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<UserDownloadItems> getItems() {
		return items;
	}

	public void setItems(List<UserDownloadItems> items) {
		this.items = items;
	}

	public long getLastId() {
		return lastId;
	}

	public void setLastId(long lastId) {
		this.lastId = lastId;
	}
}
