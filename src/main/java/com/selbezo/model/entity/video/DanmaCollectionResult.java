/*
 * Returns a batch of danma items along with a hasNext flag.
 */
package com.selbezo.model.entity.video;

import java.io.Serializable;
import java.util.List;

public class DanmaCollectionResult implements Serializable {
	public List<DanmaItem> items;
	public boolean hasNext;
}
