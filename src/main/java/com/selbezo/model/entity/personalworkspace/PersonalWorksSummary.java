package com.selbezo.model.entity.personalworkspace;

import com.selbezo.model.entity.Definitions;
import com.selbezo.model.entity.McServerVersion;
import com.selbezo.model.entity.ResourceStatModel;
import com.selbezo.model.entity.cloud.McType;

import java.io.Serializable;
import java.util.List;

/**
 * Summary of one work: type ids, cover, title, brief text, McType, ResourceStatModel stats,
 * encrypt type, Definitions label and list, McServerVersion list, publish time, type name,
 * recommend value and collect flag. id and resourcesId are separate longs.
 */
public class PersonalWorksSummary implements Serializable {
	public int baseTypeId;
	public String coverImage;
	public String title;
	public String briefDesc;
	public McType mcType;
	public ResourceStatModel statDl;
	public int encryptType;
	public Definitions markLabel;
	public String ext1;
	public List<McServerVersion> versions;
	public List<Definitions> definitions;
	public long id;
	public long resourcesId;
	public long publishTime;
	public String typeName;
	public int recommend;
	public boolean collect;
}
