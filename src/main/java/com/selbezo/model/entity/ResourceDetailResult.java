/*
 * Read-only wrapper around one ResourceDetailRespone, which is null when unset.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ResourceDetailResult implements Serializable {
	private ResourceDetailRespone result;

	public ResourceDetailRespone getResult() {
		return result;
	}
}
