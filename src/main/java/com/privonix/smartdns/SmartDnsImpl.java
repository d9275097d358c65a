/*
 * A process-wide singleton that wires together a worker pool, stats, the DNS query manager, the
 * HTTP DNS server manager, the cache manager, a network-state receiver and a repeating timer, and
 * answers host lookups through getByName. A lookup returns the host itself when it is an IP,
 * otherwise serves it from the current cache, and on a miss sends HTTP DNS requests to servers
 * picked by ISP. It then blocks on a per-host monitor until notified or timed out, and rereads the
 * cache for the answer. setContext supplies the Android Context that receiver registration and
 * network detection read. Release tears everything down once and drops the singleton.
 */
package com.privonix.smartdns;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.privonix.smartdns.cache.DnsIPInfo;
import com.privonix.smartdns.cache.SDnsCacheMgr;
import com.privonix.smartdns.dnschannel.DnsQueryMgr;
import com.privonix.smartdns.dnschannel.SmartDnsCdn;
import com.privonix.smartdns.httpsrv.HttpSrvMgr;
import com.privonix.smartdns.net.DevNetHelper;
import com.privonix.smartdns.net.SDnsNetStateReceiver;
import com.privonix.smartdns.nio.NetMgr;
import com.privonix.smartdns.util.BitFlagHelper;
import com.privonix.smartdns.util.CommonUtil;
import com.privonix.smartdns.util.IPUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class SmartDnsImpl {

    private static SmartDnsImpl s_pInstance = null;
    private SDnsNetStateReceiver mNetRecver = null;
    private HttpSrvMgr mHttpSrvMgr = null;
    private SDnsCacheMgr mCacheMgr = null;
    private DnsQueryMgr mDnsQryMgr;
    private Timer mDelayWorkTimer = null;
    private TimerTask m10SecTimerTask = null;
    private SmartDnsStats mStats;
    private AtomicReference<Context> mContext = new AtomicReference<Context>(null);
    private AtomicReference<SDnsCommon.NetworkHPInfo> mCurentNetworkInfo = new AtomicReference<SDnsCommon.NetworkHPInfo>();
    /**
     * Maps each host to the Integer used as its wait/notify monitor. putIfAbsent keeps the first
     * caller's rid, so concurrent lookups of the same host share one monitor.
     */
    ConcurrentMap<String, Integer> mHostWaiters;
    private SmartDnsThread mThreadPool;
    /**
     * Set once by dealloc; the public operations that check it return early afterwards, and
     * getByName reports error -1.
     */
    private AtomicBoolean mRelease;
    /**
     * Source of per-lookup request ids, starting at 1; the ids key the stats records.
     */
    private AtomicInteger mIndex;

    /**
     * mProvinceIsp keeps the string passed to setIsp, and mIsp keeps the country-level value
     * derived from it; both start as "ISP_UNKNWON".
     */
    private AtomicReference<String> mIsp, mProvinceIsp;

    /**
     * Lazy creation under the class lock. The first call has side effects, because the constructor
     * starts threads and a timer.
     */
    public static synchronized SmartDnsImpl Instance() {
        if (s_pInstance == null) {
            s_pInstance = new SmartDnsImpl();
        }

        return s_pInstance;
    }

    /**
     * The guard turns a second call into a no-op. Workers stop first, with 50 passed to stop, and
     * the timer is cancelled last.
     */
    private void dealloc() {
        if (mRelease.get()) {
            return;
        }

        mRelease.set(true);

        getThreadPool().stop(50);
        mNetRecver.unregister(mContext.get());
        mHttpSrvMgr.dealloc();
        mDnsQryMgr.stop();
        NetMgr.release();
        mDelayWorkTimer.cancel();
    }

    /**
     * The thread pool is created before the init task is queued on it. Stats and the query manager
     * exist before the timer is scheduled, because the timer task calls both.
     */
    private SmartDnsImpl() {
        Log.i("smartdns", "SmartDnsImpl created, version:2.0.7");

        mCurentNetworkInfo.set(new SDnsCommon.NetworkHPInfo());
        NetMgr.getInstance();
        mDelayWorkTimer = new Timer();
        mHostWaiters = new ConcurrentHashMap<String, Integer>();

        setThreadPool(new SmartDnsThread(5, 140));
        mRelease = new AtomicBoolean(false);
        mIndex = new AtomicInteger(1);

        mIsp = new AtomicReference<String>("ISP_UNKNWON");
        mProvinceIsp = new AtomicReference<String>("ISP_UNKNWON");

        SmartDnsCdn.setSmartDns(this);
        setStats(new SmartDnsStats(this));
        getStats().start();

        mDnsQryMgr = new DnsQueryMgr(this);
        mDnsQryMgr.start();

        mNetRecver = new SDnsNetStateReceiver(this);
        setHttpSrvMgr(new HttpSrvMgr(this));

        setCacheMgr(new SDnsCacheMgr(this));

        // HTTP server initialisation runs on the pool with getAllIsp(3), so the constructor
        // returns without waiting for it.
        mThreadPool.addTask(new Runnable() {
            public void run() {
                mDnsQryMgr.initYYHttpSrv(mHttpSrvMgr.getAllIsp(3));
            }

        });

        m10SecTimerTask = new TimerTask() {
            @Override
            public void run() {
                mDnsQryMgr.onDelayWorkTimer();
                mStats.onDelayWorkTimer();
            }
        };

        // The first run comes after 5000 ms, then every 10000 ms, driving the periodic work of
        // both the query manager and stats.
        mDelayWorkTimer.schedule(m10SecTimerTask, 5000, 10000);
    }

    /**
     * Clearing s_pInstance lets the next Instance() build a fresh object.
     */
    public static synchronized void Release() {
        if (null == s_pInstance)
            return;

        Log.i("smartdns", "SmartDnsImpl release begin");
        s_pInstance.dealloc();
        s_pInstance = null;
        Log.i("smartdns", "SmartDnsImpl release end");
    }

    /**
     * Only the first non-null context is taken, and later calls are ignored. The receiver
     * registration, the restore of the HTTP server manager and the network snapshot all run once,
     * with that context.
     */
    public void setContext(Context cx) {
        if (mContext.get() != null || cx == null)
            return;

        synchronized (this) {
            mContext.set(cx);
            mNetRecver.register(cx);

            mHttpSrvMgr.restore();
            mCurentNetworkInfo.set(DevNetHelper.getNetworkInfo(cx));
        }
    }

    public Context getContext() {
        return mContext.get();
    }

    public void setDefaultHttpDnsAddr(boolean bInternational) {
        if (mRelease.get())
            return;

        getHttpSrvMgr().setDefaultHttpSrv(bInternational);
    }

    /**
     * The network info is replaced with a new object, not mutated. Readers who already hold the
     * old reference keep seeing an unchanged value.
     */
    public void setIsp(String provInfo) {
        mProvinceIsp.set(provInfo);
        String country = IPUtil.toCountryIsp(provInfo);
        mIsp.set(country);
        SDnsCommon.NetworkHPInfo hpInfo = this.curentNetworkInfo();
        if (!hpInfo.mIsp.equals(country)) {
            SDnsCommon.NetworkHPInfo info = new SDnsCommon.NetworkHPInfo(
                    hpInfo.mName, hpInfo.mNetType, hpInfo.mIsp);
            info.mIsp = new String(country);
            setCurentNetworkInfo(info);
        }
    }

    public void addHttpDnsSrv(ArrayList<String> addrs, String isp) {
        if (mRelease.get())
            return;

        getHttpSrvMgr().InsertHttpDnsSrv(addrs, isp);
    }

    public void removeHttpDnsSrv(ArrayList<String> addrs) {
        if (mRelease.get())
            return;

        getHttpSrvMgr().removeHttpDnsSrv(addrs);
    }

    /**
     * Every cache is cleared, so answers obtained on the previous network are not served on the
     * new one.
     */
    public void onNetStateChanged() {
        SDnsCommon.NetworkHPInfo hpInfo = DevNetHelper.getNetworkInfo(mContext.get());
        mCurentNetworkInfo.set(hpInfo);
        mCacheMgr.clearAllCache();
    }

    /**
     * Sends to up to 3 servers of the given ISP with mode 3. If none went out (ret <= 0), it sends
     * to 2 servers outside that ISP with mode 7 and returns -3 if that is negative. It returns 0
     * whether woken or timed out, and -4 if interrupted; the caller tells these apart by rereading
     * the cache.
     */
    private int queryMobileIsp(final String host, String isp, int rid, long timeoutMs) {
        Integer waiters;
        mHostWaiters.putIfAbsent(host, rid);

        waiters = mHostWaiters.get(host);

        // Sending while holding the monitor means a responder cannot notify before wait starts,
        // because notify needs the same monitor.
        synchronized (waiters) {
            mDnsQryMgr.scheduleGetApiTask(host, rid, waiters, timeoutMs);

            ArrayList<String> srvAddr = getHttpSrvMgr().mSelectPolicy.makeSrvListByIsp(isp, 3);
            int ret = mDnsQryMgr.sendRequest(srvAddr, host, rid, waiters, 3);
            if (ret <= 0) {
                ArrayList<String> exclLst = mHttpSrvMgr.mSelectPolicy.makeSrvListExcluIsp(isp, 2);
                ret = mDnsQryMgr.sendRequest(exclLst, host, rid, waiters, 7);
                if (ret < 0)
                    return -3;
            }

            try {
                waiters.wait(timeoutMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return -4;
            }
        }
        return 0;
    }

    /**
     * Asks 3 servers of the caller's own ISP first with mode 2. Return codes match queryMobileIsp:
     * 0 after waking or timing out, -3 when the fallback send reports -1, -4 on interruption.
     */
    private int queryExclMobileIsp(final String host, final int rid, String myisp, long timeoutMs) {
        Log.i("smartdns", "smartdnsimp.queryExclMobileIsp begin");
        Integer waiters;
        mHostWaiters.putIfAbsent(host, rid);

        waiters = mHostWaiters.get(host);
        synchronized (waiters) {
            Log.i("smartdns", "smartdnsimp.queryExclMobileIsp get waiter!!!");
            // dnsapi task
            mDnsQryMgr.scheduleGetApiTask(host, rid, waiters, timeoutMs);
            //by ISP
            Log.i("smartdns", "smartdnsimp.makeSrvListByIsp begin");
            ArrayList<String> srvAddr = mHttpSrvMgr.mSelectPolicy.makeSrvListByIsp(myisp, 3);
            Log.i("smartdns", "smartdnsimp.makeSrvListByIsp end");
            final int first = mDnsQryMgr.sendRequest(srvAddr, host, rid, waiters, 2);

            //excluIsp
            Log.i("smartdns", "smartdnsimp.makeSrvListExcluIsp begin");
            ArrayList<String> exclLst = mHttpSrvMgr.mSelectPolicy.makeSrvListExcluIsp(myisp, 3);
            Log.i("smartdns", "smartdnsimp.makeSrvListExcluIsp end");

            // first <= 0 sends to 3 other-ISP servers at once with mode 7. first == 1 sends
            // nothing more. Any larger value hands the other-ISP list to ScheduleRequest instead
            // of sending it now.
            if (first <= 0) {
                final int sec = mDnsQryMgr.sendRequest(exclLst, host, rid, waiters, 7);
                if (sec == -1) {
                    return -3;
                }
            } else if (first != 1) {
                //schedule requests to the servers of the other ISPs
                mDnsQryMgr.ScheduleRequest(exclLst, host, rid, waiters);
            }

            try {
                waiters.wait(timeoutMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return -4;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(SDnsCommon.TAG, "exception:" + e.toString());
                return -4;
            }
        }
        return 0;
    }

    /**
     * Error codes in res: -1 after release, -2 with no network, -5 on timeout with nothing cached,
     * and -3 or -4 passed through from the query methods. When testFlag(flag, 1) holds, the host's
     * cache entry is cleared and the cache read is skipped.
     */
    public SmartDns.DNS_RES getByName(final String fHost, long timeoutMs, int flag) {
        long start = System.currentTimeMillis();
        long fixedTimeoutMs = CommonUtil.fixTimeout(timeoutMs);
        long sdkCost = 0;
        long networkCost = 0;
        long fstResRtt = 0;
        SmartDns.DNS_RES res = CommonUtil.newDnsRes(false, null, "unknow", 0);
        if (mRelease.get()) {
            CommonUtil.setDnsRes(res, false, -1);
            return res;
        }

        if (IPUtil.isValidIP(fHost)) {
            CommonUtil.setDnsRes(res, true, 0);
            res.IPList = new ArrayList<String>();
            res.IPList.add(fHost);
            res.errMsg = "host_is_ip";
            return res;
        }

        if (BitFlagHelper.testFlag(flag, 1)) {
            mCacheMgr.clearCache(fHost);
        }

        // The rid is drawn only after the IP and released checks, so those early returns consume
        // no id.
        final int rid = mIndex.getAndAdd(1);
        if (!BitFlagHelper.testFlag(flag, 1)) {
            ArrayList<DnsIPInfo> ipList = mCacheMgr.currentCache().getIPInfo(fHost);
            if (ipList != null) {
                CommonUtil.setDnsRes(res, true, 0, CommonUtil.toIPArray(ipList), 1);
                getStats().setRequestRes(rid, "res_success",
                        "res_local_cache",
                        10L, null, 0, 0);

                // On a cache hit the request record is inserted on the pool. The result is
                // returned without waiting for it.
                mThreadPool.addTask(new Runnable() {
                    @Override
                    public void run() {
                        getStats().insertRequest(rid, (int) fixedTimeoutMs, fHost, curentNetworkInfo().mNetType);
                        Log.i(SDnsCommon.TAG, "getByName smartdnsImp insertRequest end");
                    }
                });

                networkCost = 0;
                sdkCost = 0;
                fstResRtt = 0;
                long cost = (System.currentTimeMillis() - start);
                sdkCost = cost - networkCost;
                Log.i(SDnsCommon.TAG, "getByName end, host=" + fHost + " cost=" + cost + "sdkcost=" + sdkCost + "networkCost=" + networkCost + " " + CommonUtil.toString(res) + " fstResRtt=" + fstResRtt);
                return res;
            }
        }
        SmartDnsStats.DnsReqInfo reqInfo = null;

        int retVal = 0;
        // Every path through the body returns or breaks, so the loop runs exactly once.
        while (true) {
            final int netType = DevNetHelper.getNetworkType(mContext.get());
            // no network connection
            if (netType == 0) {
                CommonUtil.setDnsRes(res, false, -2);
                long cost = (System.currentTimeMillis() - start);
                Log.i(SDnsCommon.TAG, "getByName end, host=" + fHost + " cost=" + cost + " " + CommonUtil.toString(res));
                return res;
            }

            String myisp = mIsp.get();
            // Network types 1 and 2 take the own-ISP-first strategy. Other types ask the device
            // for its ISP and use queryMobileIsp, unless the ISP is "ISP_UNKNWON".
            if (netType == 2
                    || netType == 1) {
                retVal = queryExclMobileIsp(fHost, rid, myisp, fixedTimeoutMs);
            } else {
                Log.i(SDnsCommon.TAG, "getByName smartdnsImp getCliIsp begin");
                String clisp = DevNetHelper.getISP(mContext.get());
                Log.i(SDnsCommon.TAG, "getByName smartdnsImp getCliIsp end");
                if (clisp.equals("ISP_UNKNWON")) {
                    retVal = queryExclMobileIsp(fHost, rid, myisp, fixedTimeoutMs);
                } else {
                    retVal = queryMobileIsp(fHost, clisp, rid, fixedTimeoutMs);
                }
            }

            Log.i("smartdns", "SmartdnsImpl getByName recv notify");

            // The answer is read back from the current cache, not returned by the query methods.
            ArrayList<DnsIPInfo> ipList = mCacheMgr.currentCache().getIPInfo(fHost);
            Log.i("smartdns", "SmartdnsImpl getByName get ip from database again");
            if (ipList != null) {
                CommonUtil.setDnsRes(res, true, 0, CommonUtil.toIPArray(ipList), 2);
                String resPath = CommonUtil.getResPath(ipList);
                // When the answer came by any path other than "res_getApi", the outstanding
                // requests for this host are cancelled.
                if (!resPath.equals("res_getApi")) {
                    mDnsQryMgr.cancelRequest(fHost);
                    Log.i("smartdns", "SmartdnsImpl getByName cancel request end");
                }

                // A stats record, when present, overrides the path, fastest server, network cost
                // and first-response RTT. errMsg is set to the fastest server even on success.
                reqInfo = mStats.getRequestInfo(rid);
                String fastestSrv = null;
                if (reqInfo != null) {
                    res.errMsg = reqInfo.mFastestSrv;
                    Log.i("smartdns", "SmartdnsImpl getByName http rtt end, networkCost="+reqInfo.mNetworkCost);
                    resPath = reqInfo.mResPath;
                    fastestSrv = reqInfo.mFastestSrv;
                    networkCost = reqInfo.mNetworkCost;
                    fstResRtt = reqInfo.mFristResRtt;
                    CommonUtil.setDnsResProtoFlag(res, reqInfo.mProto);
                }

                getStats().setRequestRes(rid, "res_success",
                        resPath, (System.currentTimeMillis() - start), fastestSrv, fstResRtt, networkCost);
                break;
            } else if (retVal == 0) {
                CommonUtil.setDnsRes(res, false, -5);
                getStats().setRequestRes(rid, "unres_timeout",
                        "res_http",
                        10L, null, 0, 5000L);

            } else if (retVal < 0) {
                CommonUtil.setDnsRes(res, false, retVal);
            }
            break;
        }
        long cost = (System.currentTimeMillis() - start);
        // sdkCost is the total time minus the network time. For example, a 120 ms lookup with a 90
        // ms networkCost gives sdkCost 30.
        sdkCost = cost - networkCost;
        Log.i(SDnsCommon.TAG, "getByName end, host=" + fHost + " cost=" + cost + "sdkcost="+sdkCost+"networkCost="+networkCost+" " + CommonUtil.toString(res)+" fstResRtt="+fstResRtt);
        return res;
    }

    public SmartDnsStats getStats() {
        return mStats;
    }

    private void setStats(SmartDnsStats stats) {
        mStats = stats;
    }

    public SmartDnsThread getThreadPool() {
        return mThreadPool;
    }

    public void setThreadPool(SmartDnsThread mThreadPool) {
        this.mThreadPool = mThreadPool;
    }

    public SDnsCommon.NetworkHPInfo curentNetworkInfo() {
        return mCurentNetworkInfo.get();
    }

    public void setCurentNetworkInfo(final SDnsCommon.NetworkHPInfo hpInfo) {
        mCurentNetworkInfo.set(hpInfo);
        Log.i("smartdns", "setCurentNetworkInfo, hpInfo=" + hpInfo.toString());
    }

    public SDnsCacheMgr getCacheMgr() {
        return mCacheMgr;
    }

    public void setCacheMgr(SDnsCacheMgr mCacheMgr) {
        this.mCacheMgr = mCacheMgr;
    }

    public HttpSrvMgr getHttpSrvMgr() {
        return mHttpSrvMgr;
    }

    protected void setHttpSrvMgr(HttpSrvMgr mHttpSrvMgr) {
        this.mHttpSrvMgr = mHttpSrvMgr;
    }

    public void SetHttpDnsAddr(ArrayList<String> addrs, String isp) {
        addHttpDnsSrv(addrs, isp);
    }

    public void setDnsCacheExpireTimeMs(long ms) {
        SDnsCacheMgr.setDnsCacheExpireTimeMs(ms);
    }

    public void setDnsCacheExpireTimeMs(String key, long ms) {
        SDnsCacheMgr.setDnsCacheExpireTimeMs(key, ms);
    }

    /**
     * The uuid's bytes in the platform default charset are stored as Base64 without line breaks. A
     * null uuid leaves the stored value unchanged.
     */
    public void setUUid(String uuid) {
        if (uuid != null) {
            byte[] b = uuid.getBytes();
            String base64uuid = Base64.encodeToString(b, Base64.NO_WRAP);
            SDnsCommon.mUUid.set(base64uuid);
        }
    }

    public String getClientWanIp() {
        return mCacheMgr.currentCache().getUserWanIP();
    }

    public Timer getDelayWorkTimer() {
        return mDelayWorkTimer;
    }
}
