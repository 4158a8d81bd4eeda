package com.mivorio.dev331365.app438304;

import android.app.Activity;

/**
 * Hears every screen's lifecycle and hands what the ad networks need on to AdManager: creation,
 * start and end. The other steps need nothing.
 */
final class ActivityTracker {
    static void onCreate(Activity activity) {
        AdManager.onActivityCreate(activity);
    }

    static void onStart(Activity activity) {
        AdManager.onActivityStart(activity);
    }

    static void onDestroy(Activity activity) {
        AdManager.onActivityDestroy(activity);
    }

    /**
     * The remaining hooks do nothing. AdManager hears only of creation, start and destruction.
     */
    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onRestart() {
    }

    static void onBackPressed(Activity activity) {
    }
}
