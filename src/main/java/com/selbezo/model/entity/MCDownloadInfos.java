/*
 * Serializable set of public download fields for one version: plain, _23, _42 and BD URLs, MD5
 * strings for the three non-BD URLs, and title and tip text.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class MCDownloadInfos implements Serializable {
	public String version;
	public String MC_DL_URL_23;
	public String MC_DL_URL_42;
	public String MC_DL_URL_BD_23;
	public String MC_DL_URL_BD_42;
	public String MC_DL_URL;
	public String MC_DL_URL_BD;
	public String MC_DL_URL_23_MD5;
	public String MC_DL_URL_42_MD5;
	public String MC_DL_URL_MD5;
	public String MC_DL_URL_TITLE;
	public String MC_DL_URL_TIP;
}
