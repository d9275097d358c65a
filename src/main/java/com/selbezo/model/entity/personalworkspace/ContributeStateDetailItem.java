/*
 * Record with long ids, an int base type, a contribute flag, a title and a verify status.
 */
package com.selbezo.model.entity.personalworkspace;

import java.io.Serializable;

public class ContributeStateDetailItem implements Serializable {
	public long id;
	public long resourceId;
	public int baseTypeId;
	public int isContribute;
	public String title;
	public int verifyStatus;
}
