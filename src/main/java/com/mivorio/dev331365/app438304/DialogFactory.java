/*
 * Builds an about dialog titled with the app name, whose message fills the about_version text with
 * the installed package's version name and whose OK button only closes it.
 */
package com.mivorio.dev331365.app438304;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Builds the screens' about dialog: the app's name and version.
 */
final class DialogFactory {
    static Dialog create(Activity activity) {
        // Stays empty when the package lookup fails, so the dialog still shows, with a blank
        // version.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_version, version))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
