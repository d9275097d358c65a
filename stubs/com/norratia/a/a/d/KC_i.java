// Stand-in for scribe-java OAuth under obfuscated names: KC_i = Verb.
package com.norratia.a.a.d;

public enum KC_i {
    GET, POST
}
