/*
 * Each getter returns XorCipher.encrypt applied to a fixed string, or to the prefix field for
 * getSessionKey, with the key text from XorTextUtil.getDecodedText(). Values are computed anew on
 * every call and nothing is cached.
 */
package com.selbezo.app.util;

import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;

/**
 * 服务参数
 */
public class ServerParams {

	/**
	 * This field is public and mutable; getSessionKey reads it on each call, and that result is
	 * what initLauncher passes when loading the launcher plugin.
	 */
	public static String prefix = "";

	public static String getImei() {
		return XorCipher.encrypt("",XorTextUtil.getDecodedText());
	}

	public static String getMac() {
		return XorCipher.encrypt("",XorTextUtil.getDecodedText());
	}

	public static String getSessionKey() {
		return XorCipher.encrypt(prefix,XorTextUtil.getDecodedText());
	}

	public static String getUid() {
		return XorCipher.encrypt("",XorTextUtil.getDecodedText());
	}

	public static String getToken() {
		return XorCipher.encrypt("",XorTextUtil.getDecodedText());
	}
	
	public static String getAndroidId(){
		return XorCipher.encrypt("",XorTextUtil.getDecodedText());
	}
	
	public static String getChannel(){
		return XorCipher.encrypt("",XorTextUtil.getDecodedText());
	}

	public static String getAppKey() {
		return XorCipher.encrypt("",XorTextUtil.getDecodedText());
	}
}
