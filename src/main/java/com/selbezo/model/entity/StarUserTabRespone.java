/*
 * List of StarUserTabEntity tabs, null until assigned.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class StarUserTabRespone implements Serializable {
	public List<StarUserTabEntity> types;
}
