/*
 * Shared holder for sound resources. It finds the mctools/sound folder, creating it if needed,
 * names type-9 items by id with .zip, and wraps a public map from resource id to an integer tag.
 */
package com.selbezo.core.sound;

import android.os.Environment;

import com.selbezo.model.persistence.McResources;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SoundCache {
	private static SoundCache instance = new SoundCache();
	public Map<Long, Integer> resourceIndex = new HashMap<Long, Integer>();

	public static SoundCache getInstance() {
		return instance;
	}

	public File getSoundDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "mctools"
				+ File.separator + "sound");
		if (!dir.exists()) dir.mkdirs();
		return dir;
	}

	/**
	 * Returns null for a null item, a null type, or any type other than 9.
	 */
	public String getFileName(McResources item) {

		if (item != null && item.getBaseTypeId() != null) {
			String fileName = null;
			if (item.getBaseTypeId() == 9) {

				fileName = item.getId() + ".zip";
			}
			return fileName;
		}
		return null;

	}

	public boolean contains(Long key) {
		return resourceIndex.containsKey(key);
	}

	public Integer get(Long key) {
		return resourceIndex.get(key);
	}

	public void put(Long key, Integer tag) {
		resourceIndex.put(key, tag);
	}

	public void remove(Long key) {
		resourceIndex.remove(key);
	}
}
