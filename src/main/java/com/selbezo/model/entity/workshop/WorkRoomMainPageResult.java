/*
 * Feeds the work room main page with hot studios plus two lists of works summaries, hot and
 * latest.
 */
package com.selbezo.model.entity.workshop;

import com.selbezo.model.entity.personalworkspace.PersonalWorksSummary;

import java.io.Serializable;
import java.util.List;

public class WorkRoomMainPageResult implements Serializable {
	public List<WorkRoomSimpleItems> hotStudio;
	public List<PersonalWorksSummary> hotResources;
	public List<PersonalWorksSummary> latestResources;
}
