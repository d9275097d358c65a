/*
 * Installs a process-wide uncaught-exception handler, but only when the stored channel equals
 * "dev2". On a crash it writes a text report to a timestamped file under mctools/log/ on external
 * storage, holding the package version, every readable Build field and the full stack trace chain.
 * uncaughtException calls handleException, which fills the shared deviceInfo map through
 * collectDeviceInfo, shows a toast from its own looper thread and saves the report; the process is
 * then killed after a three-second pause. init must run first so context and channel are set.
 * writeLog and appendLog are separate helpers that check the same channel before writing anything.
 */
package com.selbezo.core.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Created on the first getInstance call and reused by every later caller.
	 */
	private static CrashHandler instance;
	private Context context;
	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler defaultHandler;
	// 存储设备信息和异常信息
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	// 用于格式化日期,作为日志文件名的一部分
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Stays null until init or writeLog reads it from AppPreferences; "dev2" is the only value
	 * that turns on the handler, writeLog and appendLog.
	 */
	private String channel = null;

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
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
		channel = AppPreferences.getChannel(this.context);
		// For any other channel, including null, the system default handler stays installed and
		// defaultHandler stays null.
		if (channel != null && channel.equals("dev2")) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
			Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
		}
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger2.info("CrashHandler", "come into uncaughtException");
		// handleException returns false only for a null throwable, so the default handler is
		// reached only then; a null throwable with no default handler still falls through to the
		// kill branch.
		if (!handleException(ex) && defaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// Sleep一会后结束程序
			try {
				// Leaves the toast thread three seconds to show its message before the process is
				// killed.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// killProcess ends the process, and System.exit(1) follows as a second exit with a
			// non-zero status.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息并保存到文件.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		// Fills deviceInfo before saveCrashLog reads it; the map is never cleared, so repeated
		// calls overwrite the same keys.
		collectDeviceInfo(context);
		new Thread() {
			@Override
			public void run() {
				// Toast.makeText needs a thread with a Looper, so this thread prepares one; loop()
				// does not return, so the thread lives until the process is killed.
				Looper.prepare();
				Toast.makeText(context, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}.start();
		saveCrashLog(ex);
		return true;
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			// A NameNotFoundException is only logged below, and the version keys are then left out
			// of the report.
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A null versionName is stored as the text "null"; versionCode becomes a decimal
				// string, e.g. 42 gives "42".
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger2.error("CrashHandler", "an error occured when collect package info:" + e.getMessage());
		}
		// Reads Build's fields by reflection with get(null), adding entries such as MODEL=value; a
		// field whose get or toString throws is logged and skipped, and the loop goes on.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				Logger2.log("CrashHandler", field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Logger2.error("CrashHandler", "an error occured when collect crash info:" + e.getMessage());
			}
		}
	}

	/**
	 * 保存错误信息到文件中
	 * @param ex
	 * @return 返回文件名称
	 */
	private String saveCrashLog(Throwable ex) {
		// The report is key=value lines in HashMap iteration order, which is not insertion order,
		// followed by the trace text.
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// printStackTrace above already writes the Caused by sections; this loop prints each
		// cause's full trace again after them.
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		try {
			long timestamp = System.currentTimeMillis();
			String time = dateFormat.format(new Date());
			// The name looks like crash-<yyyy-MM-dd-HH-mm-ss>-<millis>.log; the millis part keeps
			// two crashes within the same second apart.
			String fileName = "crash-" + time + "-" + timestamp + ".log";
				File dir = new File(Environment.getExternalStorageDirectory(), "mctools/log/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Opened without append, so a new file is written. Any failure is logged and null
				// is returned, and handleException ignores the return value either way.
				FileOutputStream fos = new FileOutputStream(dir.getAbsoluteFile() + File.separator + fileName);
				fos.write(sb.toString().getBytes());
				fos.close();
			return fileName;
		} catch (Exception e) {
			Log.e("CrashHandler", "an error occured while writing file...", e);
		}
		return null;
	}

	/**
	 * Builds the same trace text as saveCrashLog, with each cause printed again in turn, but
	 * without the device info.
	 */
	public String getStackTrace(Throwable throwable) {
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		Throwable cause = throwable.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Appends content to a file in mctools/log/ only when context and content are non-null and the
	 * channel is "dev2"; otherwise the call does nothing. A null fileName makes a fresh
	 * crash-<time>-<millis>.log name, so each such call goes to a new file, while a given fileName
	 * is appended to across calls.
	 */
	@SuppressLint("SdCardPath")
	public void writeLog(String content, String fileName) {
		try {
			// Repeats the lookup on every call while channel is still null.
			if (channel == null) {
				channel = AppPreferences.getChannel(this.context);
			}
			if (context != null && content != null && channel != null && channel.equals("dev2")) {
				File dir;
				if (fileName == null) {
					long timestamp = System.currentTimeMillis();
					String time = dateFormat.format(new Date());
					String filename = "crash-" + time + "-" + timestamp + ".log";
					dir = new File(Environment.getExternalStorageDirectory(), "mctools/log/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(dir.getAbsoluteFile() + File.separator + filename, true);
					fos.write(content.getBytes());
					fos.close();
				} else {
					dir = new File(Environment.getExternalStorageDirectory(), "mctools/log/");
					if (!dir.exists()) {
						dir.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(dir.getAbsoluteFile() + File.separator + fileName, true);
					fos.write(content.getBytes());
					fos.close();
				}
			}
		} catch (Exception e) {
			Log.e("CrashHandler", "an error occured while writing file...", e);
		}
	}

	/**
	 * 将buffer中的数据清空
	 * 
	 * @param buffer
	 */
	public void clearBuffer(StringBuffer buffer) {
		if (buffer != null) {
			// Empties the buffer, then leaves one CRLF in it.
			buffer.delete(0, buffer.toString().length());
			buffer.append("\r\n");
		}
	}

	/**
	 * Appends only when channel is "dev2", which is set by init or writeLog; before either has
	 * run, nothing is added. Each entry gets the current time from DateFormatUtils.dateTimeSlash
	 * and ends in CRLF, and a null buffer throws inside the try and is caught.
	 */
	public void appendLog(StringBuffer buffer,String content) {
		try {
			if(channel != null && channel.equals("dev2")){
				buffer.append(content + " time is" + DateFormatUtils.dateTimeSlash.format(new java.util.Date()) + "\r\n");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
