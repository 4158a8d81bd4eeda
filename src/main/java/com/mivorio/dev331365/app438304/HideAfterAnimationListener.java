package com.mivorio.dev331365.app438304;

import android.view.animation.Animation;

/**
 * Hides the panel once its animation finishes.
 */
final class HideAfterAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    HideAfterAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        // Eight is View.GONE, so the hidden panel also takes up no layout space.
        this.panel.setVisibility(8);
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }
}
