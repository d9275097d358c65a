/*
 * Defines the SDK's integer error codes, with zero for success and negative values for failures,
 * and maps each one to a fixed English message.
 */
package com.privonix.smartdns.util;

public class ErrCodeUtil {
	public static final int kSuccess   = 0;
	public static final int kERelased = -1;//SDK已被释放
	public static final int kENetDisconnected = -2;//网络未连接
	public static final int kEOverload = -3;//过载
	public static final int kEException = -4;//SDK调用出现exception
	public static final int kETimeout   = -5;//超时
	
	public static String toString(int errCode){
		String errStr = "unknown";
		switch(errCode){
		case kSuccess:
			errStr = "success";
			break;
		case kERelased:
			errStr = "smartdnsdk has been released now";
			break;
		case kENetDisconnected:
			errStr = "network disconnected";
			break;
		case kEOverload:
			errStr = "smartdnsdk is overload";
			break;
		case kEException:
			errStr = "smartdnsdk exception";
			break;
		case kETimeout:
			errStr = "timeout";
			break;
		// Any other code, whether positive or an unlisted negative, returns "unknown".
		default:
			break;
		}
		return errStr;
	}
}
