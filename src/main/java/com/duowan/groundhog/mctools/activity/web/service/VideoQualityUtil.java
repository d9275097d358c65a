/*
 * Translates video quality and resolution strings into levels 0 to 3, and levels back into display
 * names, by comparing the input against fixed strings in order. Each method starts from a default
 * level of 0 or an initial name, and keeps it when the input is empty according to
 * TextUtil.isEmpty or matches nothing.
 */
package com.duowan.groundhog.mctools.activity.web.service;

import com.selbezo.model.entity.TextUtil;

public class VideoQualityUtil {

	// Maps a quality string to a level from 0 to 3
	public static int toQualityLevel(String quality) {
		int qualityLevel = 0;
		if (TextUtil.isEmpty(quality)) {
			qualityLevel = 0;
		} else if (quality.equals("")) {
			qualityLevel = 0;
		} else if (quality.equals("")) {
			qualityLevel = 1;
		} else if (quality.equals("")) {
			qualityLevel = 2;
		} else if (quality.equals("")) {
			qualityLevel = 3;
		}
		return qualityLevel;
	}
	
	// Maps a resolution string to a level from 0 to 3
	public static int toResolutionLevel(String resolution) {
		int resolutionLevel = 0;
		if (TextUtil.isEmpty(resolution)) {
			resolutionLevel = 0;
		} else if (resolution.equals("") ||resolution.equals("")) {
			resolutionLevel = 0;
		} else if (resolution.equals("") ||resolution.equals("")) {
			resolutionLevel = 1;
		} else if (resolution.equals("") ||resolution.equals("")) {
			resolutionLevel = 2;
		} else if (resolution.equals("") ||resolution.equals("")) {
			resolutionLevel = 3;
		}
		return resolutionLevel;
	}
	
	/**
	 * Turns a quality string into its display name; input that matches nothing keeps the initial
	 * name.
	 */
	public static String toQualityName(String quality) {
		String name = "";
		if (TextUtil.isEmpty(quality)) {
			name = "";
		} else if (quality.equals("")) {
			name = "";
		} else if (quality.equals("")) {
			name = "";
		} else if (quality.equals("")) {
			name = "";
		} else if (quality.equals("")) {
			name = "";
		}
		return name;
	}

	public static String qualityNameOf(int qualityLevel) {
		String name = "";
		// Levels outside 0 to 3 match no case and return the initial name.
		switch (qualityLevel) {
		case 0:
			name = "";
			break;
		case 1:
			name = "";
			break;
		case 2:
			name = "";
			break;
		case 3:
			name = "";
			break;
		}
		return name;
	}

	/**
	 * Works like qualityNameOf but for resolution levels; out-of-range levels return the initial
	 * name.
	 */
	public static String resolutionNameOf(int resolutionLevel) {
		String name = "";
		switch (resolutionLevel) {
		case 0:
			name = "";
			break;
		case 1:
			name = "";
			break;
		case 2:
			name = "";
			break;
		case 3:
			name = "";
			break;
		}
		return name;
	}
}
