/*
 * Pairs one group's item info with the works summary it points to, as one serializable list entry.
 */
package com.selbezo.model.entity.resource;

import com.selbezo.model.entity.personalworkspace.PersonalWorksSummary;

import java.io.Serializable;

public class ResourceGroup implements Serializable {
	public ResourceGroupItemInfo msgInfo;
	public PersonalWorksSummary object;
}
