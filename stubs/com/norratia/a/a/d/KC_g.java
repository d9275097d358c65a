// Stand-in for scribe-java OAuth under obfuscated names: KC_g = SignatureType.
package com.norratia.a.a.d;

public enum KC_g {
    Header, QueryString
}
