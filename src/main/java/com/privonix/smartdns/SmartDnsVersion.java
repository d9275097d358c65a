/*
 * Holds the SDK version string written into every statistics record.
 */
package com.privonix.smartdns;

public class SmartDnsVersion {
	public final static String sdkVersion = "2.0.7";
}
