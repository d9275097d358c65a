/*
 * Reports device memory in two ways: the total from the first line of /proc/meminfo, documented as
 * KB, and what is available now from ActivityManager in bytes, so the two results use different
 * units.
 */
package com.selbezo.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 获取系统内存信息
 */
public class MemoryUtil {

	/**
	 * 获取系统总内存,单位是KB
	 * @param context 可传入应用程序上下文
	 * @return 系统总内存,单位是KB
	 */
	public static long getTotalMemory(Context context){    
	    long totalMem = 0;
	    //这个方法获取到的是一个String，得到的结果如：MemTotal:         362096 kB    
	    try {
	    	FileReader fr = new FileReader("/proc/meminfo");
	    	BufferedReader br = new BufferedReader(fr, 2048);
	    	// Only the first line is read, cut from the MemTotal: label onward; a read or
	    	// number-parse failure is printed and 0 is returned.
	    	String text = br.readLine();
	    	text = text.substring(text.indexOf("MemTotal:"));
	    	br.close();
	    	text = text.replaceAll("", "");
	    	totalMem = Long.parseLong(text);
	    } catch (IOException e) {    
	       e.printStackTrace();  
	    } catch (NumberFormatException e) {
			e.printStackTrace();
		}

	    return totalMem;    
	}  


	/**
	 * 获取系统当前的可用内存,单位是字节
	 * @param context 可传入应用程序上下文
	 * @return 系统当前的可用内存,单位是字节
	 */
	public static long getAvailableMemory(Context context){  
	    // getMemoryInfo fills availMem in bytes, unlike getTotalMemory.
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    am.getMemoryInfo(mi);
	    //返回字节
	    return mi.availMem;
	}
}
