/*
 * Static Gson and plain file helpers that the activity uses to convert bridge messages and to read
 * and write script text; each method logs or prints errors and returns null or false instead of
 * throwing.
 */
package com.duowan.groundhog.mctools.activity.codemao;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class JsonFileHelper {
	static Gson gson = new Gson();

	/**
	 * A fresh Gson is built per call; any exception during parsing is logged and turned into null,
	 * so callers check the result for null.
	 */
	public static Object fromJson2(String json, Type type) {
		try {
			Gson g = new Gson();
			return g.fromJson(json, type);
		} catch (Exception e) {
			Log.e("CODEMAO", "gson fromJson met an error json:" + e);
		}
		return null;
	}

	/**
	 * Returns null if serialization throws; the handlers pass that value straight to the page
	 * callback.
	 */
	public static String toJson(Object obj) {
		try {
			return gson.toJson(obj);
		} catch (Exception e) {
			Log.e("CODEMAO", "gson toJson met an error object:" + obj);
		}
		return null;
	}

	/**
	 * Any existing file is deleted first; the text is encoded with the platform default charset,
	 * and true is returned only once the bytes are written, with close in finally.
	 */
	public static boolean writeFile(File file, String jsonStr) {
		boolean result = false;
		try {
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(jsonStr.getBytes());
				result = true;
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the text, or null when the file is missing or a read fails; the finally block closes
	 * the stream again and ignores errors from that close.
	 */
	public static String readFile(File file) {
		String result = null;
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuilder builder = new StringBuilder();
			String receiveString = "";
			while ((receiveString = reader.readLine()) != null) {
				builder.append(receiveString);
			}
			inputStream.close();
			result = builder.toString();
		} catch (FileNotFoundException e) {
			Log.e("CODEMAO", "File not found: " + e.toString());
			return null;
		} catch (IOException e) {
			Log.e("CODEMAO", "Can not read file: " + e.toString());
			return null;
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception e) {
			}
		}

		return result;
	}
}
