/*
 * A brief work room entry; dlCounts is a boxed Long, so it can be null.
 */
package com.selbezo.model.entity.workshop;

import java.io.Serializable;

public class WorkRoomSimpleItems implements Serializable {
	public long id;
	public String iconUrl;
	public String name;
	public int memberCounts;
	public Long dlCounts;
	public String brief;
}
