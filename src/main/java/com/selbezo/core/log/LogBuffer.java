/*
 * Collects timestamped log lines per key in memory and, on flush, appends each key's text to
 * <key>.txt under mctools/log/ on external storage, but only when the stored channel equals
 * devChannel. append builds one growing string per key in the shared entries map; flush writes
 * them out and then clears the map. init must supply a context before the channel can be read.
 */
package com.selbezo.core.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.util.DateFormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class LogBuffer {
	private static LogBuffer instance;
	private Context context;
	private String channel = null;
	/**
	 * LinkedHashMap keeps keys in first-append order, so flush writes the files in that order.
	 */
	private HashMap<String, String> entries = new LinkedHashMap<String, String>();
	private String devChannel = "dev2";
	private String logDir = null;

	/** 获取LogBuffer实例 ,单例模式 */
	public static LogBuffer getInstance() {
		if (instance == null) {
			instance = new LogBuffer();
		}
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
	}

	public void append(String key, String message) {
		try {
			if (channel == null && context != null) {
				channel = AppPreferences.getChannel(this.context);
			}
			// While channel is still null (no context given yet), equals throws and the catch
			// drops the message. Each message is prefixed with CRLF and suffixed with the time,
			// e.g. two appends to "a" give "\r\nm1 time :t1\r\nm2 time :t2".
			if (channel.equals(devChannel) && message != null && key != null) {
				String entity = entries.get(key);
				if (entity == null) {
					entity = "";
				}
				entity += "\r\n" + message + " time :" + DateFormatUtils.dateTimeSlash.format(new Date());
				entries.put(key, entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SdCardPath")
	public void flush() {
		try {
			if (channel == null && context != null) {
				channel = AppPreferences.getChannel(this.context);
			}
			// Computed once and cached with a trailing separator, so key + ".txt" can be appended
			// directly.
			if(logDir == null) {
				logDir = new File(Environment.getExternalStorageDirectory(), "mctools/log/").getAbsolutePath() + File.separator;
			}
			// entries is cleared only inside this branch, so when storage is not mounted the
			// buffered text stays for a later flush.
			if (channel.equals(devChannel) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//保证一定要有SD卡
				if (entries.size() > 0) {
					Set<String> keys = entries.keySet();
					for (String key : keys) {
						String value = entries.get(key);
						String fileName = logDir + key + ".txt";
						File dir = new File(logDir);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						if (value != null) {
							// Append mode, so each flush adds to what earlier flushes wrote for
							// the key. An exception part way skips clear(), and keys already
							// written are written again on the next flush.
							FileOutputStream fos = new FileOutputStream(fileName, true);
							fos.write(value.getBytes());
							fos.close();
						}
					}
				}
				entries.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
