/*
 * One video group together with the list of its grouped video items.
 */
package com.selbezo.model.entity.video;

import java.io.Serializable;
import java.util.List;

public class GatherGroupedVideo implements Serializable {
	public List<VideoGroupItemInfo> items;
	public VideoGroupInfo group;
}
