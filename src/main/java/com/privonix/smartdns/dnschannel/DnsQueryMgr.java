/*
 * Coordinates DNS lookups per host across a UDP channel, an HTTP channel and the system resolver.
 * sendRequest sends a UDP query to each server. It then sends an HTTP query at once, or defers it
 * when that server's UDP replies have reached two. scheduleTask, ScheduleRequest and
 * scheduleGetApiTask queue DnsQueryTask entries in mHost2TaskList. After start, a Timer calls
 * onSendTimer every 30 ms; it pulls due tasks out of the map under its lock and dispatches them
 * after releasing it. cancelRequest drops a host's pending tasks, and stop halts the timer and the
 * UDP channel.
 */
package com.privonix.smartdns.dnschannel;

import android.util.Log;

import com.privonix.smartdns.SDnsCommon;
import com.privonix.smartdns.SmartDnsImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class DnsQueryMgr {

    public final static int REQ_FLAG_HTTP = 1;
    public final static int REQ_FLAG_API  = 2;

    SmartDnsImpl mSmart;
    /**
     * Set by stop and checked in onSendTimer, so a tick already running when the timer is
     * cancelled stops dispatching.
     */
    private AtomicBoolean mStoped = new AtomicBoolean(false);
    /**
     * Cumulative UDP response count per server address, fed by addUdpResCnt and cleared by
     * onNetChanged; every access synchronizes on the map itself.
     */
    public HashMap<String, Integer> mSrvUdpResMap = new HashMap<String, Integer>();




    /**
     * Reserved inner-map key for the system-resolver task, so a host holds at most one such task
     * beside its per-server HTTP tasks.
     */
    public final static String TMTASK_KEY  = "timeoutTask";

    /**
     * Host to (server address or TMTASK_KEY to task); all access synchronizes on this map, and
     * onSendTimer removes hosts whose inner map becomes empty.
     */
    HashMap<String, HashMap<String, DnsQueryTask>> mHost2TaskList;

    Timer mSendTimer;
    TimerTask m30MsTimerTask;


    public YYUdpDns mUdpMgr = null;
    public YYHttpDns mHttpDnsMgr = null;
    public ISPDns mISPDnsMgr = null;



    public DnsQueryMgr(SmartDnsImpl smart) {
        mSmart = smart;
        mHost2TaskList = new HashMap<String, HashMap<String,DnsQueryTask>>();
        mSendTimer = new Timer();
        m30MsTimerTask = new TimerTask() {
            @Override
            public void run() {
                onSendTimer( );
            }
        };

        mUdpMgr = new YYUdpDns(this);
        mHttpDnsMgr = new YYHttpDns(this);
        mISPDnsMgr = new ISPDns(this);
    }

    public void initYYHttpSrv(ArrayList<String> srvAddrs) {
        Log.i("smartdns", "initYYHttpSrv, srvAddrs.size=" + srvAddrs.size());
        mUdpMgr.preInitUdpLink(srvAddrs);
    }

    public void start() {
        // Fixed-delay run: first tick after 100 ms, then every 30 ms; calling start twice throws
        // IllegalStateException because a TimerTask can be scheduled only once.
        mSendTimer.schedule(m30MsTimerTask, 100, 30);
    }
    public void stop() {
        mStoped.set(true);
        mSendTimer.cancel();
        mUdpMgr.stop();
    }

    /**
     * True once the server has accumulated at least two UDP responses, e.g. addUdpResCnt(s, 1)
     * twice gives 2, which passes.
     */
    private boolean checkUdpChannel( String srvAddr ) {
        boolean checkMainchannel = false;
        synchronized (mSrvUdpResMap) {
            Integer reqCnt = mSrvUdpResMap.get(srvAddr);
            if ( reqCnt != null && reqCnt >= 2 ) {
                checkMainchannel = true;
            }
        }
        return checkMainchannel;
    }


    /**
     * 网络状态发生变化后，需要先清理,
     *
     * 会造成还在走httpdns，而此时应该走main channel
     */
    public void onNetChanged() {
        synchronized (mSrvUdpResMap) {
            mSrvUdpResMap.clear();
        }
    }

    /**
     * Starts from cnt when the server is absent, so absent plus 1 gives 1, and a second plus 1
     * gives 2.
     */
    public void addUdpResCnt( String srvAddr, int cnt  ) {
        synchronized (mSrvUdpResMap) {
            Integer reqCnt = mSrvUdpResMap.get( srvAddr );
            reqCnt = (reqCnt == null) ? cnt : reqCnt + cnt ;
            mSrvUdpResMap.put(srvAddr, reqCnt);
        }
    }



    /**
     * Returns how many servers were queried, or 0 for a null or empty list or a maxcnt of 0. The
     * limit is checked before counting, so up to maxcnt + 1 servers are queried: with maxcnt 1 and
     * three servers, it sends two and breaks at the third.
     */
    public int sendRequest(ArrayList<String> httpsrvs, String host, int rid, Integer waiter,
                           int maxcnt) {
        int sendcnt = 0;
        if( null == httpsrvs || 0 == httpsrvs.size() ||  0 == maxcnt) {
            return sendcnt;
        }
        for ( String srvAddr : httpsrvs ) {
            if ( sendcnt > maxcnt ) {
                break;
            }
            //监控udp通道是否是通的。
            mUdpMgr.queryByName(host, rid, srvAddr, waiter);
            // If UDP has answered twice, HTTP for this server is deferred 120 ms as a task;
            // otherwise HTTP goes out now alongside UDP.
            if ( checkUdpChannel(srvAddr)  ) {
                //udp通道有响应，则延后httpdns请求
                scheduleTask(srvAddr, host, 120L, rid, waiter);
            } else { //无响应，走httpdns
                mHttpDnsMgr.queryByName(host, rid, srvAddr, waiter);
            }
            sendcnt ++;
        }
        // With a non-empty list this happens only for a negative maxcnt, e.g. -1, where 0 > -1
        // breaks before any send.
        if ( 0 == sendcnt && httpsrvs.size() != 0 ) {
            sendcnt = -1; //没有一个请求发送出去。
        }

        return sendcnt;
    }

    //为host在srvAddr上建立或重设http请求任务的间隔
    public void scheduleTask( String srvAddr, String host, long timerTick, int rid, Integer waiter) {
        if (srvAddr == null || host == null) {
            return ;
        }
        synchronized (mHost2TaskList) {
            HashMap<String, DnsQueryTask> task2List = mHost2TaskList.get(host);
            if (task2List == null) {
                task2List = new HashMap<String, DnsQueryTask>();
                mHost2TaskList.put(host, task2List);
            }
            DnsQueryTask task = task2List.get(srvAddr);
            if (task == null) {
                task =  new DnsQueryTask(timerTick, host, REQ_FLAG_HTTP, waiter, srvAddr, rid);
                task2List.put(srvAddr, task);
            }
            // A reused task keeps its original mNow, rid and waiter. The new interval therefore
            // counts from when the task was first queued: a task created at t fires once now - t
            // exceeds 120.
            task.setInterval(timerTick);
        }
    }

    /**
     * Queues an HTTP task for each server not already pending for the host. The first three newly
     * added servers wait 1000 ms and later ones 1500 ms. index counts only new entries: with A
     * pending and B, C, D, E new, B, C and D get 1000 and E gets 1500.
     */
    public void ScheduleRequest(ArrayList<String> httpsrvs, String host, int rid, Integer waiter) {
        if (null == httpsrvs || 0 == httpsrvs.size() || null == host) {
            return;
        }
        synchronized (mHost2TaskList) {

            HashMap<String, DnsQueryTask> task2List = mHost2TaskList.get(host);
            if (task2List == null) {
                task2List = new HashMap<String, DnsQueryTask>();
                mHost2TaskList.put(host, task2List);
            }
            int index = 0;
            long schdleTick;
            for ( String httpsrv : httpsrvs ) {
                schdleTick = index < 3 ? 1000L : 1500L;
                if ( !task2List.containsKey( httpsrv ) ) {
                    task2List.put(httpsrv, new DnsQueryTask(schdleTick, host, REQ_FLAG_HTTP, waiter, httpsrv, rid));
                    index ++;
                }
            }
        }

    }

    /**
     * Replaces any pending resolver task for the host. The interval comes from timeout: below 1500
     * gives 1000, above 4000 gives timeout - 1500 (5000 gives 3500), otherwise 1500.
     */
    public void scheduleGetApiTask( String host, int rid, Integer waiter, long timeout ) {
        if (host == null) {
            return;
        }
        synchronized (mHost2TaskList) {
            HashMap<String, DnsQueryTask> task2List = mHost2TaskList.get(host);
            if (task2List == null) {
                task2List = new HashMap<String, DnsQueryTask>();
                mHost2TaskList.put(host, task2List);
            }
            long reqInterval;
            if ( timeout < 1500 ) {
                reqInterval = 1000;
            } else if ( timeout > 4000 ) {
                reqInterval = timeout - 1500;
            } else {
                reqInterval = 1500;
            }

            task2List.put(TMTASK_KEY, new DnsQueryTask( reqInterval, host, REQ_FLAG_API, waiter, TMTASK_KEY, rid));
        }
    }


    /**
     * Tasks that onSendTimer has already pulled out of the map still run.
     */
    public void cancelRequest(String host) {
        if (host == null) {
            return;
        }

        synchronized (mHost2TaskList) {
            mHost2TaskList.remove(host);
        }
    }

    public void onSendTimer()  {
        if(mStoped.get()) {
            return;
        }

        ArrayList<DnsQueryTask> waitRunTaskList = new ArrayList<DnsQueryTask>();

        synchronized(mHost2TaskList) {
            // This return also skips mUdpMgr.onResendTimer, so the UDP resend check runs only on
            // ticks where some task is pending.
            if( 0 == mHost2TaskList.size() ) {
                return;
            }

            long now = System.currentTimeMillis();
            Iterator<String> hostIter =  mHost2TaskList.keySet().iterator();
            while( hostIter.hasNext() ) {
                String host = hostIter.next();
                HashMap<String, DnsQueryTask> task2List = mHost2TaskList.get( host);
                Iterator<Map.Entry<String, DnsQueryTask>> iter = task2List.entrySet().iterator();
                while( iter.hasNext() )
                {
                    DnsQueryTask value = iter.next().getValue();

                    // Elapsed time since the task was created; it must strictly exceed the
                    // interval, and due tasks are removed so each runs once.
                    long timeout = now - value.mNow;
                    if( timeout > value.mInterval ) {
                        waitRunTaskList.add( value );
                        iter.remove();
                        continue;
                    }
                }
                if( task2List.isEmpty() ) {
                    hostIter.remove();
                }
            }
        }


        // Dispatch happens after the mHost2TaskList lock is released. The HTTP bit is tested
        // first, so a task with both flags goes over HTTP.
        for ( DnsQueryTask value : waitRunTaskList ) {
            if(mStoped.get()) {
                break;
            }
            synchronized (value.mWaiter)
            {
                if ((value.mFlag & REQ_FLAG_HTTP) != 0) {
                    mHttpDnsMgr.queryByName(value.mHost, value.mRid, value.mHttpSrv, value.mWaiter);
                } else if ((value.mFlag & REQ_FLAG_API) != 0) {
                    Log.i(SDnsCommon.TAG, "run ISPDns request, host=" + value.mHost);
                    mISPDnsMgr.scheudleQueryByName(value.mHost, value.mRid, value.mWaiter, 0 );
                }
            }
        }

        mUdpMgr.onResendTimer();

    }

    /**
     * Forwards the slower periodic tick to the UDP channel and to ISPDns, whose handler expires
     * the per-request error counters.
     */
    public void onDelayWorkTimer() {
        mUdpMgr.onDelayTimer();
        mISPDnsMgr.onDelayTimer();
    }
};
