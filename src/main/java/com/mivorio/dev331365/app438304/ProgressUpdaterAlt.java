/*
 * Shows the service's playback position in the seek bar, if present, and in the elapsed-time text,
 * then reposts the activity's elapsedTimeUpdater 1000 ms later while still playing. With no
 * service it returns immediately.
 */
package com.mivorio.dev331365.app438304;

final class ProgressUpdaterAlt implements Runnable {
    final Radio86237 radio;

    ProgressUpdaterAlt(Radio86237 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            int millis = radio.audioService.getPosition();
            // -1 stands for no known position, in which case the text shows "0:00".
            if (millis != -1) {
                radio.seekBar.setProgress(millis);
                radio.setElapsedTime(TimeFormatter.format(millis));
            } else {
                radio.seekBar.setProgress(millis);
                radio.setElapsedTime("0:00");
            }

            // Scheduling continues only while playing; after a pause or stop, updates cease until
            // the runnable is posted again.
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.elapsedTimeUpdater, 1000);
            }
        } else {
            // With no seek bar, only the text changes and the delay is posted on the time view.
            int millis = radio.audioService.getPosition();
            if (millis != -1) {
                radio.setElapsedTime(TimeFormatter.format(millis));
            } else {
                radio.setElapsedTime("0:00");
            }

            if (radio.audioService.isPlaying()) {
                radio.timeCurrentView.postDelayed(radio.elapsedTimeUpdater, 1000);
            }
        }
    }
}
