package com.mivorio.dev331365.app438304;

/**
 * A yes-or-no mark that can be set and read.
 */
public interface Flag {
    /**
     * The interface offers no way to clear a mark.
     */
    void set();

    boolean isSet();
}
