/*
 * Two MapResourceListItemRespone results, fields mc and perw, and either may be null.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ResourceSearchRespone implements Serializable {
	public MapResourceListItemRespone mc;
	public MapResourceListItemRespone perw;
}
