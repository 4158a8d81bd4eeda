package com.mivorio.dev331365.app438304;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the AdMob network, whose SDK is not rebuilt here: it fills the ad view it is given
 * with a plain placeholder, which the activity's end takes down.
 */
public final class AdMobNetwork extends AdProvider {
    @Override
    protected int getAdViewId() {
        return R.id.ad_view;
    }

    @Override
    protected boolean showAd(Activity activity, View adView) {
        if (!(adView instanceof ViewGroup)) {
            return false;
        }
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        ((ViewGroup) adView).removeAllViews();
        ((ViewGroup) adView).addView(placeholder);
        adLoaded = true;
        return true;
    }

    @Override
    public void onDestroy(Activity activity) {
        adLoaded = false;
    }
}
