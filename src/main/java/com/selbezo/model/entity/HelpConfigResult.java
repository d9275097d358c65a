/*
 * Serializable help config: a top-level HelpConfigItem list and an int onlineflag.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class HelpConfigResult implements Serializable {
	public List<HelpConfigItem> items;
	public int onlineflag;
}
