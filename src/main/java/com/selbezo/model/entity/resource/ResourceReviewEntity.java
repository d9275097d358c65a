/*
 * Describes one resource under review with its approval tallies, cover and size; verify is a boxed
 * Integer, so it is null when never set.
 */
package com.selbezo.model.entity.resource;

import com.selbezo.model.entity.cloud.McType;

import java.io.Serializable;

public class ResourceReviewEntity implements Serializable {
	public long id;
	public Integer verify;
	public int approvedCounts;
	public int unapprovedCounts;
	public String coverImage;
	public String title;
	public McType mcType;
	public int objectSize;
	public long updateTime;
}
