package com.mivorio.dev331365.app438304;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad provider that never shows anything, used where a network slot is not configured.
 */
public final class NoOpAdNetwork extends AdProvider {
    @Override // com.mivorio.dev331365.app438304.AdProvider
    protected final boolean isAvailable() {
        // Reporting unavailable keeps this provider from being chosen for display.
        return false;
    }

    @Override // com.mivorio.dev331365.app438304.AdProvider
    public final boolean isActive(Activity activity) {
        return false;
    }

    @Override // com.mivorio.dev331365.app438304.AdProvider
    protected final int getAdViewId() {
        // Zero is not a valid view id, so no ad view is ever looked up.
        return 0;
    }

    @Override // com.mivorio.dev331365.app438304.AdProvider
    protected final int getLayoutId() {
        return 0;
    }

    @Override // com.mivorio.dev331365.app438304.AdProvider
    protected final boolean showAd(Activity activity, View adView) {
        return false;
    }

    @Override // com.mivorio.dev331365.app438304.AdProvider
    public final boolean addAdView(Activity activity, ViewGroup parent, AdContainer adData) {
        return false;
    }
}
