/*
 * One danma entry: its content and a show time as a long.
 */
package com.selbezo.model.entity.video;

import java.io.Serializable;

public class DanmaItem implements Serializable {
	public long showTime;
	public String content;
}
