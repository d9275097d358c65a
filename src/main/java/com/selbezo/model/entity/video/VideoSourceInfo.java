package com.selbezo.model.entity.video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoSourceInfo implements Serializable {
	public String vid;
	public String src;
	public List<DefinitionInfo> items;

	public static class DefinitionInfo implements Serializable {
		public ArrayList<String> urls;
		public String definition;
		public long size;
	}
}
