/*
 * Lists the bulletins of a workshop.
 */
package com.selbezo.model.entity.workshop;

import java.io.Serializable;
import java.util.List;

public class WorkshopBulletinResult implements Serializable {
	public List<WorkshopBulletin> items;
}
