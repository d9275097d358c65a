/*
 * One sign activity with icon, image, link, an int id and a start date as a long.
 */
package com.selbezo.model.entity.sign;

import java.io.Serializable;

public class SignActivityItem implements Serializable {
	public String iconUrl;
	public int id;
	public String imageUrl;
	public String refLinkUrl;
	public long startDate;
}
