package com.selbezo.base;

public final class R {
    public static final class string {
        private string() {
        }

        public static final int app_name = 2131165279;
    }
}
