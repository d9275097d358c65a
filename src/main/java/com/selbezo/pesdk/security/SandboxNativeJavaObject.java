/*
 * Wraps Java objects for scripts so that the getClass member reads as absent, while every other
 * member lookup goes to the normal wrapper.
 */
package com.selbezo.pesdk.security;

import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

/**
 * 禁用反射机制
 */
public class SandboxNativeJavaObject extends NativeJavaObject {

	public SandboxNativeJavaObject(Scriptable scope, Object javaObject,
			Class staticType) {
		super(scope, javaObject, staticType);
	}

	@Override
	public Object get(String name, Scriptable start) {
		if (name.equals("getClass")) {
			return NOT_FOUND;
		}
		return super.get(name, start);
	}

}
