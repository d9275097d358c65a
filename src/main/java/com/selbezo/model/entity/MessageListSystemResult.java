/*
 * List of MessagePublicEntity entries with one long timestamp for the list.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class MessageListSystemResult implements Serializable {
	public List<MessagePublicEntity> items;
	public long timestamp;
}
