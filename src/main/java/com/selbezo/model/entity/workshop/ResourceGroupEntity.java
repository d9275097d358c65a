/*
 * Lists works summaries under dataItems, with a timestamp kept as a string rather than a long.
 */
package com.selbezo.model.entity.workshop;

import com.selbezo.model.entity.personalworkspace.PersonalWorksSummary;

import java.io.Serializable;
import java.util.List;

public class ResourceGroupEntity implements Serializable {
	public List<PersonalWorksSummary> dataItems;
	public String timestamp;
}
