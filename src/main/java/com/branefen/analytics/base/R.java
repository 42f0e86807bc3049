package com.branefen.analytics.base;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int com_branefen_facebook_blue = 0x7f050040;
    }
}
