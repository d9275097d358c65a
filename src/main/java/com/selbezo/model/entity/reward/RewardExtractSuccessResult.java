/*
 * Returns success items as a list of string-to-string maps with no fixed fields.
 */
package com.selbezo.model.entity.reward;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RewardExtractSuccessResult implements Serializable {
	public List<Map<String,String>> items;
}
