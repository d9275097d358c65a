/*
 * Serializable result with public fields: an int access flag and info text, MapTypeDataItem types,
 * an add-on flag and id, a long id, and two ModVersionDataItem lists.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class ContributeThemeAuthResult implements Serializable {
	public int isCanAccess;
	public String accessInfo;
	public List<MapTypeDataItem> types;
	public int canAddOns;
	public int addonsId;
	public long attrNeteaseId;
	public List<ModVersionDataItem> attrBb;
	public List<ModVersionDataItem> attrPeqingxidu;
}
