/*
 * Builds address lists for lookups on top of HttpSrvMgr. makeSrvListByIsp asks one ISP for its
 * top-scored server plus randomly chosen others. makeSrvListExcluIsp does this for each of four
 * fixed ISP keys other than the given one and interleaves the results. Both log when they take
 * over 3 ms.
 */
package com.privonix.smartdns.httpsrv;

import android.util.Log;

import java.util.ArrayList;

public class HttpSrvSelectPolicy {
	public HttpSrvMgr mSrvMgr;
	public HttpSrvSelectPolicy(HttpSrvMgr srvMgr)
	{
		mSrvMgr = srvMgr;
	}
	
	public ArrayList<String> makeSrvListByIsp(String isp, int count)
	{
		long start11 = System.currentTimeMillis();
		if(isp == null || isp.equals("ISP_UNKNWON") || count <= 0)
			return null;
		
		// fixed 1 puts the front-sorted server first; the other count-1 are picked at random.
		ArrayList<String> vecSrvs = mSrvMgr.getByScoreAndIsp(count, 1, isp);		
		
		long cost = System.currentTimeMillis() - start11;
		if(cost > 3)
			Log.i("smartdns", "HttpSrvSelectPolicy.makeSrvListByIsp cost=" + cost + " isp=" + isp);
		
		return vecSrvs;
	}
	
	/**
	 * A null isp leaves all four lists empty and returns an empty list. Example with count 2 and
	 * "ISP_YiDong": DianXin [a1,a2], LianTong [b1,b2] and JiaoYuWang [c1] interleave to
	 * a1,b1,c1,a2,b2.
	 */
	public ArrayList<String> makeSrvListExcluIsp(String isp, int count)
	{
		long start11 = System.currentTimeMillis();
		ArrayList<String> vecSrv3 = new ArrayList<String>();
		ArrayList<String> vecSrv = new ArrayList<String>();
		if(isp != null && !isp.equals("ISP_DianXin"))
			vecSrv = makeSrvListByIsp("ISP_DianXin", count);
		
		ArrayList<String> vecSrv2 = new ArrayList<String>();
		if(isp != null && !isp.equals("ISP_LianTong"))
			vecSrv2 = makeSrvListByIsp("ISP_LianTong", count);
		
		ArrayList<String> vecSrv5 = new ArrayList<String>();
		if(isp != null && !isp.equals("ISP_YiDong"))
			vecSrv5 = makeSrvListByIsp("ISP_YiDong", count);
		
		ArrayList<String> vecSrv6 = new ArrayList<String>();
		if(isp != null && !isp.equals("ISP_JiaoYuWang"))
			vecSrv6 = makeSrvListByIsp("ISP_JiaoYuWang", count);		
		
		for(int i = 0; i < count; i++)
		{
			// The null checks are needed because makeSrvListByIsp returns null for an unregistered
			// ISP.
			if(vecSrv != null && vecSrv.size() > i)
			{
				vecSrv3.add(vecSrv.get(i));
			}
			
			if(vecSrv2 != null && vecSrv2.size() > i)
			{
				vecSrv3.add(vecSrv2.get(i));
			}
						
			if(vecSrv5 != null && vecSrv5.size() > i)
			{
				vecSrv3.add(vecSrv5.get(i));
			}
			
			if(vecSrv6 != null && vecSrv6.size() > i)
			{
				vecSrv3.add(vecSrv6.get(i));
			}
		}
		
		long cost = System.currentTimeMillis() - start11;
		if(cost > 3)
			Log.i("smartdns", "HttpSrvSelectPolicy.makeSrvListExcluIsp cost=" + cost);
		return vecSrv3;
	}

}
