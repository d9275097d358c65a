/*
 * Wraps a single WorkshopInfo under the key studio.
 */
package com.selbezo.model.entity.workshop;

import java.io.Serializable;

public class WorkshopInfoResult implements Serializable {
	public WorkshopInfo studio;
}
