/*
 * Animation listener that sets the SlidingPanel to GONE once its animation ends; start and repeat
 * events do nothing, so visibility changes only after the last frame.
 */
package com.mivorio.dev331365.app438304;

import android.view.View;
import android.view.animation.Animation;

final class HideAfterAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    HideAfterAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE, so the hidden panel also takes up no layout space.
        this.panel.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
