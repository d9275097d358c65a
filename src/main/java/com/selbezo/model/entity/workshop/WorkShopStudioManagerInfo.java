/*
 * Holds one manager type code and its remain count.
 */
package com.selbezo.model.entity.workshop;

import java.io.Serializable;

public class WorkShopStudioManagerInfo implements Serializable {
	public int managerType;
	public int remain;
}
