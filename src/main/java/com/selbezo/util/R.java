package com.selbezo.util;

public final class R {

    public static final class string {
        public static final int app_name = 0x7f07005f;
        private string(){}
    }

    public static final class drawable {
        public static final int one_pixel = 0x7f02043d;
        private drawable(){}
    }
}
