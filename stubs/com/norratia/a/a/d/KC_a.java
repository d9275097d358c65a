// Stand-in for scribe-java OAuth under obfuscated names: KC_a.a = the empty token.
package com.norratia.a.a.d;

public class KC_a {
    public static final KC_h a = new KC_h("", "");
}
