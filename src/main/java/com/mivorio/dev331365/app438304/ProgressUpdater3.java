/*
 * Shows the service's playback position in the seek bar, if there is one, and in the elapsed-time
 * text, then reposts the activity's positionUpdater 1000 ms later while playback continues. It
 * returns at once with no service.
 */
package com.mivorio.dev331365.app438304;

final class ProgressUpdater3 implements Runnable {
    final Radio86236 radio;

    ProgressUpdater3(Radio86236 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService == null) {
            return;
        }

        if (radio.seekBar != null) {
            int millis = radio.audioService.getPosition();
            // A position of -1 means no position is available; the text then shows "0:00".
            if (millis != -1) {
                radio.seekBar.setProgress(millis);
                radio.setTimeText(TimeFormatter.format(millis));
            } else {
                radio.seekBar.setProgress(millis);
                radio.setTimeText("0:00");
            }

            // The update stops rescheduling once the service is not playing, and stays stopped
            // until something posts the runnable again.
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.positionUpdater, 1000);
            }
        } else {
            // Without a seek bar only the text is updated, and the timer is posted on the time
            // view.
            int millis = radio.audioService.getPosition();
            if (millis != -1) {
                radio.setTimeText(TimeFormatter.format(millis));
            } else {
                radio.setTimeText("0:00");
            }

            if (radio.audioService.isPlaying()) {
                radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
            }
        }
    }
}
