/*
 * Public list of ContributeThemeDataItem plus hasPage. hasPage is a boxed Integer, so it can be
 * null as well as a number.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.ContributeThemeDataItem;

import java.io.Serializable;
import java.util.List;

public class ContributeThemeStateListResult implements Serializable {
	public List<ContributeThemeDataItem> dataItems;
	public Integer hasPage;
}
