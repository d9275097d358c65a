/*
 * Hides from scripts any Java class whose name starts with a prefix in
 * SandboxConstants.blackoutNames, and leaves every other class visible.
 */
package com.selbezo.pesdk.security;

import org.mozilla.javascript.ClassShutter;

/**
 * 禁用Native的类方法
 */
public class SandboxClassShutter implements ClassShutter {

	@Override
	public boolean visibleToScripts(String className) {
		// 通过黑名单过滤
		for (String whitename : SandboxConstants.blackoutNames) {
			if (className.startsWith(whitename)) {
				return false;
			}
		}

		return true;
	}

}
