// Stand-in for the QQ wallet open-pay SDK under obfuscated names (not served): a_2 = PayApi; c() = checkParams.
package com.a.a.a.b.b;

public class a_2 {
    public String a;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
    public String j;
    public long k;
    public String l;
    public String m;
    public String n;

    /** appId, serial number, callback scheme, token id, nonce, bargainor id, sign type and sign must be set. */
    public boolean c() {
        return ok(a) && ok(e) && ok(f) && ok(i) && ok(j) && k > 0 && ok(l) && ok(m) && ok(n);
    }

    private static boolean ok(String s) {
        return s != null && s.length() > 0;
    }
}
