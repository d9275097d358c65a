/*
 * Serializable holder of a single public keyword string.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class HotWordItem implements Serializable {
	public String keyword;
}
