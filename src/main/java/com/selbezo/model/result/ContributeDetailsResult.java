/*
 * Carries a single DataResource under the field name resources. There is no setter.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.DataResource;

import java.io.Serializable;

public class ContributeDetailsResult implements Serializable {
	private DataResource resources;

	public DataResource getResources() {
		return resources;
	}
}
