package com.mivorio.dev331365.app438304;

/**
 * Refreshes the position display and posts itself again every second while the service reports
 * true from B().
 */
final class ProgressUpdater2 implements Runnable {
    final Radio86234 radio;

    ProgressUpdater2(Radio86234 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.A();
                // A position of -1 is shown as "0:00". The seek bar still receives -1, which
                // clamps to its minimum.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio86234.access$5600(radio, Radio86234.access$2800(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio86234.access$5600(radio, "0:00");
                }

                if (this.radio.audioService.B()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                // With no seek bar only the time view is updated, and the repost goes through
                // currentTimeView, which must then be non-null.
                Radio86234.access$3700();
                int position = this.radio.audioService.A();
                if (position != -1) {
                    Radio86234.access$5600(radio, Radio86234.access$2800(position));
                } else {
                    Radio86234.access$5600(radio, "0:00");
                }

                if (this.radio.audioService.B()) {
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
