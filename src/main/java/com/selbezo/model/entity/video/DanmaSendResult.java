/*
 * Holds the content string of a sent danma.
 */
package com.selbezo.model.entity.video;

import java.io.Serializable;

public class DanmaSendResult implements Serializable {
	public String content;
}
