/*
 * Shows the player position on the seek bar, when present, and as elapsed text. It reposts
 * radio.progressRunnable after 1000 ms only while playing, so updates stop on pause or stop.
 */
package com.mivorio.dev331365.app438304;

/**
 * Updates the elapsed time display and reschedules itself every second while
 * playing.
 */
final class RadioProgressRunnable implements Runnable {
    final Radio86238 radio;

    RadioProgressRunnable(final Radio86238 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int elapsedTime = radio.audioService.getPosition();

                // -1 means no position: the seek bar still receives -1 and the text shows "0:00".
                if (elapsedTime != -1) {
                    radio.seekBar.setProgress(elapsedTime);
                    Radio86238.showElapsedTime(radio, Radio86238.formatTime(elapsedTime));
                } else {
                    radio.seekBar.setProgress(elapsedTime);
                    Radio86238.showElapsedTime(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Posts the runnable held in the field, not necessarily this instance.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                Radio86238.isPositionUpdateEnabled();

                final int elapsedTime = radio.audioService.getPosition();

                if (elapsedTime != -1) {
                    Radio86238.showElapsedTime(radio, Radio86238.formatTime(elapsedTime));
                } else {
                    Radio86238.showElapsedTime(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Without a seek bar the repost goes through timeCurrentView, which is not
                    // null-checked here.
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }
    }
}
