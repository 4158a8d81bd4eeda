package com.mivorio.dev331365.app438304;

/**
 * Each run toggles the current-time view between shown and hidden, which makes it blink. Despite
 * its name, fetchingTrackInfo holds the blink phase here.
 */
final class BlinkRunnable2 implements Runnable {
    final Radio86234 radio;

    BlinkRunnable2(Radio86234 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.fetchingTrackInfo) {
                // 0 is VISIBLE and 4 is INVISIBLE; INVISIBLE keeps the layout space.
                this.radio.currentTimeView.setVisibility(0);
            } else {
                this.radio.currentTimeView.setVisibility(4);
            }

            this.radio.fetchingTrackInfo = !this.radio.fetchingTrackInfo;
        }

    }
}
