/*
 * Describes one resolved IP: a bitmask of where it came from, when it was last refreshed, its ISP,
 * TTL and weight. hasExpired chooses between the entry's TTL and a per-host default. compareTo
 * ranks entries by source so a sort puts CDN addresses first, then HTTP ones, then the GETAPI bit.
 */
package com.privonix.smartdns.cache;

import com.privonix.smartdns.util.BitFlagHelper;

public class DnsIPInfo  implements Comparable<DnsIPInfo>
{
    public static final int HTTP_FLAG = 1;
    public static final int GETAPI_FLAG = 2;  
    public static final int CDN_KUAIWANG_FLAG = 4;  
    public static final int CDN_WANGSU_FLAG = 8;  
    /**
     * CDN_FLAG is 4|8, so testCdnFlag matches either CDN bit; SRV_FLAG is 13, the bits 1|4|8.
     */
    public static final int CDN_FLAG = 12;  
    public static final int SRV_FLAG = 13;  

    
	public String ip;              // like "8.8.8.8"
	public int flag;                  // HTTP_FLAG | GETAPI_FLAG | CDN flags
	public long     flushTimeMs;
	public String     mIsp;
	public long     mTTL;  
	public int    weight;
	
	/**
	 * Throws NullPointerException if another's ip or mIsp is null.
	 */
	public DnsIPInfo( DnsIPInfo another )
	{
		this.ip = new String( another.ip );
		this.flag = another.flag;
		this.flushTimeMs = another.flushTimeMs;
		this.mIsp = new String(another.mIsp);
		this.mTTL = another.mTTL;
		this.weight = another.weight;
	}

	public DnsIPInfo( String _ip , long ms , boolean httpflag, String isp )
	{	
		this.ip = new String(_ip);
		flushTimeMs = ms;
		setHttpFlag(httpflag);
		mIsp = new String ( isp );
		// -1 marks "no TTL", making hasExpired use the host's cache time.
		mTTL = -1;
		weight = 0;
	}
	
	public DnsIPInfo ( String _ip, long ms )
	{
		this.ip = new String ( _ip );
		flushTimeMs = ms;
		this.mIsp = "ISP_UNKNWON";
		flag = 0;
		mTTL = -1;
		weight = 0;
	}
	
	/**
	 * The argument must be a non-null DnsIPInfo; all six fields must match.
	 */
	public boolean equals( Object object ) 
	{
		if ( this == object )
			return true;
		
		DnsIPInfo another = (DnsIPInfo)object;
		if ( ip.equals(another.ip) &&
				flag == another.flag && 
			    flushTimeMs == another.flushTimeMs && 
			    mIsp.equals(another.mIsp) &&    
			    mTTL == another.mTTL&& 
			    weight == another.weight
			    )
			return true;
		
		return false;
	}

	/**
	 * Sums ip, flag, ISP and weight, all of which equals also compares, so equal objects hash
	 * alike.
	 */
	public int hashCode()
	{
		int hashcode;
		hashcode = ( ip==null?10:ip.hashCode() ) + 
				        flag + 
				        ( mIsp==null?0:mIsp.hashCode() ) +
				        weight;
		return hashcode;
	}
	
	public void setHttpFlag( boolean bFlag )
	{
		if ( bFlag == true )
			flag = BitFlagHelper.setFlag(flag, HTTP_FLAG);
		else
			flag = BitFlagHelper.unsetFlag(flag, HTTP_FLAG);
	}
	
	public boolean testHttpFlag()
	{
		return (flag & HTTP_FLAG ) != 0;
	}
	
	public boolean testGetAPIFlag()
	{
		return (flag & GETAPI_FLAG ) != 0;
	}
	
	public boolean testCdnFlag()
	{
		return (flag & CDN_FLAG ) != 0;
	}

    /**
     * Bits are checked in this order and the first match wins, so both CDN bits take precedence
     * over HTTP, and HTTP over GETAPI.
     */
    public String getResPath ()
    {
        String respath = "resp_unkown";
        if ( BitFlagHelper.testFlag(flag, CDN_KUAIWANG_FLAG) )
            respath = "res_cdn_kw";
        else if ( BitFlagHelper.testFlag(flag, CDN_WANGSU_FLAG) )
            respath = "res_cdn_ws";
        else if ( BitFlagHelper.testFlag(flag, HTTP_FLAG) )
            respath = "res_http";
        else if ( BitFlagHelper.testFlag(flag, GETAPI_FLAG) )
            respath = "res_getApi";

        return respath;
    }
	
	/**
	 * mTTL is in seconds and the local time in ms; both tests are strict. Example: flushed at
	 * 10000 with mTTL 60, the entry expires only when now exceeds 70000.
	 */
	public boolean hasExpired ( long now, long localCacheTimeMS )
	{
		if ( (mTTL == -1)&&(now - flushTimeMs > localCacheTimeMS)) 
			 return true;
		
		if (mTTL != -1 && ( now - flushTimeMs > mTTL*1000 ) ) 
			return true;
		
		return false;
	}
	
	/**
	 * Lower values sort first. The CDN test runs first, so flag 5 (HTTP plus a CDN bit) ranks 100,
	 * not 150.
	 */
	private int ComparableValue()
	{
		int ret = 200;
		
		if ( testCdnFlag() == true )  //Cdn Ip
			ret = 100;
		
		else if ( testHttpFlag() == true )  //Http Ip
			ret = 150;
		
		else if ( testGetAPIFlag() == true )
			ret = 190;
		
		return ret; 
	}
	
	/**
	 * The values lie between 100 and 200, so the subtraction cannot overflow; equal ranks return 0
	 * even when the entries differ.
	 */
	public int compareTo ( DnsIPInfo ipinfo ) {
		return ComparableValue() - ipinfo.ComparableValue();
	}
}
