/*
 * Binder that holds its target only weakly, so the binder doesn't keep the target alive. getTarget
 * returns null once the target has been collected.
 */
package com.mivorio.dev331365.app438304;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class WeakBinder extends Binder {
    private String tag = "LocalBinder";
    private WeakReference target;

    public WeakBinder(Object target) {
        this.target = new WeakReference(target);
    }

    public final Object getTarget() {
        return this.target.get();
    }
}
