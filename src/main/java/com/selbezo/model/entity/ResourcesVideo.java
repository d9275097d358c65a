/*
 * Video data: a cover image, a vid string, and a list of JsToJavaResponse.ClearItem entries.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class ResourcesVideo implements Serializable {
	public String coverImage;
	public List<JsToJavaResponse.ClearItem> items;
	public String vid;
}
