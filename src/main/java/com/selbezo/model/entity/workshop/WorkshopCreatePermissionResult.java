/*
 * Reports through an int flag and a description whether a workshop may be created.
 */
package com.selbezo.model.entity.workshop;

import java.io.Serializable;

public class WorkshopCreatePermissionResult implements Serializable {
	public int canCreate;
	public String desc;
}
