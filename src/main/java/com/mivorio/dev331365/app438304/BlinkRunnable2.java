package com.mivorio.dev331365.app438304;

import android.view.View;

/**
 * Each run toggles the current-time view between shown and hidden, which makes it blink.
 */
final class BlinkRunnable2 implements Runnable {
    final Radio86234 radio;

    BlinkRunnable2(Radio86234 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.showTimeOnNextBlink) {
                // INVISIBLE keeps the layout space.
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.radio.showTimeOnNextBlink = !this.radio.showTimeOnNextBlink;
        }

    }
}
