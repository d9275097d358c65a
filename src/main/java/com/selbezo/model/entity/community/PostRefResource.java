/*
 * Referenced resource summary. The Integer and Long fields may be null, unlike the int dataTypeId,
 * which defaults to 0.
 */
package com.selbezo.model.entity.community;

import java.io.Serializable;

public class PostRefResource implements Serializable {
	public String coverImage;
	public String title;
	public Integer innerTypeId;
	public String authorUserName;
	public Integer objectSize;
	public Long resourceId;
	public int dataTypeId;
}
