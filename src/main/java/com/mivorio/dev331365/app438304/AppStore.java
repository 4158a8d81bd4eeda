/*
 * Enum of app stores, each tagged with an int code; detectStore picks the first constant whose
 * code is 0.
 */
package com.mivorio.dev331365.app438304;

public enum AppStore {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);

    private final int code;

    AppStore(int n) { this.code = n; }

    /**
     * Constants are checked in declaration order, so with GOOGLE_PLAY holding code 0 this returns
     * GOOGLE_PLAY.
     */
    public static AppStore detectStore() {
        if (0 == GOOGLE_PLAY.code)
            return GOOGLE_PLAY;
        else if (0 == AMAZON_APP_STORE.code)
            return AMAZON_APP_STORE;
        else if (0 == SAMSUNG_APP_STORE.code)
            return SAMSUNG_APP_STORE;
        else
            return GOOGLE_PLAY;
    }
}
