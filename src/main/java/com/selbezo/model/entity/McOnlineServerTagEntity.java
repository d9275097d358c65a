/*
 * Serializable tag with a public name and an int id.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class McOnlineServerTagEntity implements Serializable {
	public String name;
	public int id;
}
