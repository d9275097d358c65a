/*
 * Serializable result whose public list holds HotWordSub keyword groups.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class HotWordResult implements Serializable {
	public List<HotWordSub> hotSearchKeyword;
}
