package com.mivorio.dev331365.app438304;

import android.app.Activity;
import android.view.View;

/**
 * Walks the chain of fallback ad networks when the one showing fails.
 */
public interface AdFallbackListener {
    /**
     * Puts the chain back at its first fallback network.
     */
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View adHostView);
}
