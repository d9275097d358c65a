/*
 * Shared instance for texture packs. It finds the mctools/texture and
 * games/com.mojang/resource_packs folders and creates them if they are missing. It builds file
 * names from resource items and keeps a public map from resource id to an integer, in which
 * markDisabled stores 0. clearTexturePacks clears the enable flag, empties the pack name and
 * rewrites resource_packs.txt with a single Minecraft line.
 */
package com.selbezo.core.texture;

import android.content.Context;
import android.os.Environment;

import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.persistence.McResources;
import com.selbezo.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TexturePackManager {
	private static TexturePackManager instance = new TexturePackManager();
	public Map<Long, Integer> resourceIndex = new HashMap<Long, Integer>();

	public static TexturePackManager getInstance() {

		return instance;
	}

	private TexturePackManager() {

	}

	/**
	 * The enable flag and the pack name live in preferences opened with different modes. Each edit
	 * is committed at once, before the file is written.
	 */
	public void clearTexturePacks() {
		ToolUtils.getPreferences(Context.MODE_PRIVATE).edit()
				.putBoolean("zz_texture_pack_enable", false).commit();
		ToolUtils.getPreferences(Context.MODE_WORLD_READABLE).edit()
				.putString("texturePack", "").commit();
		File resourcePackFile = new File(
				Environment.getExternalStorageDirectory(), "games"
						+ File.separator + "com.mojang" + File.separator
						+ "minecraftpe" + File.separator + "resource_packs.txt");
		FileUtils.writeToFile(resourcePackFile, "Minecraft\n", false);
	}

	public File getTextureDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "mctools"
				+ File.separator + "texture");
		if (!dir.exists()) dir.mkdirs();
		return dir;
	}

	public File getResourcePackDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "games"
				+ File.separator + "com.mojang" + File.separator
				+ "resource_packs" + File.separator);
		if (!dir.exists()) dir.mkdirs();
		return dir;
	}

	/**
	 * Type 4 gives id.zip. Type 104 adds L_ only when the title lacks it, so "ore" and "L_ore"
	 * both give "L_ore.zip". Any other type gives an empty string. A null item or a null type
	 * gives null.
	 */
	public String getFileName(McResources item) {

		if (item != null && item.getBaseTypeId() != null) {
			String fileName = "";
			if (item.getBaseTypeId() == 4) {
				fileName = item.getId() + ".zip";
			}
			else if (item.getBaseTypeId() == 104) {
				if (!item.getTitle().startsWith("L_"))
					fileName = "L_";
				fileName += item.getTitle() + ".zip";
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

	public void markDisabled(Long key) {
		resourceIndex.put(key, 0);
	}
}
