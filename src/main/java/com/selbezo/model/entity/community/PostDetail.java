/*
 * A Post together with its int isStore flag and its PostReply list.
 */
package com.selbezo.model.entity.community;

import java.io.Serializable;
import java.util.List;

public class PostDetail implements Serializable {
	public Post tie;
	public int isStore;
	public List<PostReply> tieComments;
}
