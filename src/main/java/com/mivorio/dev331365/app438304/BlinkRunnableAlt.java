/*
 * Toggles the activity's elapsed-time view between visible and invisible on each run, so repeated
 * runs make it blink; it returns early while that view is null.
 */
package com.mivorio.dev331365.app438304;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
    final Radio86237 radio;

    BlinkRunnableAlt(Radio86237 radio) {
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

        // Flipping after applying means the following run shows the opposite state.
        radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
    }
}
