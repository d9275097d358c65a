/*
 * Runs one HTTP DNS query per call on the SmartDnsImpl thread pool. queryByName wraps a
 * YYHttpDnsRequest in a Runnable. The request fetches the query endpoint of the given server,
 * parses the reply with YYDnsProto, and fills the current cache. On success it records the user's
 * ISP and WAN IP, then wakes the threads waiting on the shared waiter object. On a bad reply it
 * hands off to the ISP DNS manager instead. A timeout, meaning a null body, does neither.
 */
package com.privonix.smartdns.dnschannel;

import android.util.Log;

import com.privonix.smartdns.SDnsCommon;
import com.privonix.smartdns.SmartDnsImpl;
import com.privonix.smartdns.SmartDnsStats;
import com.privonix.smartdns.util.HttpUtil;

import java.util.concurrent.RejectedExecutionException;

public class YYHttpDns {
	
	public static class YYHttpDnsRequest {
		private  YYHttpDns mHttpDnsMgr;
		private  int mrid;
		private  String mSrvAddr;
		private  String mHost;
		/**
		 * This object serves as the lock and notification object for the caller waiting on this
		 * query.
		 */
		private  Integer mWaiter;
		SmartDnsStats.DnsReqDetaiStats m_stats = null;
		
		public YYHttpDnsRequest(String host, String srvAddr, int rid, Integer waiter, YYHttpDns mgr) {
			mHost = host;
			m_stats = new SmartDnsStats.DnsReqDetaiStats();
			setRid(rid);
			mSrvAddr = srvAddr;
			mWaiter = waiter;
			mHttpDnsMgr = mgr;
		}
		
		/**
		 * The server address is joined with the port and path, and the host is sent as a query
		 * parameter with no escaping.
		 */
		public void queryByHttpDns() {
			final long begin_time = System.currentTimeMillis();
			SmartDnsImpl smartDNS = mHttpDnsMgr.getSmartDnsImpl();
			m_stats.reqType = "yyhttp";
			m_stats.srv = mSrvAddr;
			Log.i(SDnsCommon.TAG, "queryByHttpDns.run begin, time=" + System.currentTimeMillis() + " tid=" + Thread.currentThread().getId()
					+ " rid =" + getRid() + " httpDns=" + mSrvAddr);
			smartDNS.getStats().insertRequestInfo(mrid);
			String url = "http://"+mSrvAddr+":15189/dns_query";
			long cost = -1;
			String params = "?dns=" + mHost;
			String res = HttpUtil.getHttpURLConnectionResult(url, params, null);
			// A null result counts as a timeout. No waiter is notified, no ISP switch happens, and
			// no RTT is recorded.
			if(res == null) {
				m_stats.res = "unres_timeout";
				m_stats.msg = "0";
			} else {
				Log.i(SDnsCommon.TAG, "HttpDnsRequest res: " + res + " host=" + mHost + " httpdns=" + mSrvAddr + " rid=" + getRid());
				cost = System.currentTimeMillis() - begin_time;
				YYDnsProto.YYDnsResponse yyDnsRes = new YYDnsProto.YYDnsResponse();
				boolean bRet = true;
				// A parse failure gives msg EParse, and a nonzero status gives EParse followed by
				// that status.
				if(!(bRet = yyDnsRes.parse(res)) ) {
					m_stats.msg = "EParse";
				} else if (yyDnsRes.mStatus != 0) {
					bRet = false;
					m_stats.msg = "EParse" + yyDnsRes.mStatus;
				}
				int cnt = 0;
				
				if(bRet) {
					cnt = mHttpDnsMgr.getSmartDnsImpl().getCacheMgr().currentCache().insertYYResult(yyDnsRes);
					// A count of zero still counts as success. Only a negative count from
					// insertYYResult is treated as a failure, EIPS.
					if(cnt >= 0) {
						m_stats.msg = ""+cnt;
					} else {
						bRet = false;
						m_stats.msg = "EIPS";
					}
				}
				
				if (bRet) {
					mHttpDnsMgr.getSmartDnsImpl().setIsp(yyDnsRes.muser_isp);
					mHttpDnsMgr.getSmartDnsImpl().getCacheMgr().currentCache().setUserWanIP(yyDnsRes.muser_ip);
				}
				
				if (bRet) {
					m_stats.res = "res_sucess";
					if (cost != -1) {
						smartDNS.getStats().setRequestInfo(mrid, mSrvAddr, cost,
								"yyhttp", 1);
					}
					// notifyAll must be called while holding the waiter's monitor, or it throws
					// IllegalMonitorStateException.
					synchronized (mWaiter) {
						Log.i(SDnsCommon.TAG,
								"queryByHttpDns.run notify , time="
										+ System.currentTimeMillis());
						mWaiter.notifyAll();
					}
				} else {
					m_stats.res = "res_fail";
					// On failure, checkSwitchISPDns receives the same waiter, so it can continue
					// or wake the waiting caller.
					mHttpDnsMgr.mQueryMgr.mISPDnsMgr.checkSwitchISPDns(mHost, mrid, mWaiter, false);
				}
				m_stats.cost = cost;

				SmartDnsImpl mSmartDns = mHttpDnsMgr.mQueryMgr.mSmart;
				// Half of the measured request time is stored as the RTT for this server on the
				// current network.
				mSmartDns.getHttpSrvMgr().setRtt(mSmartDns.curentNetworkInfo(), mSrvAddr, cost/2);
			}
			smartDNS.getStats().setRequestDetai(getRid(), m_stats);
			// Each finished query also calls clear, which sweeps the CDN trigger map.
			SmartDnsCdn.clear();
		}

		public int getRid() {
			return mrid;
		}

		public void setRid(int mrid) {
			this.mrid = mrid;
		}
		
	}
	
	public YYHttpDns(DnsQueryMgr queryMgr){
		mQueryMgr = queryMgr;
	}
	
	public DnsQueryMgr mQueryMgr;
	
	/**
	 * Returns false only when the pool rejects the task. The query itself runs later on a pool
	 * thread.
	 */
	public boolean queryByName(final String host, int rid, final String srvAddr, final Integer waiter)
	{
		final YYHttpDnsRequest request = new YYHttpDnsRequest(host, srvAddr, rid, waiter, this);
		try{
			mQueryMgr.mSmart.getThreadPool().addTask(new Runnable(){
				@Override
				public void run() {
					request.queryByHttpDns();
				}
			});
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
			Log.i(SDnsCommon.TAG, "onSendTimer, thread pool reject, poolSize="+mQueryMgr.mSmart.getThreadPool().getPoolSize()
						+" activeCount="+mQueryMgr.mSmart.getThreadPool().getActiveCount()
						+" ts="+System.currentTimeMillis());
			return false;
		}
		return true;
	}
	
    SmartDnsImpl getSmartDnsImpl(){
    	return mQueryMgr.mSmart;
    }
}
