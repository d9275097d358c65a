// Stand-in for the game launcher hook (not served): no hooked launcher is present, so mods are not supported.
package com.calsania;

public class SelbeZoHandler {
    public static boolean supportMod = false;
}
