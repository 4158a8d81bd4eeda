/*
 * Toggles the activity's elapsed-time view between visible and invisible on each run, so repeated
 * runs make it blink; it does nothing while that view is null.
 */
package com.mivorio.dev331365.app438304;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    final Radio86236 radio;

    BlinkRunnable4(Radio86236 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView == null) {
            return;
        }

        if (radio.showTimeOnNextBlink) {
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
            radio.timeCurrentView.setVisibility(View.INVISIBLE);
        }

        // The flag is flipped after use, so the next run applies the opposite visibility.
        radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
    }
}
