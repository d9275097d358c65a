/*
 * Evaluates mod-style scripts in a Rhino context from the global factory. It checks that ordinary
 * Java use still works while three escapes, to the runtime, a class loader and the app object, are
 * refused.
 */
package com.selbezo.pesdk.security;

import com.duowan.groundhog.mctools.AppTest;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Job 64: JS mods run in the sandbox the app sets up at start: no system, app or reflection access. */
public class JsSandboxTest extends AppTest {

    @Test
    public void modScriptsCannotReachTheSystemTheAppOrReflection() {
        Context cx = ContextFactory.getGlobal().enterContext();
        try {
            // Level -1 makes Rhino interpret scripts instead of compiling them to Java classes.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            // A harmless Java call must still run, so a sandbox that blocked all Java access would
            // fail here.
            assertEquals("ab", Context.toString(cx.evaluateString(scope,
                    "new java.lang.StringBuilder('a').append('b').toString()", "mod.js", 1, null)));
            String[] escapes = {"java.lang.Runtime.getRuntime().exec('id')",
                    "new java.lang.StringBuilder().getClass().getClassLoader()",
                    "com.duowan.groundhog.mctools.MyApplication.getInstance()"};
            for (String escape : escapes) {
                try {
                    // fail throws an AssertionError, not a RhinoException. It therefore escapes
                    // the catch, and the test fails whenever an escape actually ran.
                    fail(escape + " ran: " + cx.evaluateString(scope, escape, "mod.js", 1, null));
                } catch (RhinoException refused) {
                    // the sandbox hides it
                }
            }
        } finally {
            // Pairs with enterContext in the finally block, so the thread leaves the context even
            // when an assertion fails.
            Context.exit();
        }
    }
}
