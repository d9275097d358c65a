/*
 * An access flag with info text, ShowBaseTypes entries that each carry their own submit flag, info
 * and description, current and next Medal, score numbers, and a hasMedal flag.
 */
package com.selbezo.model.entity.personalworkspace;

import com.selbezo.model.entity.loginentity.Medal;

import java.io.Serializable;
import java.util.List;

public class ContributeRightInfoResult implements Serializable {
	public int isCanAccess;
	public List<ShowBaseTypes> showBaseTypes;
	public Medal userMedal;
	public Medal comingMedal;
	public int diffResourceScore;
	public int resourceScore;
	public int extraCounts;
	public String accessInfo;
	public int hasMedal;

	public static class ShowBaseTypes implements Serializable {
		public int canSubmit;
		public String submitInfo;
		public String desc;
		public int baseTypeId;
	}
}
