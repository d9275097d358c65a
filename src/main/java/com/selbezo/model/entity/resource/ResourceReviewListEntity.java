/*
 * Carries a list of resource review entries under the key dataItems.
 */
package com.selbezo.model.entity.resource;

import java.io.Serializable;
import java.util.List;

public class ResourceReviewListEntity implements Serializable {
	public List<ResourceReviewEntity> dataItems;
}
