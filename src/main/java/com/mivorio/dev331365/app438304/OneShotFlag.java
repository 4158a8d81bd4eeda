/*
 * Flag that starts unset and, once set, stays set; nothing here clears it.
 */
package com.mivorio.dev331365.app438304;

public final class OneShotFlag implements Flag {
    private boolean flag;

    @Override
    public final void set() {
        this.flag = true;
    }

    @Override
    public final boolean isSet() {
        return this.flag;
    }
}
