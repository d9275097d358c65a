/*
 * Decides whether a request id (rid) may trigger an HTTP DNS lookup at a CDN for a host, and runs
 * that lookup. process picks a vendor from the domain name. It then calls checkTriggerTime, which
 * spaces repeated triggers for the same rid at least kTriggerInterval apart, and finally calls the
 * vendor's resolveDomain. Each resolveDomain fetches addresses over HTTP and stores them through
 * the cache of the SmartDnsImpl set with setSmartDns. On success it calls setSuccessFlag, so that
 * later triggers for that rid stop. The static map mRid2CdnInfos holds the per-rid state under the
 * SmartDnsCdn.class lock, and clear drops entries older than kOutOfDataInterval.
 */
package com.privonix.smartdns.dnschannel;

import android.annotation.SuppressLint;
import android.util.Log;

import com.privonix.smartdns.SDnsCommon;
import com.privonix.smartdns.SmartDnsImpl;
import com.privonix.smartdns.util.HttpUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartDnsCdn{
	static private SmartDnsImpl mSmartDns;
	/**
	 * clear removes records whose start time is more than this many milliseconds old, which is 60
	 * s.
	 */
	public final static long kOutOfDataInterval = 60*1000;
    public final static int kSmartDnsHttpRequestTimeoutInterval = 2;
    public final static long kTriggerInterval = 1000;
    @SuppressLint("UseSparseArrays")
	public static HashMap<Integer, ReqCdnInfo> mRid2CdnInfos = new HashMap<Integer, ReqCdnInfo>();
    public static AtomicInteger mRidSize = new AtomicInteger(0);
    private static final String kVendorWangsu = "wangsu";
    private static final String kVendorKuaiwang = "kuaiwang";
	
	/**
	 * The patterns allow any text before and after the suffix, so a suffix anywhere in the domain
	 * matches. The method returns the constant String objects themselves, which lets process
	 * compare the result with ==.
	 */
	public static String getCdnVendor(String domain) {
    	String vendor = "unknown";
    	String targetHostStr = "[\\s|\\S]{0,}(wscdns\\.com|lxdns\\.com|cdn20\\.com|cdn30\\.com|ourplat\\.net|wsdvs\\.com|wsglb0\\.com|wswebcdn\\.com|wswebpic\\.com)[\\s|\\S]{0,}";
        if(domain.matches(targetHostStr))
            return kVendorWangsu;
        targetHostStr = "[\\s|\\S]{0,}(cloudcdn\\.net)[\\s|\\S]{0,}";
        if(domain.matches(targetHostStr))
            return kVendorKuaiwang;
        return vendor;
    }
	
	public static void clear() {
		long curTime = System.currentTimeMillis();
		int size = mRidSize.get();
		// The sweep runs only when the stored count is a nonzero multiple of 11, so most calls
		// cost a single atomic read. After a sweep the count is reset to the real map size.
		if(size != 0 && size%11==0) {
			synchronized (SmartDnsCdn.class) {
				Iterator<Map.Entry<Integer, ReqCdnInfo>> iter = mRid2CdnInfos.entrySet().iterator();
				while (iter.hasNext()) {
					if ( curTime - iter.next().getValue().mStartTime > kOutOfDataInterval ) {
						iter.remove();
						Log.i("smartdns", "SmartdnsCdn clear out of data");
					}
				}
				mRidSize.set(mRid2CdnInfos.size());
			}
		}
	}
	
	/**
	 * Returns true if the caller should query now. The first call for a rid creates a record and
	 * returns true at once. For a later call, take the last trigger at 5000 and a new call at
	 * 5300: interval is 300, so the slot 6000 is reserved and the caller sleeps 700 ms. A third
	 * call at 5400 sees 6000 as the last time, so interval is -600 and it sleeps 1600 ms, which
	 * keeps the calls spaced.
	 */
	public static boolean checkTriggerTime(int rid) {
		long interval = kTriggerInterval;
		synchronized (SmartDnsCdn.class) {
			long time = System.currentTimeMillis();
			ReqCdnInfo ret = mRid2CdnInfos.get(rid);
			if (ret == null) {
				ret = new ReqCdnInfo(time);
				ret.mTriggerTimes.add(time);
				mRid2CdnInfos.put(rid, ret);
				return true;
			}
			long last = Collections.max(ret.mTriggerTimes);
			interval = time - last;
			// Only a positive gap reserves the next slot. A gap of zero or below adds nothing, but
			// it still leads to a sleep.
			if (interval < kTriggerInterval && interval>0 ) {
				ret.mTriggerTimes.add(last+kTriggerInterval);
			}
		}
		// The sleep happens outside the lock so that other request ids are not blocked while this
		// caller waits.
		if (interval < kTriggerInterval) {
			try {
				Thread.sleep(kTriggerInterval - interval);
			} catch (InterruptedException e) {
				Log.i("smartdns", "SmartdnsCdn sleep exception:" + e.toString());
				e.printStackTrace();
			}
			// After waiting, the caller queries only if no lookup for this rid has succeeded. If
			// clear has removed the record in the meantime, isSuccess returns true, so this
			// returns false.
			return !isSuccess(rid);
		}
		return true;
	}
	
	public static void setSuccessFlag(int rid) {
		synchronized (SmartDnsCdn.class) {
			ReqCdnInfo ret = mRid2CdnInfos.get(rid);
			if (ret != null) {
				ret.mSuccess = true;
			}
		}
	}
	
	/**
	 * An unknown rid counts as already successful.
	 */
	public static boolean isSuccess(int rid) {
		synchronized (SmartDnsCdn.class) {
			ReqCdnInfo ret = mRid2CdnInfos.get(rid);
			if (ret != null) {
				return ret.mSuccess;
			}
		}
		return true;
	}
	
	static public class ReqCdnInfo{
    	public long mStartTime = 0;
    	public boolean mSuccess = false;
      	/**
      	 * Holds the trigger times that have been granted or reserved. checkTriggerTime only reads
      	 * the largest of them.
      	 */
      	HashSet<Long> mTriggerTimes = null;
    	ReqCdnInfo(long time) {
    		mStartTime = time;
    		mTriggerTimes = new HashSet<Long>();
    	}
    }
	
	/**
	 * Returns the default (false, "unknown") for a domain no pattern matches. When a trigger is
	 * refused, it reports success with stats {"msg":"CSO"} and does no network work.
	 */
	public static CdnRes process(int rid, String domain, String host) {
    	Log.i(SDnsCommon.TAG, "CDN process, domain=" + domain + " host =" + host);
    	CdnRes res = new CdnRes(false,"unknown");
    	String vendor = getCdnVendor(domain);
        if(vendor == kVendorWangsu) {
            if (checkTriggerTime(rid)) {
                res = CdnWangsu.resolveDomain(rid, host);
            } else {
            	// The refusal is marked as success because an earlier or concurrent call for this
            	// rid already covered the lookup.
            	res.bSucess = true;
            	JSONObject jsonAll = new JSONObject();
            	try {
					res.requestStats = jsonAll.put("msg", "CSO").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
                Log.i("smartdns", "already query ip info of host(" + host + ") from cdn for request id("+rid+"), so do nothing now");
            }
        } else if(vendor == kVendorKuaiwang) {
        	if(checkTriggerTime(rid)) {
        		res = CdnKuaiWang.resolveDomain(rid, host);
        	}else {
        		res.bSucess = true;
        		JSONObject jsonAll = new JSONObject();
        		try {
					res.requestStats = jsonAll.put("msg", "CSO").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		Log.i("smartdns", "already query ip info of host(" + host + ") from cdn for request id("+rid+"), so do nothing now");
        	}
        } else {
        	Log.i(SDnsCommon.TAG, "CDN process, unknow CDN Vendor=" + domain + " host=" + host);
        	return res;
        }
		return res;
    }
	
	
	public static class CdnRes{
		/**
		 * Set to the count returned by InsertIPs on success and left at 0 otherwise.
		 */
		public boolean bSucess;
		public String requestStats;
		public int cnt;
		public CdnRes(boolean b, String stats) {
			bSucess = b;
			requestStats = stats;
			cnt = 0;
		}
	}
	
	@SuppressLint("NewApi") static public class CdnWangsu {
	    public static final String kSmartDnsHttpDNSVendorCNCServiceBaseURL = "http://58.215.139.22?ws_domain=%@&ws_cli_IP=%@";
	    
	    /**
	     * Builds the query URL by plain concatenation. The host is not escaped, and the client IP
	     * parameter is always the same fixed value.
	     */
	    public static String getRequestUrl(String host) {
	        String ipValue = "192.168.0.1";
	        return "http://58.215.139.22?ws_domain="+host+"&ws_cli_IP=" + ipValue;
	    }
	    
	    public static CdnRes resolveDomain(int rid, String host) {
	    	Log.i(SDnsCommon.TAG, "CDN process, CNC" + " reslove start");
	    	long begin_time = -1;
	    	long cost = -1;
	    	CdnRes res = new CdnRes(false,"unknown");
	    	JSONObject jsonAll = new JSONObject();
	    	begin_time = System.currentTimeMillis();
	    	String cncHttpDNSServiceURL = getRequestUrl(host);
	    	HashMap<String, String> post = new HashMap<String, String>();
		    // The map sent with the request carries only a Host entry, set to the queried host.
		    post.put("Host", host);
		    String content = HttpUtil.getHttpURLConnectionResult(cncHttpDNSServiceURL,"", post);
		    try {
		    	// A null body is recorded as a timeout, and bSucess stays false.
		    	if(content == null) {
		    		jsonAll.put("httpRes","unres_timeout");
		    		jsonAll.put("cdnType", "CNC");
		    		Log.i(SDnsCommon.TAG, "CDN process, CNC timeout");
		    	}else {
		    		Log.i(SDnsCommon.TAG, "CDN process for rid " + rid + " CNC" + " res=" + content);
		    		jsonAll.put("cdnType", "CNC");
		    		cost = System.currentTimeMillis() - begin_time;
		    		jsonAll.put("httpCost", cost);
		    		// Each line of the body is read as whitespace-separated tokens, the address
		    		// first and the TTL in seconds second. For example, "addr   300" becomes the
		    		// tokens [addr, 300] and maps addr to 300000 ms.
		    		String[] ips = content.trim().split("\n");
		    		HashMap<String,Integer> dns2ttl = new HashMap<String,Integer>();
		    		for(String ip: ips)
		    		{
		    			String[] entry = ip.split(" ");
		    			ArrayList<String> args = new ArrayList<String>();
		    			
		    			for(String s : entry) {
		    				if (!s.isEmpty()) {
		    					args.add(s);
		    				}
		    			}
		    			
		    			// Lines with fewer than two tokens or a TTL of 0 are skipped. A TTL that
		    			// is not a number throws NumberFormatException, which the outer catch
		    			// reports as res_fail.
		    			if(args.size() >= 2 && Integer.valueOf(args.get(1)) != 0) {
		    				dns2ttl.put(args.get(0), Integer.valueOf(args.get(1))*1000);
		    			}
		    			
		    		}
		    		
	    			// setSmartDns must have been called first. Otherwise this line throws, and the
	    			// exception is reported as a failed result.
	    			int cnt = SmartDnsCdn.getSmartDns().getCacheMgr().currentCache().InsertIPs(host, dns2ttl, 8);
	    			if(cnt > 0) {
	    				jsonAll.put("httpRes","res_success");
	    				jsonAll.put("msg", cnt);
	    				res.bSucess = true;
	    				res.requestStats = jsonAll.toString();
	    				res.cnt = cnt;
	    				// Marking the rid as successful makes callers still sleeping in
	    				// checkTriggerTime for this rid return false.
	    				SmartDnsCdn.setSuccessFlag(rid);
	    			} else {
	    				jsonAll.put("httpRes","res_fail");
	    				jsonAll.put("msg", "no valid ip");
	    				res.bSucess = false;
	    				res.requestStats = jsonAll.toString();
	    			}   
		    	}
		    	
		    } catch (Exception e) {
		    	// The inner try is needed because JSONObject.put declares JSONException, even on
		    	// the error path.
		    	try {
		    		e.printStackTrace();
					jsonAll.put("httpRes","res_fail");
					jsonAll.put("msg", "exception:" + e.toString());
					res.bSucess = false;
					res.requestStats = jsonAll.toString();
				} catch (JSONException e1) {
					res.bSucess = false;
				}
			}
	    	Log.i(SDnsCommon.TAG, "CDN process, CNC" + " reslove end");
	    	return res;
		}
	}
	
	@SuppressLint("NewApi") static public class CdnKuaiWang {
		static final String kSmartDnsHttpDNSVendorGLBServiceBaseURL = "http://111.1.38.138/httpdns?dn=";
		static final String kSmartDnsHttpDNSVendorGLBBackupServiceBaseURL = "http://112.25.11.133/httpdns?dn=";
		static final Integer kCacheTimeMs = 89*1000; // 89s
		/**
		 * This flag is shared by all calls and threads. It chooses between the primary and the
		 * backup base URL.
		 */
		static AtomicBoolean bMaster = new AtomicBoolean(true);
		
	    public static String getRequestUrl(String host) {
	    	String url = "";
	    	if ( bMaster.get() )
	    		url = kSmartDnsHttpDNSVendorGLBServiceBaseURL;
	    	else
	    		url = kSmartDnsHttpDNSVendorGLBBackupServiceBaseURL;
		    url = url+host;
	        return url;
	    }
	    
	    public static CdnRes resolveDomain(int rid, String host) {
	    	Log.i(SDnsCommon.TAG, "CDN process, GLB reslove start");
	    	long begin_time = -1;
	    	long cost = -1;
	    	CdnRes res = new CdnRes(false,"unknown");
	    	JSONObject jsonAll = new JSONObject();
	    	begin_time = System.currentTimeMillis();
	    	String glbHttpDNSServiceURL = getRequestUrl(host);
	    	HashMap<String, String> post = new HashMap<String, String>();
            post.put("ContentType", "text/html;charset=utf-8");
	    	Log.i(SDnsCommon.TAG, "CDN process, GLB reslove"+ " url" + glbHttpDNSServiceURL);
	    	String content = HttpUtil.getHttpURLConnectionResult(glbHttpDNSServiceURL, "", post);
		    try {
		    	if(content == null) {
		    		jsonAll.put("httpRes","unres_timeout");
		    		jsonAll.put("cdnType", "CNC");
		    		Log.i(SDnsCommon.TAG, "CDN process, GLB timeout");
		    		// A timeout flips the server, so the next call goes to the other URL. Two
		    		// timeouts in a row return to the first one.
		    		bMaster.set( !bMaster.get());
		    	}else {
		    		Log.i(SDnsCommon.TAG, "CDN process, GLB" + " res=" + content);
		    		jsonAll.put("cdnType", "GLB");
		    		cost = System.currentTimeMillis() - begin_time;
		    		jsonAll.put("httpCost", cost);
		    		// The body must be a JSON array, and only the "address" of its first object is
		    		// used. Anything else throws and ends as res_fail.
		    		JSONArray resJson = new JSONArray(content);
		    		String ips = resJson.getJSONObject(0).getString("address").trim();
		    		if(ips != null) {
		    			// The literal NULL means the host is not served here. The result then
		    			// stays bSucess false, with no cache insert.
		    			if (ips.equals("NULL")){
		    				jsonAll.put("httpRes","res_fail");
		    				jsonAll.put("msg", "host is not GLB host");
		    			} else {
		    				String[] address = ips.split(",");
		    				HashMap<String,Integer> dns2ttl = new HashMap<String,Integer>();
		    				for(String ip: address)
		    				{
		    					if( !ip.isEmpty()) {
		    						// The reply carries no TTL, so each address is stored for
		    						// kCacheTimeMs, which is 89000 ms. Empty pieces, such as those
		    						// from a trailing comma, are skipped.
		    						dns2ttl.put(ip, kCacheTimeMs);
		    					}
		    				}
		    				
		    				int cnt = SmartDnsCdn.getSmartDns().getCacheMgr().currentCache().InsertIPs(host, dns2ttl, 4);
		    				if(cnt > 0) {
		    					jsonAll.put("httpRes","res_success");
		    					jsonAll.put("msg", cnt);
		    					res.bSucess = true;
		    					res.requestStats = jsonAll.toString();
		    					res.cnt = cnt;
		    					SmartDnsCdn.setSuccessFlag(rid);
		    				} else {
		    					jsonAll.put("httpRes","res_fail");
		    					jsonAll.put("msg", "no valid ip");
		    					res.bSucess = false;
		    					res.requestStats = jsonAll.toString();
		    				}
		    			}
		    		}
		    	}
		    } catch (Exception e) {
		    	try {
		    		e.printStackTrace();
					jsonAll.put("httpRes","res_fail");
					jsonAll.put("msg", "exception:" + e.toString());
					res.bSucess = false;
					res.requestStats = jsonAll.toString();
				} catch (JSONException e1) {
					res.bSucess = false;
				}
			}
	    	Log.i(SDnsCommon.TAG, "CDN process, GLB" + " reslove end");
	    	return res;
		}
	}

	public static SmartDnsImpl getSmartDns() {
		return mSmartDns;
	}

	/**
	 * This stores one process-wide instance, and both resolvers read it through getSmartDns.
	 */
	public static void setSmartDns(SmartDnsImpl m_SmartDns) {
		SmartDnsCdn.mSmartDns = m_SmartDns;
	}
};
