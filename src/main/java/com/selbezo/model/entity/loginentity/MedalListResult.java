/*
 * Medals split into two lists, reachItems and unreachItems.
 */
package com.selbezo.model.entity.loginentity;

import java.io.Serializable;
import java.util.List;

public class MedalListResult implements Serializable {
	public List<Medal> reachItems;
	public List<Medal> unreachItems;
}
