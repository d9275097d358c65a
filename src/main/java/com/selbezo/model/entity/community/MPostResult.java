/*
 * List of Post items together with the MTopic they belong to.
 */
package com.selbezo.model.entity.community;

import java.io.Serializable;
import java.util.List;

public class MPostResult implements Serializable {
	public List<Post> tiebaTopicItems;
	public MTopic tiebaTopic;
}
