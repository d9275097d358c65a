/*
 * Static entry points that map string arguments onto SmartDns calls and encode results as byte
 * arrays. init loads the native "smartdns" library at most once, guarded by mInited.
 */
package com.privonix.smartdns;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class SmartDnsJni {

    public static AtomicReference<Boolean> mInited = new AtomicReference<Boolean>(false);

    public static native void InitSmartDNS();

    /**
     * Each comma-separated piece becomes one entry; for example "a,b" gives ["a", "b"].
     */
    public static void SetHttpDnsAddr(String ips, String isp) {
        String[] addrs = ips.split(",");
        if (addrs != null && addrs.length > 0) {
            ArrayList<String> addrLst = new ArrayList<String>();
            for (String addr : addrs) {
                addrLst.add(addr);
            }
            SmartDns.SetHttpDnsAddr(addrLst, isp);
        }
    }

    public static void setDefaultHttpDnsAddr(boolean bInter) {
        SmartDns.setDefaultHttpDnsAddr(bInter);
    }

    /**
     * Success is encoded as "success|ip1,ip2,|flag", with a trailing comma after the last IP.
     * Failure is encoded as "fail|errMsg". The bytes use the platform default charset.
     */
    public static byte[] getHostByName(String host, long timeoutMs, int flag) {
        SmartDns.DNS_RES res = SmartDns.getByName(host, timeoutMs, flag);
        String ipstr = new String();
        if (res.success) {
            ipstr += "success|";
            for (String ip : res.IPList) {
                ipstr += ip + ",";
            }
            ipstr += "|" + res.dnsResFlag;
        } else {
            ipstr += "fail|" + res.errMsg;
        }

        Log.i("smartdns", "getHostByname ret =" + ipstr);
        return ipstr.getBytes();
    }

    public static void init() {
        Log.i("smartdns", "SmartDnsJni::init");
        // getAndSet ensures only the first caller, across threads, loads the library.
        boolean bInited = mInited.getAndSet(true);
        if (!bInited)
            System.loadLibrary("smartdns");
    }

    public static void setCacheMaxExpireTime(long ms) {
        SmartDns.setDnsCacheExpireTimeMs(ms);
    }

    public static void csDnsSetHostCacheExpireTime(String host, long ms) {
        SmartDns.setDnsCacheExpireTimeMs(host, ms);
    }

    public static void release() {
        SmartDns.release();
    }

    /**
     * Returns null when no WAN IP is known.
     */
    public static byte[] getClientWanIp() {
        String ip = SmartDns.getClientWanIp();
        if (ip != null)
            return ip.getBytes();

        return null;
    }
}
