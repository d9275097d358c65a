/*
 * Carries a single totalCount, used as the statPv of VideoSimpleInfo.
 */
package com.selbezo.model.entity.video;

import java.io.Serializable;

public class VideoPvInfo implements Serializable {
	public int totalCount;
}
