/*
 * Serializable resource whose fields are all public: id, title, description, address, cover image,
 * verify status and opinion, McType, an image list, and two ModVersionDataItem lists for versions
 * and definitions.
 */
package com.selbezo.model.entity;

import com.selbezo.model.entity.cloud.McType;

import java.io.Serializable;
import java.util.List;

public class ContributeThemeResource implements Serializable {
	public String verifyOpinion;
	public long id;
	public int verifyStatus;
	public String title;
	public List<ModVersionDataItem> versions;
	public String description;
	public List<DataImages> resourcesImages;
	public String coverImage;
	public String address;
	public McType mcType;
	public List<ModVersionDataItem> definitions;
}
