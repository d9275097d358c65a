// Stand-in for the YY Hiido statistics SDK (not served): event attributes, kept nowhere (nothing is reported).
package com.yy.hiidostatis.defs.obj;

public class Property {
    public void putString(String key, String value) {
    }
}
