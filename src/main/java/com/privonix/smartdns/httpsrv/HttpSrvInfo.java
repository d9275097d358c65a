/*
 * Keeps a score per network for one HTTP server and saves and restores those scores. addRtt
 * creates an RttScoreCalulator the first time a network is seen and feeds RTTs to it, and getScore
 * reads that calculator's score. storeInfo and restore use Marshallable to write and read a count
 * followed by pairs of network bytes and a 64-bit score. Every access to the map happens under the
 * instance lock.
 */
package com.privonix.smartdns.httpsrv;

import android.util.Log;

import com.privonix.smartdns.SDnsCommon;
import com.privonix.smartdns.score.IScoreCalulator;
import com.privonix.smartdns.score.RttScoreCalulator;
import com.privonix.smartdns.util.Marshallable;

import java.util.HashMap;
import java.util.Map;

public class HttpSrvInfo {
    public String mIsp;
    public String mServerAddr;
    /**
     * A plain HashMap, so every read and write of it is made under synchronized(this).
     */
    public HashMap<SDnsCommon.NetworkHPInfo, IScoreCalulator> mNetworkHPInfoScoreMap = null;

    public HttpSrvInfo(String isp, String addr) {
        mNetworkHPInfoScoreMap = new HashMap<SDnsCommon.NetworkHPInfo, IScoreCalulator>();
        mIsp = new String(isp);
        mServerAddr = new String(addr);
    }

    /**
     * The calculator is looked up or created under the lock; the RTT is then added to it after the
     * lock is released.
     */
    public void addRtt(SDnsCommon.NetworkHPInfo networkInfo, SDnsCommon.Rtt rtt) {
        IScoreCalulator cal = null;
        synchronized (this) {
            cal = mNetworkHPInfoScoreMap.get(networkInfo);
            if (cal == null) {
                cal = new RttScoreCalulator();
                mNetworkHPInfoScoreMap.put(networkInfo, cal);
            }
        }
        cal.addRtt(rtt);
    }

    public long getScore(SDnsCommon.NetworkHPInfo networkInfo) {
        synchronized (this) {
            IScoreCalulator cal = mNetworkHPInfoScoreMap.get(networkInfo);
            if (cal != null) {
                return cal.getScore();
            } else {
                // A network with no recorded RTTs scores 1000.
                return 1000;
            }
        }
    }

    /**
     * Returns null when no network has a calculator or when marshalling throws; only each
     * calculator's current score is written, not its RTT history.
     */
    public synchronized byte[] storeInfo() {
        Log.i("smartdns", "HttpSrvInfo storeInfo begin, http=" + mServerAddr);
        if (mNetworkHPInfoScoreMap.size() == 0) {
            Log.i("smartdns",
                    "HttpSrvInfo storeInfo end, http=" + mServerAddr + " has no score container");
            return null;
        }
        byte[] ret = null;
        try {
            Marshallable buffer = new Marshallable(true);
            buffer.pushInt(mNetworkHPInfoScoreMap.size());
            for (Map.Entry<SDnsCommon.NetworkHPInfo, IScoreCalulator> entry : mNetworkHPInfoScoreMap.entrySet()) {
                buffer.pushBytes(entry.getKey().getBytes());
                buffer.pushInt64(entry.getValue().getScore());
                Log.i("smartdns", "HttpSrvInfo storeInfo, http=" + mServerAddr + " networkInfo="
                        + entry.getKey().toString() + " score=" + entry.getValue().getScore());
            }
            ret = buffer.marshall();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("smartdns",
                "HttpSrvInfo storeInfo end, http=" + mServerAddr + " ret=" + (ret == null ? "null" : ret.length));
        return ret;
    }

    /**
     * Null or empty input is ignored. Entries are merged into the existing map: a known network
     * keeps its calculator with the score overwritten, and an unknown one gets a new calculator.
     * If decoding throws partway through, the entries read before it stay applied.
     */
    public synchronized void restore(byte[] info) {
        if (info == null || info.length == 0) {
            return;
        }
        IScoreCalulator cal = null;
        Log.i("smartdns", "HttpSrvInfo restore begin, http=" + mServerAddr + " info.len=" + info.length);
        try {
            Marshallable buffer = new Marshallable(false);
            buffer.unmarshall(info);
            int size = buffer.popInt();
            for (int i = 0; i < size; ++i) {
                byte[] data = buffer.popBytes();
                SDnsCommon.NetworkHPInfo networkInfo = new SDnsCommon.NetworkHPInfo(data);
                long score = buffer.popInt64();
                cal = mNetworkHPInfoScoreMap.get(networkInfo);
                if (cal == null) {
                    cal = new RttScoreCalulator();
                    mNetworkHPInfoScoreMap.put(networkInfo, cal);
                    Log.i("smartdns",
                            "HttpSrvInfo storeInfo, http=" + mServerAddr + " networkInfo=" + networkInfo.toString()
                                    + " score=" + score);
                }
                cal.setScore(score);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // cal holds the last entry processed, so only that entry's score is logged.
        Log.i(
                "smartdns",
                "HttpSrvInfo restore end, http=" + mServerAddr + " score="
                        + (cal == null ? "null" : cal.getScore()));
    }
}
