/*
 * Wraps the list of resource group entries returned as one result.
 */
package com.selbezo.model.entity.resource;

import java.io.Serializable;
import java.util.List;

public class ResourceGroupResult implements Serializable {
	public List<ResourceGroup> items;
}
