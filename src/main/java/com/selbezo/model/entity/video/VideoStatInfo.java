/*
 * Counts lights, views and comments; comments use a long, the others an int.
 */
package com.selbezo.model.entity.video;

import java.io.Serializable;

public class VideoStatInfo implements Serializable {
	public int lightCounts;
	public int pvCounts;
	public long commentCounts;
}
