/*
 * Lists the works summaries returned for a work room.
 */
package com.selbezo.model.entity.workshop;

import com.selbezo.model.entity.personalworkspace.PersonalWorksSummary;

import java.io.Serializable;
import java.util.List;

public class WorkRoomWorkListResult implements Serializable {
	public List<PersonalWorksSummary> items;
}
