/*
 * Holder for a single long timestamp, which stays 0 until assigned.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class MessagePrivateSendResponeEntity implements Serializable {
	public long timestamp;
}
