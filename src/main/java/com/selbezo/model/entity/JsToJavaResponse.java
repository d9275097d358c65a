/*
 * Serializable message whose fields are all read through getters: object id, type, src, text,
 * image, file size, position and count. It also holds lists of ImageItem and ClearItem and a Vars
 * object. The nested static classes are plain holders too; Vars.curDefinition is the only public
 * field among them.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class JsToJavaResponse implements Serializable {
	private String objectId;
	private String type;
	private String src;
	private String text;
	private String image;
	private long fileSize;
	private int position;
	private int count;
	private List<ImageItem> images;
	private Vars vars;
	private List<ClearItem> items;

	public String getObjectId() {
		return objectId;
	}

	public String getType() {
		return type;
	}

	public String getSrc() {
		return src;
	}

	public String getText() {
		return text;
	}

	public String getImage() {
		return image;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getPosition() {
		return position;
	}

	public int getCount() {
		return count;
	}

	public List<ImageItem> getImages() {
		return images;
	}

	public Vars getVars() {
		return vars;
	}

	public List<ClearItem> getItems() {
		return items;
	}

	/**
	 * Pairs one definition label with its list of URL strings.
	 */
	public static class ClearItem implements Serializable {
		private List<String> urls;
		private String definition;

		public List<String> getUrls() {
			return urls;
		}

		public String getDefinition() {
			return definition;
		}
	}

	/**
	 * Holds one image's src and alt text, read through getters.
	 */
	public static class ImageItem implements Serializable {
		private String src;
		private String alt;

		public String getSrc() {
			return src;
		}

		public String getAlt() {
			return alt;
		}
	}

	/**
	 * Exposes vid through a getter, while curDefinition is a public field that callers can set
	 * directly.
	 */
	public static class Vars implements Serializable {
		private String vid;
		public String curDefinition;

		public String getVid() {
			return vid;
		}
	}
}
