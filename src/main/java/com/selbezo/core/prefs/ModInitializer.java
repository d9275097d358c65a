/*
 * Installs, at most once per process, a global Rhino ContextFactory that gives every context it
 * makes a SandboxClassShutter and a SandboxWrapFactory, so scripts running in contexts from the
 * global factory see only the classes the shutter allows.
 */
package com.selbezo.core.prefs;

import com.selbezo.pesdk.security.SandboxClassShutter;
import com.selbezo.pesdk.security.SandboxWrapFactory;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/**
 * JS模组运行环境: 全局 Rhino ContextFactory 建出的 Context 都带沙箱(禁用的类不可见)
 */
public class ModInitializer {
    private static boolean initialized = false;

    public static synchronized void init() {
        // Also returns if another global factory is already set, because Rhino's initGlobal
        // accepts only one; contexts then get no sandbox from this class.
        if (initialized || ContextFactory.hasExplicitGlobal()) {
            return;
        }
        initialized = true;
        ContextFactory.initGlobal(new ContextFactory() {
            @Override
            protected Context makeContext() {
                Context cx = super.makeContext();
                // Both are set inside makeContext, before any script can run on the new context.
                cx.setClassShutter(new SandboxClassShutter());
                cx.setWrapFactory(new SandboxWrapFactory());
                return cx;
            }
        });
    }
}
