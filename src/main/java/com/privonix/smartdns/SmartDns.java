/*
 * Static facade with no state of its own: each method fetches SmartDnsImpl.Instance() at call time
 * and forwards its arguments unchanged.
 */
package com.privonix.smartdns;

import java.util.ArrayList;

/**
 * Static entry of the DNS SDK; every call goes to the SmartDnsImpl singleton. The singleton needs
 * a context (SmartDnsImpl.Instance().setContext) to see the network, else lookups answer
 * "no network".
 */
public class SmartDns {
	/**
	 * Result of a lookup: on success IPList holds the addresses, else errMsg tells why.
	 */
	public static class DNS_RES {
		/**
		 * Fields start as false, null, null and 0 until the lookup fills them.
		 */
		public boolean success;
		public ArrayList<String> IPList;
		public String errMsg;
		public int dnsResFlag;
	}

	/**
	 * timeoutMs is in milliseconds; flag is passed through unchanged.
	 */
	public static DNS_RES getByName(String host, long timeoutMs, int flag) {
		return SmartDnsImpl.Instance().getByName(host, timeoutMs, flag);
	}

	public static void setDefaultHttpDnsAddr(boolean bInternational) {
		SmartDnsImpl.Instance().setDefaultHttpDnsAddr(bInternational);
	}

	public static void SetHttpDnsAddr(ArrayList<String> addrs, String isp) {
		SmartDnsImpl.Instance().SetHttpDnsAddr(addrs, isp);
	}

	public static void setDnsCacheExpireTimeMs(long ms) {
		SmartDnsImpl.Instance().setDnsCacheExpireTimeMs(ms);
	}

	/**
	 * Per-host overload, next to the global one above.
	 */
	public static void setDnsCacheExpireTimeMs(String host, long ms) {
		SmartDnsImpl.Instance().setDnsCacheExpireTimeMs(host, ms);
	}

	public static String getClientWanIp() {
		return SmartDnsImpl.Instance().getClientWanIp();
	}

	/**
	 * Goes through the static SmartDnsImpl.Release, not through an instance.
	 */
	public static void release() {
		SmartDnsImpl.Release();
	}
}
