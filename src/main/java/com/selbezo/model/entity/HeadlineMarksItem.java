/*
 * Serializable attribute tag used in HeadlineEntity's marks list, with an id, name, base type id,
 * code, parent id and icon path, each stored and returned unchanged.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

/**
 * 
 * description : 视图列表专栏
 */
@SuppressWarnings("serial")
public class HeadlineMarksItem implements Serializable {
	private static final long serialVersionUID = 5156568195210428199L;

	/**
	 * Every field is a wrapper or a String and reads as null until set.
	 */
	private Integer attributeId;

	private String attributeName;

	private Integer baseTypeId;

	private String attributeCode;
	
	private Integer parentId;
	
	/**
	 * Returned as stored; unlike HeadlineEntity's cover image getters, no Constant.ImgUrl prefix
	 * is added, so callers receive whatever path form was set.
	 */
	private String iconPath;
	

	


	public String getIconPath() {
		return iconPath;
	}



	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}



	public Integer getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(Integer attributeId) {
		this.attributeId = attributeId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public Integer getBaseTypeId() {
		return baseTypeId;
	}

	public void setBaseTypeId(Integer baseTypeId) {
		this.baseTypeId = baseTypeId;
	}

	public String getAttributeCode() {
		return attributeCode;
	}

	public void setAttributeCode(String attributeCode) {
		this.attributeCode = attributeCode;
	}



	public Integer getParentId() {
		return parentId;
	}



	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

}
