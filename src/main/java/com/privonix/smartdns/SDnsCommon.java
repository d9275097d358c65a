/*
 * Holds what several parts of the DNS SDK share: the log tag, the client id, the network
 * descriptor used as a key, and an RTT sample.
 */
package com.privonix.smartdns;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared constants and small value types of the DNS SDK.
 */
public class SDnsCommon {
	public static final String TAG = "smartdns";

	/**
	 * Base64 of the client id set by SmartDnsImpl.setUUid, sent with the statistics.
	 */
	public static AtomicReference<String> mUUid = new AtomicReference<String>(null);

	/**
	 * The network a lookup runs on (name, type, ISP); cached answers and server scores are kept per
	 * network, so it is a map key.
	 */
	public static class NetworkHPInfo {
		/**
		 * Public and mutable, yet equals and hashCode read these fields.
		 */
		public String mName;
		public int mNetType;
		public String mIsp;

		public NetworkHPInfo() {
			// Describes no network: empty name, type 0, unknown ISP.
			this("", 0, "ISP_UNKNWON");
		}

		public NetworkHPInfo(String name, int netType, String isp) {
			// Nulls are replaced, so equals and hashCode never meet a null field.
			mName = name == null ? "" : name;
			mNetType = netType;
			mIsp = isp == null ? "ISP_UNKNWON" : isp;
		}

		/**
		 * Reads the form written by getBytes: "name|type|isp".
		 */
		public NetworkHPInfo(byte[] data) {
			// A limit of -1 keeps empty fields. For example the no-network info writes
			// "|0|ISP_UNKNWON" and reads back as "", 0 and "ISP_UNKNWON". Both directions use the
			// platform charset.
			String[] parts = new String(data).split("\\|", -1);
			mName = parts[0];
			// A type that is not a number throws NumberFormatException.
			mNetType = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			mIsp = parts.length > 2 ? parts[2] : "ISP_UNKNWON";
		}

		public byte[] getBytes() {
			return (mName + "|" + mNetType + "|" + mIsp).getBytes();
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof NetworkHPInfo)) {
				return false;
			}
			NetworkHPInfo other = (NetworkHPInfo) o;
			return mNetType == other.mNetType && mName.equals(other.mName) && mIsp.equals(other.mIsp);
		}

		@Override
		public int hashCode() {
			// Built from the same three fields equals compares, so equal infos always hash alike.
			return (mName.hashCode() * 31 + mNetType) * 31 + mIsp.hashCode();
		}

		@Override
		public String toString() {
			return "{name=" + mName + " netType=" + mNetType + " isp=" + mIsp + "}";
		}
	}

	/**
	 * One round-trip time sample in milliseconds.
	 */
	public static class Rtt {
		public long mRtt;

		public Rtt(long rtt) {
			mRtt = rtt;
		}
	}
}
