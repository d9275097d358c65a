/*
 * Static helpers for the DNS SDK: a SharedPreferences cache of byte arrays guarded by MD5,
 * builders and setters for SmartDns.DNS_RES results, IP list conversion, merging and trimming, and
 * a timeout clamp. cacheData and getDataFromCache work as a pair: the write stores a digest
 * together with the payload, and the read recomputes the digest before it returns the payload. The
 * result helpers take their error text from ErrCodeUtil and their flag bits from BitFlagHelper.
 */
package com.privonix.smartdns.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.privonix.smartdns.SmartDns;
import com.privonix.smartdns.cache.DnsIPInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class CommonUtil{

	//超时时间有效取值范围
	static public final long kValidTimeoutLeftBoundry = 2000;
	static public final long kValidTimeoutRightRoundry = 5000;
	 
	/**
	 * The one preference file name shared by cacheData and getDataFromCache.
	 */
	private static final String SPPrefix="hjc_smartdns";
	private static final String TAG = "smartdns";
	/**
	 *缓存数据到sharedpreference
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void cacheData(String key,  byte[] config,Context context ){
		long begin = System.currentTimeMillis();
		Log.i(TAG,"cache Data begin ");
		// A null key, config or context skips caching with only a log line, even though the
		// message mentions only the context.
		if (context == null || config == null || key == null) {
			Log.i(TAG,"cache Data fail: context is null");
			return ;
		}
		try {
			
			MessageDigest digester = MessageDigest.getInstance("MD5");
			byte[] md5 = digester.digest(config);
			// The stored value is Base64 of the marshalled digest followed by the payload, and
			// getDataFromCache pops them in that same order.
			Marshallable marshall = new Marshallable(true);
			marshall.pushBytes(md5);
			marshall.pushBytes(config);
			String cacheStr  =Base64.encodeToString(marshall.marshall(),Base64.DEFAULT);
			SharedPreferences sp = context.getSharedPreferences(SPPrefix, Context.MODE_PRIVATE);
			Log.i(TAG,"cache Data len="+config.length);
			// apply writes to disk asynchronously, while commit blocks until the write finishes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				Log.i(TAG,"build version "+Build.VERSION.SDK_INT+" apply");
				sp.edit().putString(key, cacheStr).apply();
			} else {
				Log.i(TAG,"build version "+Build.VERSION.SDK_INT+" commit");
				sp.edit().putString(key, cacheStr).commit();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		long end = System.currentTimeMillis();
		Log.i(TAG,"cache Data end cost="+(end-begin));
	}

	/**
	 *获取缓存中的信息
	 * @return 如果校验失败则返回null
	 */
	public static byte[] getDataFromCache(String key, Context context) {
		long begin = System.currentTimeMillis();
		Log.i(TAG,"getDataFromCache begin");

		if (context == null) {
			Log.i(TAG,"cache Data fail: context is null");
			return null;
		}
		SharedPreferences sp = context.getSharedPreferences(SPPrefix,
				Context.MODE_PRIVATE);
		// A missing key falls back to an empty string.
		String cacheStr = sp.getString(key, "");
		byte[] byteData = Base64.decode(cacheStr,Base64.DEFAULT);
		if (byteData == null) {
			return null;
		}
		byte[] ret = null;
		try {
			Marshallable marshall = new Marshallable(false);
			marshall.unmarshall(byteData);
			byte[] md5 = marshall.popBytes();
			byte[] data = marshall.popBytes();
			MessageDigest digester = MessageDigest.getInstance("MD5");
			byte[] expectedMd5 = digester.digest(data);
			// The payload is returned only when the stored MD5 equals a fresh digest of it, so a
			// truncated or altered entry yields null.
			if (Arrays.equals(md5, expectedMd5)) {
				ret = data;
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		long end = System.currentTimeMillis();
		Log.i(TAG,"getDataFromCache key="+key+" datasize="+byteData.length+" cost="+(end-begin));
		return ret;
	}

	public static String toString(SmartDns.DNS_RES dnsRes){
		// Produces text like "{DNS_RES: success=true iplist.size=2}" and omits any null IP list or
		// message.
		String str = "{"+"DNS_RES"+ ": success="+dnsRes.success;
		if(dnsRes.IPList!=null){
			str+=" iplist.size="+dnsRes.IPList.size();
		}
		if(dnsRes.errMsg!=null){
			str+=" errmsg="+dnsRes.errMsg;
		}
		
		str+="}";
		return str;
	}
	public static SmartDns.DNS_RES newDnsRes(boolean success, ArrayList<String> IPList, String errMsg,int flag){
		SmartDns.DNS_RES dnsRes = new SmartDns.DNS_RES();
		dnsRes.success = success;
		dnsRes.IPList = IPList;
		dnsRes.errMsg = errMsg;
		dnsRes.dnsResFlag =  flag;
		return dnsRes;
	}
	
	public static void setDnsRes(SmartDns.DNS_RES dnsRes, boolean success,   int errCode){
		dnsRes.success = success;
		if(!success){
			// On success the existing errMsg is left unchanged.
			dnsRes.errMsg = ErrCodeUtil.toString(errCode);
		}
	}
	
	// 按协议类型(1/2/3)设置对应的结果标志位
	public static void setDnsResProtoFlag(SmartDns.DNS_RES dnsRes,  int DNSProtocol ){
		
		// Maps protocol 1 to bit 8, 2 to bit 4 and 3 to bit 16, and any other value leaves the
		// flags untouched.
		if(DNSProtocol ==  1 ){
			dnsRes.dnsResFlag  = BitFlagHelper.setFlag(dnsRes.dnsResFlag, 8);
		}else if(DNSProtocol ==  2 ){
			dnsRes.dnsResFlag  = BitFlagHelper.setFlag(dnsRes.dnsResFlag, 4);
		}else if( DNSProtocol ==  3 ){
			dnsRes.dnsResFlag  = BitFlagHelper.setFlag(dnsRes.dnsResFlag, 16);
		}
	}
	
	public static void setDnsRes(SmartDns.DNS_RES dnsRes, boolean success, int errCode, ArrayList<String> IPList,  int DNSProtocol ){
		dnsRes.IPList  = IPList;
		dnsRes.success = success;
		dnsRes.errMsg  = ErrCodeUtil.toString(errCode);
		// Here DNSProtocol itself is ORed in as the mask, unlike the 1/2/3 mapping in
		// setDnsResProtoFlag, and errMsg is set even on success, for example "success" for code 0.
		dnsRes.dnsResFlag  = BitFlagHelper.setFlag(dnsRes.dnsResFlag, DNSProtocol);
	}

	public static ArrayList<String> toIPArray(ArrayList<DnsIPInfo> IPSet) {
		if(IPSet == null){
			return null;
		}
		ArrayList<String> iparray = null;
		// Sorts the caller's list in place by DnsIPInfo's natural order, so the returned strings
		// follow that order.
		Collections.sort(IPSet);
		if (null != IPSet) {
			iparray = new ArrayList<String>();
			for (DnsIPInfo one : IPSet) {
				iparray.add(new String(one.ip));
			}
		}
		return iparray;
	}
	
	public static  String getResPath(ArrayList<DnsIPInfo> IPSet ){
		String path = "resp_unkown";
		// An empty list gives "resp_unkown", and otherwise the path comes from the first entry.
		if(IPSet.size()>0){
			path= IPSet.get(0).getResPath(); 
		}
		return path;
	}
	
	public static void mergeList(ArrayList<String> a,  ArrayList<String>b,boolean orderByAB){
		if(a==null||b==null){
			return;
		}
		// Appends a to b in place; when orderByAB is set or b is empty, all of a is added,
		// duplicates included.
		if(orderByAB || b.size()==0){
			b.addAll(a);
		}
		else{
			// Only entries absent from b before the loop are added, so a=[x,y] and b=[y] give
			// b=[y,x], while a repeated x in a would still be added twice.
			HashSet<String> cached = new HashSet<String>(b);
			for (String one : a) {
				if (!cached.contains(one)) {
					b.add(one);
				}
			}
			 
		}
	}
	
	public static ArrayList<String> cutoffList(ArrayList<String> list,int numOfRemain){
		// For example, five items with numOfRemain 3 return a new list of the first three, while a
		// numOfRemain of zero or less returns the same list object untouched.
		if(list==null || list.size() <=numOfRemain || numOfRemain<=0){
			return list;
		}
		 return new  ArrayList<String>(list.subList(0, numOfRemain));
	}
	
	
	/**
	 *修正超时时间
	 */
	public static long fixTimeout(long Timeout){
		long left = kValidTimeoutLeftBoundry;
		long right = kValidTimeoutRightRoundry;
				 
		// Clamps to the range [2000, 5000], so 1500 becomes 2000 and 8000 becomes 5000.
		if(Timeout< left){
			Timeout = left;
		}else if(Timeout> right){
			Timeout = right;
		}
		 
		return Timeout;
	}
	 
}
