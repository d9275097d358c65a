/*
 * Orders parameter names by String.compareTo clamped to -1, 0 or 1 so RequestParams can sort its
 * keys; a non-String argument throws ClassCastException and a null one NullPointerException.
 */
package com.belnevik.sdk.kpay.http;

import java.util.Comparator;

class ParamComparator implements Comparator {

    public int compareStrings(String s1, String s2) {
        if (s1.compareTo(s2) > 0) {
            return 1;
        } else if (s1.compareTo(s2) < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareStrings((String) o1, (String) o2);
    }

    final RequestParams owner;

    ParamComparator(RequestParams arg0) {
        super();
        owner = arg0;
    }
}
