/*
 * Sends DNS lookups over UDP and routes each reply back to the request that asked for it.
 * queryByName gives every request an increasing sequence id, stores it in a shared map and sends
 * it through UdpLinkMgr, which keeps one NetMgr link per server address. Replies come in through
 * UdpLink.onData, are copied, then parsed on the task thread pool and matched to their request by
 * sequence id and sending server. onResendTimer resends unanswered requests on a growing backoff,
 * and onDelayTimer records stats for finished requests and drops them. Both timers and
 * dumpUdpRequest lock the map, so their passes never overlap.
 */
package com.privonix.smartdns.dnschannel;

import android.util.Log;

import com.privonix.smartdns.SDnsCommon;
import com.privonix.smartdns.SmartDnsImpl;
import com.privonix.smartdns.SmartDnsStats;
import com.privonix.smartdns.SmartDnsThread;
import com.privonix.smartdns.nio.INetLinkHandler;
import com.privonix.smartdns.nio.NetMgr;
import com.selbezo.netapi.http.HttpEngine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class YYUdpDns {
    private DnsQueryMgr mQueryMgr = null;
    /**
     * Pending and finished requests keyed by sequence id; an entry stays here until onDelayTimer
     * finds it finished.
     */
    private ConcurrentHashMap<Long, YYUdpRequest> mUdpRequestHashMap = new ConcurrentHashMap<>();
    /**
     * Sequence counter; addAndGet(1) makes the first id 1, the second 2, and so on.
     */
    private AtomicLong mUdpRequestIndex = new AtomicLong(0);
    private UdpLinkMgr mLinkMgr = null;

    public YYUdpDns(DnsQueryMgr queryMgr) {
        mQueryMgr = queryMgr;
        mLinkMgr = new UdpLinkMgr(this);
    }

    /**
     * Opens a link to each server before its first query so the first send does not pay for link
     * setup; with a server override set, getUdpLinkId returns -1 and nothing is created.
     */
    public void preInitUdpLink(ArrayList<String> srvlist) {
        for (String srvAddr : srvlist) {
            mLinkMgr.getUdpLinkId(srvAddr, true);
        }
    }

    /**
     * Returns 0 once parsing is queued and -1 if the pool rejects the task; the remaining bytes
     * are copied into a String (platform default charset) on the calling thread, so the pooled
     * task works from its own copy rather than from the buffer.
     */
    public int onData(final ByteBuffer data, final String srvAddr) {
        final long rcvTimeMs = System.currentTimeMillis();
        final byte[] dst = new byte[data.remaining()];
        data.get(dst);
        final String proto = new String(dst);
        try {
            getTaskThreadPool().addTask(new Runnable() {
                @Override
                public void run() {
                    final YYDnsProto.YYDnsResponse response = new YYDnsProto.YYDnsResponse();
                    final boolean parseRet = response.parse(proto);
                    // A response whose mSeqId is -1 is dropped without any lookup.
                    if (response.mSeqId != -1) {
                        YYUdpRequest r = getUdpRequest(response.mSeqId);
                        if (r != null) {
                            // A reply from a server other than the one this request was sent to is
                            // ignored, so it cannot finish the request.
                            if (r.mSrvAddr == null || !r.mSrvAddr.equals(srvAddr)) {
                                Log.i("smartdns", "YYUdpDns onData, response from unexpected server, seqid="
                                        + response.mSeqId + " srvAddr=" + srvAddr);
                                return;
                            }
                            // parseRet is passed along so a reply whose seqid was read but whose
                            // body failed to parse still finishes the request as a parse failure.
                            r.onResponse(response, rcvTimeMs, parseRet);
                        } else {
                            // can't find the DnsRequest ,ignore it
                            Log.i("smartdns", "YYUdpDns onData, damn can't find request, seqid=" + response.mSeqId);
                            dumpUdpRequest();
                        }
                    }
                }
            });
            return 0;
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            Log.i(SDnsCommon.TAG, "YYUdpDns thread reject task, " + getTaskThreadPool().dump());
            return -1;
        }
    }

    void queryByName(String hostName, int rid, String srvAddr, Integer waiter) {
        Log.i("smartdns", "YYUdpDns queryByName");
        long seqid = mUdpRequestIndex.addAndGet(1);
        YYUdpRequest request = new YYUdpRequest(this, hostName, rid, seqid, srvAddr, waiter);
        // The request is stored before query() sends it, so a reply parsed on another thread can
        // already find it in the map.
        mUdpRequestHashMap.put(seqid, request);
        request.query();
    }

    public YYUdpRequest getUdpRequest(long seqid) {
        return mUdpRequestHashMap.get(seqid);
    }

    private void dumpUdpRequest() {
        Log.i("smartdns", "dumpUdpRequest, begin");
        synchronized (mUdpRequestHashMap) {
            for (Map.Entry<Long, YYUdpRequest> entry : mUdpRequestHashMap.entrySet()) {
                Log.i("smartdns", "dumpUdpRequest, seqid=" + entry.getKey());
            }
        }
        Log.i("smartdns", "dumpUdpRequest, end");
    }

    /**
     * Requests that have used up every retry are marked finished inside onReSendTimer and are
     * later removed by onDelayTimer.
     */
    public void onResendTimer() {
        long curTime = System.currentTimeMillis();
        synchronized (mUdpRequestHashMap) {
            for (Map.Entry<Long, YYUdpRequest> entry : mUdpRequestHashMap.entrySet()) {
                YYUdpRequest r = entry.getValue();
                if (!r.finished()) {
                    r.onReSendTimer(curTime);
                }
            }
        }
    }

    /**
     * Finished requests, whether answered or out of retries, have their stats filed under their
     * rid and are removed; removing during iteration is allowed by ConcurrentHashMap's iterators.
     */
    public void onDelayTimer() {
        synchronized (mUdpRequestHashMap) {
            for (Map.Entry<Long, YYUdpRequest> entry : mUdpRequestHashMap.entrySet()) {
                YYUdpRequest r = entry.getValue();
                if (r.finished()) {
                    getSmartContext().getStats().setRequestDetai(r.mRid, r.mstats);
                    mUdpRequestHashMap.remove(entry.getKey());
                }
            }
        }
    }

    SmartDnsImpl getSmartContext() {
        return mQueryMgr.mSmart;
    }

    SmartDnsThread getTaskThreadPool() {
        return mQueryMgr.mSmart.getThreadPool();
    }

    public static class UdpLinkMgr {
        public static final short kUdpPort = 15189;
        public YYUdpDns mUdpMgr = null;
        /**
         * One link per server address string; filled only by getUdpLinkId.
         */
        private ConcurrentHashMap<String, UdpLink> mSrv2NetUdpLinkIds = new ConcurrentHashMap<>();

        public UdpLinkMgr(YYUdpDns mgr) {
            mUdpMgr = mgr;
        }

        /**
         * Creates the link on demand; returns the byte count once the data is handed to NetMgr, or
         * -1 when no link exists or one could not be made.
         */
        public int sendData(byte[] data, String srvAddr) {
            int linkId = getUdpLinkId(srvAddr, true);
            if (linkId != -1) {
                NetMgr.getInstance().sendDirect(linkId, data);
                return data.length;
            } else {
                Log.i("smartdns", "sendData failed! cann't find the udp link");
                return -1;
            }
        }

        public int onData(ByteBuffer data, String srvAddr) {
            return mUdpMgr.onData(data, srvAddr);
        }

        /**
         * Closes each link and removes its timer; entries are left in the map.
         */
        public void close() {
            synchronized (this) {
                for (Map.Entry<String, UdpLink> entry : mSrv2NetUdpLinkIds.entrySet()) {
                    UdpLink info = entry.getValue();
                    int linkId = info.getLinkId();
                    NetMgr.getInstance().close(linkId);
                    NetMgr.getInstance().removeTimer(linkId);
                }
            }
        }

        /**
         * Returns the cached link id for srvAddr, or, when create is true, builds a UDP link
         * connected to srvAddr on kUdpPort and caches it. Returns -1 when a server override is
         * set, when NetMgr cannot create a link, or when create is false and no link exists yet.
         */
        public int getUdpLinkId(final String srvAddr, boolean create) {
            if (HttpEngine.serverOverride() != null) return -1; // local server set: no UDP to fixed IPs
            if (mSrv2NetUdpLinkIds.containsKey(srvAddr)) {
                UdpLink info = mSrv2NetUdpLinkIds.get(srvAddr);
                return info.getLinkId();
            } else {
                if (create) {
                    synchronized (this) {
                        UdpLink info = new UdpLink(this, srvAddr);
                        Boolean isTcp = Boolean.valueOf(false);
                        // The false flag asks NetMgr for a UDP link rather than TCP.
                        int linkId = NetMgr.getInstance().create(isTcp, info);
                        if (linkId != -1) {
                            Log.i("smartdns", "YYUDPRequest, query, link created");
                            NetMgr.getInstance().connectDirect(linkId, srvAddr, kUdpPort);
                            Log.i("smartdns", "YYUDPRequest, query, link connectDirect!");
                            // The id is stored in the UdpLink before it is cached, so later
                            // lookups return the real id instead of the initial 0.
                            info.setLinkId(linkId);
                            mSrv2NetUdpLinkIds.put(srvAddr, info);
                            return linkId;
                        } else {
                            Log.i("smartdns", "YYUdpDns fail to create udp link");
                            return -1;
                        }
                    }
                }
            }
            return -1;
        }

        public static class UdpLink implements INetLinkHandler {
            public int mLinkId = 0;
            public String mAddrSrv = null;
            public UdpLinkMgr mLinkMgr = null;

            public UdpLink(UdpLinkMgr mgr, String addrSrv) {
                mLinkMgr = mgr;
                mAddrSrv = addrSrv;
            }

            public int getLinkId() {
                return mLinkId;
            }

            public void setLinkId(int id) {
                mLinkId = id;
            }

            @Override
            public void onData(ByteBuffer buffer) {
                // Empty reads are dropped before reaching the parser.
                if (buffer.remaining() <= 0) {
                    return;
                }
                mLinkMgr.onData(buffer, mAddrSrv);
            }

            @Override
            public INetLinkHandler onAccept() {
                return null;
            }

            @Override
            public void onConnected(int linkId) {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onTimer(int timerId) {
            }
        }
    }

    public static class YYUdpRequest {
        public String mHost;
        public int mRid;
        public String mSrvAddr;
        public Integer mWaiter;
        SmartDnsStats.DnsReqDetaiStats mstats = null;
        private YYUdpDns mUdpMgr;
        /**
         * Resend thresholds in milliseconds, each measured from the latest send: the first resend
         * comes more than 80 ms after the initial send, the next more than 160 ms after that, and
         * so on. After five resends, six sends in all, the next timer tick marks the request
         * finished.
         */
        private static final int[] retryIntervals = new int[] {80, 160, 1000, 3000, 5000};
        private int mRetryCnt = 0;
        private long mBeginMs = 0;
        private long mUdpRequestId = 0;
        private long mLastSendTime = 0;
        /**
         * Atomic because it is set from the pool thread in onResponse and from the timer thread in
         * onReSendTimer.
         */
        AtomicBoolean mFinished = new AtomicBoolean(false);

        public YYUdpRequest(YYUdpDns mgr, String host, int rid, long requestid, String srv,
                Integer waiter) {
            mHost = host;
            mRid = rid;
            mSrvAddr = srv;
            mWaiter = waiter;
            mUdpMgr = mgr;
            mstats = new SmartDnsStats.DnsReqDetaiStats();
            mUdpRequestId = requestid;
        }

        public boolean finished() {
            return mFinished.get();
        }

        /**
         * mLastSendTime is updated before serializing, so the resend interval counts from this
         * attempt even if Serialize returns null and nothing goes out.
         */
        public void doQuery() {
            mLastSendTime = System.currentTimeMillis();
            Log.i("smartdns", "YYUDPRequest, doQuery, begin srvAddr=" + mSrvAddr + " rid=" + mRid);

            ArrayList<String> querylist = new ArrayList<String>();
            querylist.add(mHost);
            YYDnsProto.UDPRequest yyudprequest = new YYDnsProto.UDPRequest(mUdpRequestId, querylist);
            byte[] data = yyudprequest.Serialize();
            if (data != null) {
                mUdpMgr.mLinkMgr.sendData(data, mSrvAddr);
            }
            Log.i("smartdns", "YYUDPRequest, doQuery, end SrvAddr=" + mSrvAddr + " rid=" + mRid);
        }

        /**
         * Marks the request finished first so the resend timer stops resending it. Failures are
         * recorded as "EParse" (parse failed), "EResFail-<status>" (non-zero status) or "EIPS"
         * (cache insert returned a negative value), and every failure ends at res_fail and hands
         * the host to checkSwitchISPDns.
         */
        public void onResponse(YYDnsProto.YYDnsResponse response, long rcvTimeMs, boolean pareseRet) {
            mFinished.set(true);
            if (pareseRet == false) {
                mstats.msg = "EParse";
            } else {
                if (response.mStatus != 0) {
                    mstats.msg = "EResFail-" + response.mStatus;
                } else {
                    int ret = mUdpMgr.getSmartContext().getCacheMgr().currentCache().insertYYResult(response);
                    if (ret >= 0) {
                        mstats.res = "res_sucess";
                        mUdpMgr.getSmartContext().setIsp(response.muser_isp);
                        mUdpMgr.getSmartContext().getCacheMgr().currentCache().setUserWanIP(response.muser_ip);
                        mstats.cost = rcvTimeMs - mBeginMs;
                        // A zero cost is not reported as request info.
                        if (mstats.cost != 0) {
                            mUdpMgr.getSmartContext().getStats()
                                    .setRequestInfo(mRid, mSrvAddr, mstats.cost, "yyudp", 2);
                        }
                        // Wakes every thread waiting on mWaiter; mWaiter must not be null, because
                        // synchronizing on null throws NullPointerException.
                        synchronized (mWaiter) {
                            Log.i(SDnsCommon.TAG, "YYUdpRequest.run notify , time=" + System.currentTimeMillis()
                                    + ",SrvAddr=" + mSrvAddr);
                            mWaiter.notifyAll();
                        }
                        mUdpMgr.mQueryMgr.addUdpResCnt(mSrvAddr, 1);
                        mUdpMgr.getSmartContext().getHttpSrvMgr().setRtt(
                                mUdpMgr.getSmartContext().curentNetworkInfo(), mSrvAddr,
                                mstats.cost);
                        mstats.cost = System.currentTimeMillis() - mBeginMs;
                        return;
                    } else {
                        mstats.msg = "EIPS";
                    }
                }
            }
            mstats.res = "res_fail";
            mUdpMgr.mQueryMgr.mISPDnsMgr.checkSwitchISPDns(mHost, mRid, mWaiter, true);
            mstats.cost = System.currentTimeMillis() - mBeginMs;
        }

        public void query() {
            Log.i("smartdns", "YYUDPRequest, query begin rid=" + mRid + " seqid="
                    + mUdpRequestId);

            // The result starts as "unres_timeout", so a request that never gets a reply keeps
            // that result when onDelayTimer files its stats.
            mBeginMs = System.currentTimeMillis();
            mstats.reqType = "yyudp";
            mstats.srv = mSrvAddr;
            mstats.res = "unres_timeout";
            mUdpMgr.getSmartContext().getStats().insertRequestInfo(mRid);

            doQuery();
        }

        public void onReSendTimer(long curTime) {
            // All five intervals have been used, so the request gives up without another send.
            if (mRetryCnt >= retryIntervals.length) {
                mFinished.set(true);
                return;
            }
            int retryInterval = retryIntervals[mRetryCnt];
            // The comparison is strict: with the last send at 1000 and an 80 ms interval, a tick
            // at 1080 does nothing and a tick at 1081 resends.
            if (curTime - mLastSendTime > retryInterval) {
                mRetryCnt += 1;
                Log.i("smartdns", "YYUDPRequest.resend request, rid=" + mRid + " mRetryCnt="
                        + mRetryCnt + " seqid=" + mUdpRequestId);
                doQuery();
            }
        }
    }

    public void stop() {
    }

}
