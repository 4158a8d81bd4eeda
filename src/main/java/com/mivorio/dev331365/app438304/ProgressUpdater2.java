/*
 * Works like the Radio86233 updater for Radio86234: with a seek bar, it updates the bar and the
 * elapsed time and reschedules through the bar. Otherwise it updates only the time and reschedules
 * through currentTimeView. A position of -1 is shown as "0:00", and nothing is done while
 * audioService is null.
 */
package com.mivorio.dev331365.app438304;

/**
 * Refreshes the position display and posts itself again every second while the service reports
 * that it is playing.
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
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    radio.setElapsedTime(TimeFormatter.format(position));
                } else {
                    // The bar is still given the -1 position here.
                    this.radio.seekBar.setProgress(position);
                    radio.setElapsedTime("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    // Once playback stops, this updater stops posting itself and must be posted
                    // again from elsewhere.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    radio.setElapsedTime(TimeFormatter.format(position));
                } else {
                    radio.setElapsedTime("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }
        }
    }
}
