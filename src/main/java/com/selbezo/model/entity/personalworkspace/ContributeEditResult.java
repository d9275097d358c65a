/*
 * Two ModVersionDataItem attribute lists, MapTypeDataItem types, int canContribute and canAddOns
 * values, an info string, an int addonsId, and one long id.
 */
package com.selbezo.model.entity.personalworkspace;

import com.selbezo.model.entity.MapTypeDataItem;
import com.selbezo.model.entity.ModVersionDataItem;

import java.io.Serializable;
import java.util.List;

public class ContributeEditResult implements Serializable {
	public List<ModVersionDataItem> attrBb;
	public int canContribute;
	public List<ModVersionDataItem> attrPeqingxidu;
	public List<MapTypeDataItem> types;
	public String contributeInfo;
	public int canAddOns;
	public int addonsId;
	public long attrNeteaseId;
}
