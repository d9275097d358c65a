/*
 * Post list, typed concretely as ArrayList rather than List.
 */
package com.selbezo.model.entity.community;

import java.io.Serializable;
import java.util.ArrayList;

public class PostList implements Serializable {
	public ArrayList<Post> items;
}
