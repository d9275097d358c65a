/*
 * Serializable response listing MCDownloadInfos entries in its public versions field.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class MCDownloadInfosResponeOld implements Serializable {
	public List<MCDownloadInfos> versions;
}
