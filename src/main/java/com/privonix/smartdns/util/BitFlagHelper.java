/*
 * Stateless static helpers that set, clear and test bits of an int flag word against a mask.
 */
package com.privonix.smartdns.util;

public class BitFlagHelper {
	 
	public static int setFlag(int flag,int mask){
		 return flag | mask;
	}
	
	public static int unsetFlag(int flag,int mask){
		 return flag & ~mask;
	}
	
	/**
	 * Returns true when any bit of the mask is set, not only when all of them are.
	 */
	public static boolean testFlag(int flag,int mask){
		 return (flag & mask) != 0;
    }
}
