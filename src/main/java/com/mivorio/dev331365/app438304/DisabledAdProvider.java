/*
 * AdProvider whose every override reports failure or absence: isAvailable, initialize, loadAd and
 * configureAdView return false, and the ad width and height are both 0.
 */
package com.mivorio.dev331365.app438304;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledAdProvider extends AdProvider {

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    public boolean initialize(Activity activity) {
        return false;
    }

    @Override
    public boolean loadAd(Activity activity, ViewGroup container, AdContainer adContainer) {
        return false;
    }

    @Override
    protected int getAdHeight() {
        return 0;
    }

    @Override
    protected int getAdWidth() {
        return 0;
    }

    @Override
    protected boolean configureAdView(Activity activity, View adView) {
        return false;
    }
}
