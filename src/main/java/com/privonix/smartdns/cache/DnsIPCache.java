/*
 * Caches resolved IPs for one network as host -> (ip -> DnsIPInfo). The three InsertIPs overloads
 * and insertYYResult merge entries by IP, refreshing flushTimeMs on existing ones. getIPInfo
 * prunes expired entries while reading, returns copies, and drops a host once its map is empty.
 * Every method that touches mHost2IPInfos is synchronized on the instance, because the maps are
 * plain HashMaps. The object also keeps its own copy of the network info and the user's WAN IP.
 */
package com.privonix.smartdns.cache;

import android.util.Log;

import com.privonix.smartdns.SDnsCommon;
import com.privonix.smartdns.dnschannel.YYDnsProto;
import com.privonix.smartdns.util.IPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public class DnsIPCache {
	
	//网络基本参数
	public  SDnsCommon.NetworkHPInfo mNetworkInfo = null;
	/**
	 * Stays null until setUserWanIP is given a valid IP.
	 */
	public  AtomicReference<String> mMyWanIp = new AtomicReference<String>(null);
	/* cache */
	public HashMap<String, HashMap<String, DnsIPInfo >> mHost2IPInfos;  //ip消息列表
	
	//init
	public DnsIPCache( SDnsCommon.NetworkHPInfo networkinfo ) 
	{
		// Builds a new NetworkHPInfo from the three fields; a null argument leaves mNetworkInfo
		// null.
		if ( networkinfo != null )
			mNetworkInfo = new SDnsCommon.NetworkHPInfo ( networkinfo.mName, networkinfo.mNetType, networkinfo.mIsp );
		
		mHost2IPInfos = new HashMap<String, HashMap<String, DnsIPInfo >>();
	}

	//设置用户的外网IP（Wan IP)
	public  void setUserWanIP(String ip){
		// An invalid IP leaves the previous value in place.
		if ( IPUtil.isValidIP(ip) == true )
			mMyWanIp.set(ip);
	}
	//获取用户的外网IP（Wan IP)
	public  String getUserWanIP(){
		return mMyWanIp.get();
	}
	
	//网络状态发生变化
	public void onNetStateChanged() {
		Log.i( SDnsCommon.TAG, "smartDataBase  onNetStateChanged!!!");
	}
	
	//清除某个域名的Cache
	public synchronized void clearCache(String host)
	{
		if ( host == null ) 
			return ;
		//clear
		mHost2IPInfos.remove(host);
	}
	
	//清除缓存
	public synchronized void clearAllCache ()
	{
		mHost2IPInfos.clear();
	}
	
	/**
	 * Not synchronized itself: every caller holds the instance lock and receives the live inner
	 * map.
	 */
	private HashMap<String, DnsIPInfo> getIPInfoMap( String host , boolean bCreateIfNull ){
		
		HashMap<String, DnsIPInfo> ips = mHost2IPInfos.get(host);
		if ( bCreateIfNull == true && ips == null )
		{
			ips = new HashMap<String, DnsIPInfo>();
			mHost2IPInfos.put( host, ips);
		}
		
		return ips;
	}
	
	
	//通过Host获取IP以及EXT的信息
	public synchronized ArrayList<DnsIPInfo> getIPInfo(String host)
	{
		// Expiry uses the host's time from SDnsCacheMgr. Example: mTTL -1, host time 180000 ms,
		// flushed at 1000; the entry is dropped once now exceeds 181000. Both an unknown host and
		// an all-expired host yield null.
		HashMap<String, DnsIPInfo> ipInfoMap=getIPInfoMap(host,false);
		if ( ipInfoMap == null )
			return null;
		
		ArrayList<DnsIPInfo> ret = new ArrayList<DnsIPInfo>();
		long now = System.currentTimeMillis();
		long localCacheTimeMS = SDnsCacheMgr.getCacheExpireTimeMs(host);
		//删除过期的IP，返回其余IP的副本
		Iterator<java.util.Map.Entry<String, DnsIPInfo>> it = ipInfoMap.entrySet().iterator();
		while ( it.hasNext() ){
			java.util.Map.Entry<String, DnsIPInfo> e = it.next();
			DnsIPInfo ipinfo = e.getValue();
			if ( ipinfo.hasExpired(now, localCacheTimeMS) )
			{
				it.remove();
			}
			else 
			{
				// Copies keep callers from changing cached entries outside the lock.
				DnsIPInfo tmpObj = new DnsIPInfo(ipinfo);
				ret.add(tmpObj);
			}
		}
		
        if ( ipInfoMap.isEmpty() == true )
        {
        	mHost2IPInfos.remove(host);
        }
        
		return ret.size()==0?null:ret;
	}
	
	//插入IP信息
	public synchronized int insertYYResult( YYDnsProto.YYDnsResponse e)
	{
		
        int size = 0;

        HashMap<String, DnsIPInfo> ipInfoMap = null;
        for (java.util.Map.Entry<String, YYDnsProto.YYDnsResult> z : e.mDns2Results.entrySet()) {
        	
            String dnsHost = z.getKey();
            YYDnsProto.YYDnsResult dnsRes = z.getValue();

            //get or create the ip map of this host
            ipInfoMap = getIPInfoMap(dnsHost, true);
            
            for ( java.util.Map.Entry<String,  YYDnsProto.YYDnsIspDataEntry> zz : dnsRes.mIsp2Datas.entrySet()  ){
                 String IspStr = zz.getKey();
                 YYDnsProto.YYDnsIspDataEntry dnsedatas = zz.getValue();
                 
                 for ( YYDnsProto.YYDnsDataEntry r_entry : dnsedatas.mdatas ){
                	if ( IPUtil.isValidIP(r_entry.mIp) == false )
                		continue;
                	DnsIPInfo dnsIpInfo = ipInfoMap.get(r_entry.mIp);
                	if ( dnsIpInfo != null )
                	{
                		dnsIpInfo.flushTimeMs = System.currentTimeMillis();
                		dnsIpInfo.mTTL = r_entry.ttl;
                		dnsIpInfo.weight = r_entry.weight;
                		dnsIpInfo.mIsp = IspStr;
                		dnsIpInfo.setHttpFlag(true);
                	}
                	else
                	{
                		dnsIpInfo = new DnsIPInfo ( r_entry.mIp ,  System.currentTimeMillis() , true , IspStr );
                		ipInfoMap.put( r_entry.mIp, dnsIpInfo );
                		dnsIpInfo.weight = r_entry.weight;
                		dnsIpInfo.mTTL = r_entry.ttl;
                	}
                	size ++;
				}
            }
        }        
        return size;
	}
	
	/**
	 * Existing entries keep their ISP, TTL and weight, changing only the refresh time and HTTP
	 * bit. New entries get TTL -1, so the host's default expiry applies.
	 */
	public synchronized int InsertIPs( String host, ArrayList<String> ipList, boolean bhttpflag, String isp )
	{
        int size = 0;
        HashMap<String, DnsIPInfo> ipInfoMap = getIPInfoMap ( host, true );
        for ( String ip : ipList ){
        	if ( IPUtil.isValidIP(ip) == false )
        	{
        		continue;
        	}
            DnsIPInfo ipInfo = ipInfoMap.get(ip);
            if ( ipInfo != null ){
            	ipInfo.flushTimeMs = System.currentTimeMillis();
            	ipInfo.setHttpFlag(bhttpflag);
            }
            else{
            	ipInfo = new DnsIPInfo( ip, System.currentTimeMillis(), bhttpflag, isp );
                ipInfoMap.put( ip, ipInfo );
            }
            size ++;
        }
        
        return size;
	}
	
	/**
	 * The ttl values are divided by 1000 before storing: 60000 becomes 60, so the entry expires 60
	 * s after refresh, while 999 becomes 0. flag replaces all bits, and a null ttl throws
	 * NullPointerException on unboxing.
	 */
	public synchronized int InsertIPs( String host, HashMap<String, Integer> additionalRecords, int flag)
	{
        int size = 0;
        HashMap<String, DnsIPInfo> ipInfoMap = getIPInfoMap (host, true);
        for ( java.util.Map.Entry<String, Integer> e : additionalRecords.entrySet() ) {
	        String ip = e.getKey();
	        Integer ttl = e.getValue();
	        
        	if ( IPUtil.isValidIP(ip) == false )
        	{
        		continue;
        	}
            DnsIPInfo ipInfo = ipInfoMap.get(ip);
            if ( ipInfo != null ){
            	ipInfo.flushTimeMs = System.currentTimeMillis();
            	ipInfo.flag = flag;
            	ipInfo.mTTL = ttl / 1000;
            }
            else{
            	ipInfo = new DnsIPInfo( ip, System.currentTimeMillis() );
            	ipInfo.mTTL = ttl / 1000;
            	ipInfo.flag = flag;
                ipInfoMap.put( ip, ipInfo );
            }
            size ++;
        }
        
        return size;
	}

	/**
	 * Returns 1 when the IP is valid and 0 otherwise; a null isp throws NullPointerException when
	 * copied.
	 */
	public synchronized int InsertIPs(String host, String ip, boolean httpflag, String isp, String extraData) {
		if ( IPUtil.isValidIP(ip) == false )
		{
			return 0;
		}
		
		 int size = 0;
		 HashMap<String, DnsIPInfo> ipInfoMap = getIPInfoMap(host, true);
		 DnsIPInfo ipInfo = ipInfoMap.get(ip);
		 if ( ipInfo != null ){
		 	ipInfo.flushTimeMs = System.currentTimeMillis();
		 	ipInfo.setHttpFlag(httpflag);
		 	ipInfo.mIsp = new String ( isp );
		 }
		 else{
			ipInfo = new DnsIPInfo( ip, System.currentTimeMillis(), httpflag, isp );
			ipInfoMap.put( ip, ipInfo );
		 }
		 size ++;
	     
	     return size;
	}

}
