package com.mellelia.jackpot.network;

/** @noinspection ALL*/
public final class R {
    private R() {}

    public static final class string {

        /**
         * Library application name
         */
        public static final int app_name = 2131755043;

        private string() {}
    }
}
