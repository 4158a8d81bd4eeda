package com.mivorio.dev331365.app438304;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up a screen's action bar: its display options, its title and its background from the
 * screen's theme, and the options every screen shares (about, settings).
 */
final class ActionBarHelper {
    /**
     * The theme the screen's manifest entry gives, or the app's.
     */
    static int resolveTheme(Context context) {
        if (context instanceof Activity) {
            try {
                ActivityInfo info = context.getPackageManager().getActivityInfo(
                        ((Activity) context).getComponentName(), 0);
                // getThemeResource gives the activity's own theme if it sets one, otherwise the
                // application's.
                return info.getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return context.getApplicationInfo().theme;
    }

    static void setDisplayOptions(ActionBar bar, boolean homeAsUp, boolean useLogo) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
        bar.setDisplayUseLogoEnabled(useLogo);
    }

    static void setTitle(ActionBar bar, String title) {
        bar.setTitle(title);
    }

    /**
     * The screen's title: its label.
     */
    static String getTitle(Activity activity, int theme) {
        CharSequence title = activity.getTitle();
        // A screen with no title shows the app's name.
        return title != null ? title.toString() : activity.getString(R.string.app_name);
    }

    static void applyTheme(Activity activity, ActionBar bar, int theme) {
        bar.setTitle(getTitle(activity, theme));
        refresh(bar, theme);
    }

    /**
     * Gives the bar the background of the theme's action bar style.
     */
    static void refresh(ActionBar bar, int theme) {
        // A theme of 0 means none was found, so there is nothing to read and the bar keeps its
        // background.
        if (bar == null || theme == 0) {
            return;
        }
        Context context = bar.getThemedContext();
        // Two lookups: the theme's actionBarStyle, then that style's background. If either is
        // missing, the bar is left as it is.
        TypedArray style = context.obtainStyledAttributes(theme,
                new int[] {com.actionbarsherlock.R.attr.actionBarStyle});
        int barStyle = style.getResourceId(0, 0);
        // Each TypedArray is recycled once read, and the first is recycled before the second is
        // obtained.
        style.recycle();
        if (barStyle != 0) {
            TypedArray background = context.obtainStyledAttributes(barStyle,
                    new int[] {com.actionbarsherlock.R.attr.background});
            if (background.getDrawable(0) != null) {
                bar.setBackgroundDrawable(background.getDrawable(0));
            }
            background.recycle();
        }
    }

    /**
     * Handles the options every screen shares: about shows dialog 0, settings opens the
     * preferences.
     */
    static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            // Dialog 0 is the id the activity's onCreateDialog is asked to build.
            activity.showDialog(0);
            return true;
        }
        if (item.getItemId() == R.id.settings) {
            activity.startActivity(new Intent(activity, PodcastPreferences.class));
            return true;
        }
        // False leaves the item to the activity's own handling.
        return false;
    }
}
