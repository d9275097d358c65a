/*
 * One workshop bulletin with title, content, id, creation time and an int topest flag.
 */
package com.selbezo.model.entity.workshop;

import java.io.Serializable;

public class WorkshopBulletin implements Serializable {
	public String title;
	public int topest;
	public long createTime;
	public String content;
	public long id;
}
