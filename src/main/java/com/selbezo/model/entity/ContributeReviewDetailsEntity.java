/*
 * Extends McResources with public fields for the submitting user, verify status, approved and
 * unapproved counts, and a list of ResourcesImages.
 */
package com.selbezo.model.entity;

import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.persistence.McResources;

import java.util.List;

public class ContributeReviewDetailsEntity extends McResources {
	public UserInfo user;
	public int verifyStatus;
	public int approvedCounts;
	public int unapprovedCounts;
	public List<ResourcesImages> resourcesImages;
}
