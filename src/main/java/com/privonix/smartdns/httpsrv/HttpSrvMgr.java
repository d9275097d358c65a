/*
 * Keeps a registry of HTTP DNS server addresses grouped by ISP key, records round-trip times per
 * server and hands out address lists for lookups. Three maps guarded by mSrvLocks are kept in
 * step: address to HttpSrvInfo, ISP to info list (reordered by SortByScore), and ISP to plain
 * address list (shuffled on insert). setRtt records a measurement and now and then re-sorts that
 * ISP's info list, which getByScoreAndIsp and getByScore read from the front. store writes every
 * server's info to a cache through Marshallable. restore loads it into mRestoreHttp2SrvInfo, which
 * InsertHttpDnsSrv applies only to addresses it adds afterwards.
 */
package com.privonix.smartdns.httpsrv;

import android.util.Log;

import com.privonix.smartdns.SDnsCommon;
import com.privonix.smartdns.SmartDnsImpl;
import com.privonix.smartdns.util.CommonUtil;
import com.privonix.smartdns.util.Marshallable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class HttpSrvMgr {
	/**
	 * setDefaultHttpSrv inserts each array under its own ISP key and removes them again by fixed
	 * index, so the removal code relies on these lengths (3, 2, 1, 2).
	 */
	public static String[] s_CtlHttpDnsArray = {"203.0.113.1", "203.0.113.2", "203.0.113.3"};
	public static String[] s_CncHttpDnsArray = {"203.0.113.4", "203.0.113.5"};
	public static String[] s_EduHttpDnsArray = {"203.0.113.6"};
	public static String[] s_CMcHttpDnsArray = {"203.0.113.7", "203.0.113.8"};

	public SmartDnsImpl mSmartDnsImpl = null;
	/**
	 * mHttpSrvInfos and mIsp2Server are initialised at declaration, which runs before this body;
	 * the other maps and the lock must exist before setDefaultHttpSrv(true) inserts the defaults.
	 */
	public HttpSrvMgr(SmartDnsImpl smartDnsInst)
	{
		mSmartDnsImpl = smartDnsInst; 
		mDefaultEnable = new AtomicBoolean(false);
		mIsp2SrvInfos = new HashMap<String, ArrayList<HttpSrvInfo>>();
		mSelectPolicy = new HttpSrvSelectPolicy(this);
		mRestoreHttp2SrvInfo = new ConcurrentHashMap<String, byte[]>();
		mIsp2RttUpdates = new ConcurrentHashMap<String, AtomicLong>();
		mSrvLocks = new Object();
		setDefaultHttpSrv(true);
	}

	public void setDefaultHttpSrv(boolean bEnable)
	{
		// getAndSet makes enable and disable one-shot: a second enable sees true and inserts
		// nothing, and disable removes only when the flag was set. Reusing one srvList is fine
		// because InsertHttpDnsSrv copies each address into its own lists.
		if(bEnable && !mDefaultEnable.getAndSet(true))
		{
			ArrayList<String> srvList = new ArrayList<String>();
			srvList.addAll(Arrays.asList(s_CMcHttpDnsArray));
			InsertHttpDnsSrv(srvList, "ISP_YiDong");
			srvList.clear();
			srvList.addAll(Arrays.asList(s_CtlHttpDnsArray));
			InsertHttpDnsSrv(srvList, "ISP_DianXin");
			srvList.clear();
			srvList.addAll(Arrays.asList(s_CncHttpDnsArray));
			InsertHttpDnsSrv(srvList, "ISP_LianTong");
			srvList.clear();
			srvList.addAll(Arrays.asList(s_EduHttpDnsArray));
			InsertHttpDnsSrv(srvList, "ISP_JiaoYuWang");
		}
		else
		{
			if(!bEnable && mDefaultEnable.getAndSet(false))
			{
				ArrayList<String> srvVec = new ArrayList<String>();
				srvVec.add(s_CMcHttpDnsArray[0]);
				srvVec.add(s_CMcHttpDnsArray[1]);
				
				srvVec.add(s_CtlHttpDnsArray[0]);
				srvVec.add(s_CtlHttpDnsArray[1]);
				srvVec.add(s_CtlHttpDnsArray[2]);
				
				srvVec.add(s_CncHttpDnsArray[0]);
				srvVec.add(s_CncHttpDnsArray[1]);
				
				srvVec.add(s_EduHttpDnsArray[0]);
				
				removeHttpDnsSrv(srvVec);				
			}
		}
	}
	
	/**
	 * An address that is not registered is ignored. The lookup holds mSrvLocks, but addRtt runs
	 * outside it.
	 */
	public void setRtt(SDnsCommon.NetworkHPInfo networkInfo, String httpServer,long rttTime)
	{
		HttpSrvInfo srvInfo = null;
		synchronized (mSrvLocks) {
			srvInfo = mHttpSrvInfos.get(httpServer);
		}
		if(srvInfo == null)
			return;
		
		srvInfo.addRtt(networkInfo, new SDnsCommon.Rtt(rttTime));
		AtomicLong updateCount = mIsp2RttUpdates.get(srvInfo.mIsp);
		if(updateCount != null)
		{
			long curCount = updateCount.getAndAdd(1);
			// getAndAdd returns the previous value, so updates with counts 0 to 9 each re-sort,
			// and after that only counts 10, 15, 20 and so on re-sort.
			if(curCount < 10 || (curCount % 5) == 0)
			{
				ArrayList<HttpSrvInfo> srvList = null;
				synchronized (mSrvLocks) {
					srvList = mIsp2SrvInfos.get(srvInfo.mIsp);
				}
				if(srvList != null)
				{
					// Sorting under the list's own monitor, which every reader also takes, means
					// no reader sees a half-sorted list.
					synchronized (srvList) 
					{
						Collections.sort(srvList, new SortByScore(this));	
					}
				}				
			}
		}
	}

	public void dealloc()
	{
		store();
	}

	/**
	 * An absent ISP always gets a new empty list registered, whatever bCreate is, so this never
	 * returns null.
	 */
	private ArrayList<String> getSrvList(String isp, boolean bCreate)
	{
		ArrayList<String> srvList = mIsp2Server.get(isp);
		if(srvList == null)
		{
			srvList = new ArrayList<String>();
			mIsp2Server.put(isp, srvList);
		}

		return srvList;
	}
	private ArrayList<HttpSrvInfo> getSrvInfoList(String isp, boolean bCreate)
	{
		ArrayList<HttpSrvInfo> srvList = mIsp2SrvInfos.get(isp);
		if(srvList == null)
		{
			srvList = new ArrayList<HttpSrvInfo>();
			mIsp2SrvInfos.put(isp, srvList);
		}

		return srvList;
	}
	/**
	 * An empty input returns before any ISP entry is created. An address already known under any
	 * ISP is skipped, so each address belongs to one ISP. New infos go to the end of the info list
	 * and stay there until the next sort in setRtt or dumpScore.
	 */
	public void InsertHttpDnsSrv(ArrayList<String> vecSrvIps, String isp)
	{
		if(vecSrvIps.size() == 0)
			return;

		synchronized (mSrvLocks) 
		{
			ArrayList<String> srvList = getSrvList(isp, true);
			ArrayList<HttpSrvInfo> srvInfoList = getSrvInfoList(isp, true);
			synchronized (srvInfoList) 
			{
				for(String ip : vecSrvIps)
				{
					if(!mHttpSrvInfos.containsKey(ip))
					{								
						HttpSrvInfo srvInfo = new HttpSrvInfo(isp, ip);
						mHttpSrvInfos.put(ip, srvInfo);
						srvInfoList.add(srvInfo);
						srvList.add(ip);

						//apply previously restored data for this server
						byte[] data = mRestoreHttp2SrvInfo.get(ip);
						if(data != null)
							srvInfo.restore(data);
					}
				}
			}

			// The ISP's rtt counter is created only once, so inserting again does not restart the
			// sort schedule in setRtt.
			Collections.shuffle(srvList);    //shuffle the servers
			if(!mIsp2RttUpdates.containsKey(isp))
			{
				mIsp2RttUpdates.put(isp, new AtomicLong(0));
			}
		}
	}

	/**
	 * Because this sorts before logging, it also reorders the list that getByScore and
	 * getByScoreAndIsp read.
	 */
	public void dumpScore(String strIsp)
	{
		ArrayList<HttpSrvInfo> srvList = null;
		synchronized (mSrvLocks) 
		{
			srvList = mIsp2SrvInfos.get(strIsp);
		}
		if(srvList == null)
			return;
		synchronized (srvList) 
		{
			Collections.sort(srvList, new SortByScore(this));
			SDnsCommon.NetworkHPInfo curNetInfo = mSmartDnsImpl.curentNetworkInfo();
			for(HttpSrvInfo srvInfo : srvList)
			{
				Log.i("smartdns", "dumpScore: httpdns=" + srvInfo.mServerAddr + ", score=" + srvInfo.getScore(curNetInfo) + " networkInfo=" + curNetInfo.toString());
			}
		}
	}

	/**
	 * Unknown addresses are skipped. When an ISP's address list empties, its entry and its rtt
	 * counter are dropped; its info list is dropped separately once that list empties too.
	 */
	public void removeHttpDnsSrv(ArrayList<String> vecSrvIps)
	{
		if(vecSrvIps.size() == 0)
			return;

		// This locks mSrvLocks, as the insert and lookup paths do.
		synchronized (mSrvLocks) 
		{
			for(String ip : vecSrvIps)
			{
				HttpSrvInfo srvInfo = mHttpSrvInfos.get(ip);
				if(srvInfo == null)
					continue;
				ArrayList<String> srvList = getSrvList(srvInfo.mIsp, false);
				if(srvList != null)
				{
					srvList.remove(ip);
					if(srvList.size() == 0)
					{
						mIsp2Server.remove(srvInfo.mIsp);
						mIsp2RttUpdates.remove(srvInfo.mIsp);
					}
				}


				ArrayList<HttpSrvInfo> srvInfoList = getSrvInfoList(srvInfo.mIsp, false);
				synchronized (srvInfoList) 
				{
					if(srvInfoList != null)
					{
						srvInfoList.remove(srvInfo);
						if(srvInfoList.size() == 0)
						{
							mIsp2SrvInfos.remove(srvInfo.mIsp);
						}
					}					
				}
				mHttpSrvInfos.remove(ip);
			}
		}
	}
	
	/**
	 * Orders servers by ascending getScore on the current network, so the smallest score comes
	 * first. These front entries are the ones getByScoreAndIsp always takes.
	 */
	public static class SortByScore implements Comparator
	{
		private HttpSrvMgr mSrvMgr;
		public SortByScore(HttpSrvMgr srvMgr)
		{
			mSrvMgr = srvMgr;
		}

		@Override
		public int compare(Object o1, Object o2) {
			HttpSrvInfo srvInfo1 = (HttpSrvInfo)o1;
			HttpSrvInfo srvInfo2 = (HttpSrvInfo)o2;
			SDnsCommon.NetworkHPInfo curNetInfo = mSrvMgr.mSmartDnsImpl.curentNetworkInfo();

			long diff = srvInfo1.getScore(curNetInfo) - srvInfo2.getScore(curNetInfo);
			return (int)diff;
		}
	}

	/**
	 * Returns null for fixed > maxCnt, maxCnt <= 0, "ISP_UNKNWON" or an unregistered ISP.
	 * Otherwise it takes the first fixed entries in sorted order, then random ones from the rest.
	 * Example: 3 servers, maxCnt 2, fixed 1 gives the front server plus one of the other two. A
	 * negative fixed skips the split loop and yields an empty list.
	 */
	public ArrayList<String> getByScoreAndIsp(int maxCnt, int fixed, String isp)
	{
		ArrayList<String> srvList2 = null;
		if(fixed > maxCnt || maxCnt <= 0 || isp.equals("ISP_UNKNWON"))
			return null;

		ArrayList<HttpSrvInfo> srvInfoList = null;
		synchronized (mSrvLocks) 
		{
			srvInfoList = mIsp2SrvInfos.get(isp);
		}

		if(srvInfoList != null)
		{
			synchronized (srvInfoList)
			{
				srvList2 = new ArrayList<String>();
				ArrayList<String> srvList3 = new ArrayList<String>();
				//the list is sorted by score, the first "fixed" servers are always taken
				if(fixed >= 0)
				{
					int index = 0;
					for(HttpSrvInfo info : srvInfoList)
					{
						if(index < fixed)
							srvList2.add(info.mServerAddr);
						else
							srvList3.add(info.mServerAddr);

						index++;
					}
				}

				// Clipped to the servers that remain: maxCnt 5, fixed 1 with 3 servers gives left
				// 4, clipped to 2, so all 3 are returned.
				int left = maxCnt - fixed;
				if(left > srvList3.size())
				{
					left = srvList3.size();
				}
				int selected = 0;
				if(left > 0)
				{
					// Only the local copy is shuffled, so the shared sorted list keeps its order.
					Collections.shuffle(srvList3);  //random select
					for(String ip : srvList3)
					{
						if(selected >= left)
							break;

						srvList2.add(ip); 		
						selected++;
					}
				}
			}
		}

		return srvList2;
	}

	/**
	 * Takes the first maxCnt entries in the current sorted order with no randomness. It returns
	 * null if maxCnt <= 0 or the ISP is unknown. Locks are taken in the order this, mSrvLocks,
	 * list.
	 */
	public synchronized ArrayList<String> getByScore(int maxCnt, String isp)
	{
		ArrayList<String> srvList = null;

		if(maxCnt <= 0)
			return srvList;

		ArrayList<HttpSrvInfo> srvInfoList = null;
		synchronized (mSrvLocks) 
		{
			srvInfoList = mIsp2SrvInfos.get(isp);
		}

		if(srvInfoList != null)
		{
			synchronized (srvInfoList) {
				srvList = new ArrayList<String>();
				int counted = 0;
				for(HttpSrvInfo info : srvInfoList)
				{
					if(++counted > maxCnt)
						break;
					srvList.add(new String(info.mServerAddr));					
				}
			}
		}

		return srvList;
	}

	/**
	 * Holds address-to-bytes entries filled by restore and read by InsertHttpDnsSrv; they stay
	 * until clearRestoreData.
	 */
	public ConcurrentHashMap<String, byte[]> mRestoreHttp2SrvInfo;
	
	/**
	 * The layout is a count followed by address/info byte pairs, the same order restore reads.
	 * Holding mSrvLocks keeps the map from changing during iteration. Failures are printed and not
	 * passed to the caller.
	 */
	public void store()
	{
		synchronized (mSrvLocks) {
			try {
				Marshallable m = new Marshallable(true);
				m.pushInt(mHttpSrvInfos.size());
				Iterator<Map.Entry<String, HttpSrvInfo>> iter = mHttpSrvInfos.entrySet().iterator();  
				while (iter.hasNext()) { 
					Map.Entry<String, HttpSrvInfo> entry = iter.next();  
					m.pushBytes(entry.getKey().getBytes());
					m.pushBytes(entry.getValue().storeInfo());  
				}			

				CommonUtil.cacheData("smartdns_httpsrv", m.marshall(), mSmartDnsImpl.getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void clearRestoreData()
	{
		mRestoreHttp2SrvInfo.clear();
	}
	/**
	 * Only fills the pending map. Saved data reaches a server only when InsertHttpDnsSrv first
	 * adds that address after this call.
	 */
	public synchronized void restore()
	{
		byte[] data = CommonUtil.getDataFromCache("smartdns_httpsrv", mSmartDnsImpl.getContext());
		if(data != null)
		{
			try {
				Marshallable m = new Marshallable(false);
				m.unmarshall(data);
				int size = m.popInt();
				for(int i = 0; i < size; i++)
				{
					byte[] key = m.popBytes();
					byte[] value = m.popBytes();

					if(key != null || value != null)
					{
						mRestoreHttp2SrvInfo.put(new String(key), value);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}		

	}
	
	//base on isp get
	public synchronized ArrayList<String> getByIsp(String isp, int maxCount)
	{
		// Copies the ISP's address list under that list's lock, shuffles the copy and trims it to
		// maxCount. For example, 3 addresses with maxCount 2 give a random 2 of the 3. Returns
		// null for maxCount <= 0 or an unknown ISP.
		ArrayList<String> vecRet1 = null;
		if(maxCount <= 0)
			return null;

		ArrayList<String> vecSrvs = null; 
		
		synchronized (mSrvLocks) 
		{
			vecSrvs = mIsp2Server.get(isp);
		}
		if(vecSrvs == null)
			return null;
		
		synchronized (vecSrvs) 
		{
			vecRet1 = new ArrayList<String>(vecSrvs);
		}
		Collections.shuffle(vecRet1);
		
		ArrayList<String> vecRet = vecRet1;
		if(vecRet1.size() > maxCount)
		{
			try 
			{
				vecRet = new ArrayList<String>(vecRet1.subList(0, maxCount));
			} 
			catch (Exception e) 
			{
				Log.i("smartdns", "getByIsp exception, message: " + e.toString());
			}
		}
			
		return vecRet;
	}
	
	/**
	 * Takes up to maxCount random addresses from every ISP except excluIsp, then shuffles them
	 * together. With the defaults, excluIsp "ISP_DianXin" and maxCount 1, the result has 3
	 * addresses. Returns null when nothing is found.
	 */
	public ArrayList<String> getExcluIsp(String excluIsp, int maxCount)
	{
		if(maxCount <= 0)
			return null;
		ArrayList<String> ret = new ArrayList<String>();
		
		synchronized (mSrvLocks) 
		{
			Iterator<Map.Entry<String, ArrayList<String>>> iter = mIsp2Server.entrySet().iterator();  
			while (iter.hasNext()) 
			{ 
				Map.Entry<String, ArrayList<String>> entry = iter.next();
				if(!entry.getKey().equals(excluIsp))
				{
					ArrayList<String> vecRet1 = new ArrayList<String>(entry.getValue());
					
					Collections.shuffle(vecRet1);
	
					List<String> vecRet = null;										
					if(vecRet1.size() > maxCount)
					{
						// addAll copies the elements, so the subList view is not kept.
						vecRet = vecRet1.subList(0, maxCount);
					} 
					else
						vecRet = vecRet1;			
					
					ret.addAll(vecRet);
				}
			}
		}
		
		if(ret.size() == 0)
			return null;
		
		Collections.shuffle(ret);
	
		return ret;
	}
	
	/**
	 * Same as getExcluIsp but with no exclusion. With the defaults and maxCount 2, it returns
	 * 2+2+2+1 = 7 addresses.
	 */
	public ArrayList<String> getAllIsp(int maxCount)
	{
		if(maxCount <= 0)
			return null;
		ArrayList<String> ret = new ArrayList<String>();
		
		synchronized (mSrvLocks) 
		{
			Iterator<Map.Entry<String, ArrayList<String>>> iter = mIsp2Server.entrySet().iterator();  
			while (iter.hasNext()) 
			{ 
				Map.Entry<String, ArrayList<String>> entry = iter.next();
				ArrayList<String> vecRet1 = new ArrayList<String>(entry.getValue());
				
				Collections.shuffle(vecRet1);

				List<String> vecRet = null;										
				if(vecRet1.size() > maxCount)
				{
					vecRet = vecRet1.subList(0, maxCount);
				} 
				else
					vecRet = vecRet1;							
				ret.addAll(vecRet);
			}
		}
		
		if(ret.size() == 0)
			return null;
		
		Collections.shuffle(ret);
	
		return ret;		
	}

	/**
	 * The three HashMaps must change together and only while mSrvLocks is held. mIsp2RttUpdates is
	 * concurrent so setRtt can read it without the lock.
	 */
	public HashMap<String, HttpSrvInfo>  mHttpSrvInfos = new HashMap<String, HttpSrvInfo>();
	public HashMap<String, ArrayList<HttpSrvInfo>> mIsp2SrvInfos;
	public HashMap<String, ArrayList<String>> mIsp2Server = new HashMap<String, ArrayList<String>>();  
	private AtomicBoolean mDefaultEnable;
	public ConcurrentHashMap<String, AtomicLong> mIsp2RttUpdates;
	public Object mSrvLocks;
	public HttpSrvSelectPolicy mSelectPolicy;
}
