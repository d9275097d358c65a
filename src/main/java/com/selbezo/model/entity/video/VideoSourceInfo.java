/*
 * Lists a video's playback sources; each DefinitionInfo groups the URLs for one definition
 * together with a size held as a long.
 */
package com.selbezo.model.entity.video;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoSourceInfo implements Serializable {
	public String vid;
	public String src;
	public ArrayList<DefinitionInfo> items;

	public static class DefinitionInfo implements Serializable {
		public ArrayList<String> urls;
		public String definition;
		public long size;
	}
}
