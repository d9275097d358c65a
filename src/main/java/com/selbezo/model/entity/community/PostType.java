/*
 * Post category: an int order number, a name and an id.
 */
package com.selbezo.model.entity.community;

import java.io.Serializable;

public class PostType implements Serializable {
	public int orderNum;
	public String name;
	public int id;
}
