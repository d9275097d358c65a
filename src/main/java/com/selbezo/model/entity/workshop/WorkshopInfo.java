/*
 * The full workshop profile: identity, images, attributes, text and counters, plus memberType and
 * subscribe codes.
 */
package com.selbezo.model.entity.workshop;

import java.io.Serializable;
import java.util.List;

public class WorkshopInfo implements Serializable {
	public String iconUrl;
	public String name;
	public int member;
	public int memberType;
	public long id;
	public int noticeCounts;
	public String borderImage;
	public List<WorkshopAttribute> studioAttrs;
	public String description;
	public int fansCounts;
	/**
	 * A boxed Integer, so it may be null; WorkRoomSimpleItems uses a Long for the same name.
	 */
	public Integer dlCounts;
	public int resourcesCounts;
	public int memberCounts;
	public int subscribe;
	public String brief;
}
