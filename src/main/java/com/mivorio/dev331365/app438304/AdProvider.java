package com.mivorio.dev331365.app438304;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base of every ad network: its place in the layout, its size, how it is shown, and what it
 * does in the activity's lifecycle. A network overrides what it supports; the rest declines.
 */
public abstract class AdProvider {
    /** Told when this network fails, so that the next network is tried. */
    AdFallbackListener fallbackListener;
    /** Whether this network's ad is showing. */
    boolean adLoaded;

    /**
     * Each default declines, returning false, 0 or doing nothing. A network that overrides nothing
     * reports itself unavailable and adds no ad.
     */
    protected boolean isAvailable() {
        return false;
    }

    /**
     * Depends on adLoaded alone; the activity is not consulted.
     */
    public boolean isActive(Activity activity) {
        return adLoaded;
    }

    public boolean initialize(Activity activity) {
        return false;
    }

    public boolean loadAd(Activity activity, ViewGroup container, AdContainer adContainer) {
        return false;
    }

    public boolean addAdView(Activity activity, ViewGroup parent, AdContainer adData) {
        return false;
    }

    /**
     * 0 means no id, layout or size is given.
     */
    protected int getAdViewId() {
        return 0;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getAdWidth() {
        return 0;
    }

    protected int getAdHeight() {
        return 0;
    }

    protected boolean configureAdView(Activity activity, View adView) {
        return false;
    }

    protected boolean showAd(Activity activity, View adView) {
        return false;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
