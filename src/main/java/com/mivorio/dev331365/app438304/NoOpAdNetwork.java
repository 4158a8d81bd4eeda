/*
 * AdProvider that never shows an ad: it reports itself unavailable and inactive, returns 0 for its
 * view and layout ids, and answers false to every request to show or add an ad view. AdManager
 * holds one in its startApp field.
 */
package com.mivorio.dev331365.app438304;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpAdNetwork extends AdProvider {
    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    public final boolean isActive(Activity activity) {
        return false;
    }

    @Override
    protected final int getAdViewId() {
        return 0;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final boolean showAd(Activity activity, View adView) {
        return false;
    }

    @Override
    public final boolean addAdView(Activity activity, ViewGroup parent, AdContainer adData) {
        return false;
    }
}
