/*
 * Holds the SDK version string, which LoginSDK.getVersion returns trimmed.
 */
package com.yy.udbloginsdk;

public interface Version {

    String name = " 2.1.2_1599829 ";
}
