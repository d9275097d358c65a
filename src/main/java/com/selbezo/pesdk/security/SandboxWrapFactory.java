/*
 * Wraps Java objects given to scripts in SandboxNativeJavaObject, but returns null for objects
 * whose class canonical name starts with a prefix in SandboxConstants.blackoutNames.
 */
package com.selbezo.pesdk.security;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrapFactory;

/**
 * 配置Native禁用类方法
 */
public class SandboxWrapFactory extends WrapFactory {

	@Override
	public Scriptable wrapAsJavaObject(Context cx, Scriptable scope,
			Object javaObject, Class staticType) {

		String canonicalName = null;
		if (javaObject != null) {
			canonicalName = javaObject.getClass().getCanonicalName();
		}
		// Null objects and classes without a canonical name, such as anonymous classes, skip the
		// prefix check.
		if (canonicalName != null) {
			for (String whitename : SandboxConstants.blackoutNames) {
				if (canonicalName.startsWith(whitename)) {
					return null;
				}
			}
		}
		// Wrap native jave object
		return new SandboxNativeJavaObject(scope, javaObject, staticType);
	}
}
