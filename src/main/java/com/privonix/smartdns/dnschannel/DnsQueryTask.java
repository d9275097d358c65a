/*
 * Holds one pending query: host, target server or TMTASK_KEY, request id, waiter and kind flag.
 * onSendTimer compares its creation time mNow with mInterval to decide when it is due.
 */
package com.privonix.smartdns.dnschannel;

public class DnsQueryTask {

    public long mInterval;
    public long mNow;
    String mHost;
    String mHttpSrv;
    int mRid;
    Integer mWaiter;
    int mFlag;

    public DnsQueryTask( long interval, String host, int flag, Integer waiter, String httpSrv, int rid ) {
      mInterval = interval;
      mHost = new String( host );
      mHttpSrv = new String( httpSrv );
      mFlag = flag;
        mWaiter = waiter;
        mRid = rid;

        mNow = System.currentTimeMillis();

    }

    public void setInterval( long interval ) {
        mInterval = interval;
    }
};
