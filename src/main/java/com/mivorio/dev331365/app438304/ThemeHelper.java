package com.mivorio.dev331365.app438304;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/**
 * Looks up a screen's options, which its manifest entry gives as meta-data; an option not given
 * is off.
 */
final class ThemeHelper {
    /**
     * Called on every lookup, it reads the manifest anew each time.
     */
    boolean getOption(Activity activity, String name) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(), PackageManager.GET_META_DATA);
            // A key that is missing or not a boolean reads as false, the same as a screen with no
            // meta-data at all.
            return info.metaData != null && info.metaData.getBoolean(name);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
