/*
 * Hands out one DnsIPCache per network, created on first use, for the network that SmartDnsImpl
 * reports as current. Lookups go only to that cache, while clearing covers every network's cache.
 * Static fields hold the process-wide expiry settings: a default of 180000 ms and per-host
 * overrides, which DnsIPCache.getIPInfo reads through getCacheExpireTimeMs.
 */
package com.privonix.smartdns.cache;

import com.privonix.smartdns.SDnsCommon;
import com.privonix.smartdns.SmartDnsImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class SDnsCacheMgr {
	/* cache */
	public  HashMap<SDnsCommon.NetworkHPInfo, DnsIPCache> mNetwork2Cached; //ip列表和网络信息的映射
	public  SmartDnsImpl m_smartdns;  
    /**
     * 180000 ms is three minutes, used for any host without an override.
     */
    public static AtomicLong s_MaxDnsCacheExpireTimeMs = new AtomicLong(180000);  
    public static HashMap<String, Long> s_hostLocalCacheExpireTimeMs = new HashMap<String, Long> ();
	
	//init
	public SDnsCacheMgr( SmartDnsImpl dns ) 
	{
		mNetwork2Cached = new HashMap<SDnsCommon.NetworkHPInfo, DnsIPCache>();
		m_smartdns = dns;
	}
	
	
	/**
	 * The current network is read outside the lock; lookup and creation happen under it, so two
	 * threads cannot create two caches for one key. The result is never null.
	 */
	public DnsIPCache currentCache()
	{
		DnsIPCache cacheRet = null;
		
		SDnsCommon.NetworkHPInfo net = m_smartdns.curentNetworkInfo();
		
		synchronized ( this )
		{
			cacheRet = mNetwork2Cached.get(net);
			if ( cacheRet == null )
			{
				cacheRet = new DnsIPCache(net);
				mNetwork2Cached.put(net, cacheRet);
			}
		}
		
		return cacheRet;
	}
	
	/**
	 * Only the current network's cache is searched; entries cached under other networks are
	 * neither read nor pruned.
	 */
	public ArrayList<DnsIPInfo>  getIPInfo ( String host )
	{
		DnsIPCache cache = currentCache();
		if ( cache != null )
		{
			return cache.getIPInfo(host);
		}
		
		return null;
	}
	
	
	public synchronized void clearCache(String host)
	{
		for ( Map.Entry<SDnsCommon.NetworkHPInfo, DnsIPCache>  entry : mNetwork2Cached.entrySet() )
		{
			DnsIPCache ci = entry.getValue();
			ci.clearCache(host);
		}
		
	}
	
	//清除缓存
	public synchronized void clearAllCache ()
	{
		for ( Map.Entry<SDnsCommon.NetworkHPInfo, DnsIPCache>  entry : mNetwork2Cached.entrySet() )
		{
			DnsIPCache ci = entry.getValue();
			ci.clearAllCache();
		}
	}
	
    /**
     * The value is stored as given and read back as milliseconds by getCacheExpireTimeMs.
     */
    public static void setDnsCacheExpireTimeMs( long expireTimmSec ) {
    	s_MaxDnsCacheExpireTimeMs.set(expireTimmSec);
    }
    /**
     * Whether or not the host had an entry, the map ends holding expireTimmMs for that host.
     */
    public static synchronized void  setDnsCacheExpireTimeMs( String host, long expireTimmMs ) {
    	Long  hostup = s_hostLocalCacheExpireTimeMs.get(host);
    	if ( hostup == null )
    	{
    		hostup = new Long ( expireTimmMs );
    		s_hostLocalCacheExpireTimeMs.put(host, hostup);
    	}
    	s_hostLocalCacheExpireTimeMs.put(host, new Long ( expireTimmMs ));
    }
    
    /**
     * A per-host override wins; otherwise the global default is returned.
     */
    public static synchronized long  getCacheExpireTimeMs( String host ) {
    	Long lval = s_hostLocalCacheExpireTimeMs.get(host);
    	if ( lval != null )
    	{
    		return lval;
    	}
    	
    	return s_MaxDnsCacheExpireTimeMs.get();
    }
}
