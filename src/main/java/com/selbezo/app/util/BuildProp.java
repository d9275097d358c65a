/*
 * Reads the system build.prop file from the root directory into a Properties table and looks keys
 * up with a caller-supplied default. Each getInstance call builds a new instance and rereads the
 * file, and a missing or unreadable file surfaces as an IOException from getInstance.
 */
package com.selbezo.app.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {
	private final Properties properties;

	private BuildProp() throws IOException {
		properties = new Properties();
		// 读取系统配置信息build.prop类
		properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
	}

	public String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}

	public static BuildProp getInstance() throws IOException {
		return new BuildProp();
	}
}
