/*
 * Lists simple work room items returned as one result.
 */
package com.selbezo.model.entity.workshop;

import java.io.Serializable;
import java.util.List;

public class WorkRoomListResult implements Serializable {
	public List<WorkRoomSimpleItems> items;
}
