// Stand-in for Picasso under obfuscated names (served as picasso 2.5.2): h.a_2.a(picasso) clears its memory cache.
package com.c.a;

public class h {
    public static class a_2 {
        public static void a(KC_t picasso) {
            picasso.cache.clear();
        }
    }
}
