package com.selbezo.model;

public final class R {

    public static final class drawable {
        private drawable() {
        }

        public static final int one_pixel=2130838589;
    }
}
