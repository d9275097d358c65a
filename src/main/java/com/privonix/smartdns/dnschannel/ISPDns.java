/*
 * Resolves hosts through InetAddress.getAllByName and inserts the addresses into the current
 * cache, recording cost and result in the request stats. checkSwitchISPDns counts failures per
 * request id in mRid2YYResErr. On the second count it runs the lookup, either on the shared thread
 * pool or on the calling thread. queryByName wakes threads waiting on the waiter only after a
 * successful lookup. onDelayTimer discards counters older than 30 seconds.
 */
package com.privonix.smartdns.dnschannel;

import android.util.Log;

import com.privonix.smartdns.SDnsCommon;
import com.privonix.smartdns.SmartDnsStats;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class ISPDns {
    private DnsQueryMgr mQueryMgr = null;
    /**
     * Failure counter per request id; every access synchronizes on the map itself.
     */
    public HashMap<Integer, YYResErr> mRid2YYResErr = new HashMap<Integer, YYResErr>();
    public static class  YYResErr {
        public int cnt = 0;
        public long mTimeMs = System.currentTimeMillis();

        /**
         * Equality, not at-least: only the second increment triggers a switch, and third and later
         * calls for the same rid do not.
         */
        public boolean checkSwitchISPDns() {
            return (2 == cnt) ? true : false;
        }

        /**
         * Age is measured from when the counter was created, not from its last increment.
         */
        public boolean isExpired(long now) {
            return now - mTimeMs > 30000L;
        }
    };

    public ISPDns( DnsQueryMgr queryMgr ) {
        mQueryMgr = queryMgr;

    }


    /**
     * The do-while(false) is a breakable block: success breaks before res_fail is written, while
     * an empty result or an exception falls through to res_fail. cost is filled in either way, and
     * msg holds the InsertIPs result or "exception".
     */
    private boolean getHostByName( String host, SmartDnsStats.DnsReqDetaiStats reqStats) {
        boolean returnSuccess = false;
        long costMs = System.currentTimeMillis();
        do {
            try {
                InetAddress[] addrs = InetAddress.getAllByName(host);
                if (addrs.length > 0) {
                    ArrayList<String> ipList= new ArrayList<String>();
                    for ( InetAddress addr :  addrs  ) {
                        ipList.add( addr.getHostAddress() );
                    }
                    reqStats.res = "res_success";
                    reqStats.msg = "" + mQueryMgr.mSmart.getCacheMgr().currentCache().InsertIPs( host, ipList, false , "ISP_UNKOWN" );
                    returnSuccess = true;
                    break;
                }
            } catch (UnknownHostException e) {
                // 解析失败.
                Log.i(SDnsCommon.TAG, "InetAddress.getByName exception, name="+host);
                e.printStackTrace();
                reqStats.msg = "exception";
            }
            reqStats.res = "res_fail";
        } while( false ); //end of do{} while
        reqStats.cost = System.currentTimeMillis() - costMs;
        return returnSuccess;
    }

    void queryByName(final String host, final int rid, final Integer waiter) {
        SmartDnsStats.DnsReqDetaiStats reqStats = new SmartDnsStats.DnsReqDetaiStats();
        reqStats.reqType = "ispdns";
        // Waiters are notified only on success; the detail stats are recorded on both paths.
        if ( getHostByName(host, reqStats) ) {
            // Request info is skipped when the lookup took 0 ms.
            if ( reqStats.cost != 0 ) {
                mQueryMgr.mSmart.getStats().setRequestInfo(rid, "ispdns", reqStats.cost, "ispdns", 3);
            }
            synchronized (waiter) {
                Log.i(SDnsCommon.TAG, "ISPDnsRequest.run notify , time=" + System.currentTimeMillis() );
                waiter.notifyAll();
            }
        }
        mQueryMgr.mSmart.getStats().setRequestDetai( rid, reqStats);
    }

    /**
     * Only a delay of 0 submits work; any other delay does nothing, and a rejected submission is
     * logged and dropped.
     */
    void scheudleQueryByName( final String host, final int rid, final Integer waiter, long delayMs) {
        if ( 0 == delayMs ) {
            try {
                mQueryMgr.mSmart.getThreadPool().addTask(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("smartdns", "ISPDns scheudleQueryByName, delay ==0");
                        queryByName(host, rid, waiter);
                    }
                });
            } catch ( RejectedExecutionException e ) {
                e.printStackTrace();
                Log.i(SDnsCommon.TAG, "scheudleQueryByName, thread pool reject, " + mQueryMgr.mSmart.getThreadPool().dump() );
            }
        }
    }

    /**
     * notQuery true hands the lookup to the pool; false runs the blocking resolver call on the
     * caller's thread.
     */
    void checkSwitchISPDns( final String host, final int rid, final Integer waiter, boolean notQuery) {
        boolean checkResult = false;
        synchronized (mRid2YYResErr){
            YYResErr resErr = mRid2YYResErr.get(rid);
            if ( null == resErr ) {
                resErr = new YYResErr();
                mRid2YYResErr.put(rid, resErr);
            }
            resErr.cnt++;
            checkResult = resErr.checkSwitchISPDns();
        }
        Log.i("smartdns", "ISPDns checkSwitchISPDns, begin");
        //需要switch
        if ( checkResult == true ) {
            if ( notQuery ) {
                Log.i("smartdns", "ISPDns checkSwitchISPDns, schdeuleQueryByName");
                scheudleQueryByName( host, rid, waiter, 0);
            } else {
                Log.i("smartdns", "ISPDns checkSwitchISPDns, queryByName");
                queryByName( host, rid, waiter );
            }
        }
    }


    /**
     * Scanning ends at the first entry that has not expired, so expired entries iterated after it
     * remain until a later call.
     */
    public void onDelayTimer() {
        long now = System.currentTimeMillis();
        synchronized ( mRid2YYResErr ) {
            Iterator<Map.Entry<Integer, YYResErr>> iter = mRid2YYResErr.entrySet().iterator();
            while( iter.hasNext() ) {
                Map.Entry<Integer, YYResErr> entry = iter.next();
                boolean isExpired = entry.getValue().isExpired( now );
                if ( isExpired ) {
                    Log.i("smartdns", "ISPDns clear the rid2ResError, rid=" + entry.getKey() );
                    iter.remove();
                } else {
                    break;
                }
            }
        }
    }

};
