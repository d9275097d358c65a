/*
 * Serializable theme record: String id, name, link URL, int base type id and button image URL.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ContributeTheme implements Serializable {
	public String id;
	public String themeName;
	public String refLinkUrl;
	public int baseTypeId;
	public String buttonImageUrl;
}
