/*
 * Shows the service's playback position for Radio86240, on the seek bar when one exists and always
 * as time text, then reposts radio.progressUpdater one second later while the service is playing;
 * without a service it does nothing.
 */
package com.mivorio.dev331365.app438304;

final class ProgressUpdateRunnableAlt implements Runnable {
	final Radio86240 radio;

	ProgressUpdateRunnableAlt(Radio86240 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int currentPos = radio.audioService.getPosition();
				// A position of -1 is still passed to the seek bar, but the text shows 0:00.
				if (currentPos != -1) {
					radio.seekBar.setProgress(currentPos);
					radio.setElapsedTime(TimeFormatter.format(currentPos));
				} else {
					radio.seekBar.setProgress(currentPos);
					radio.setElapsedTime("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			} else {
				int currentPos = radio.audioService.getPosition();
				if (currentPos != -1) {
					radio.setElapsedTime(TimeFormatter.format(currentPos));
				} else {
					radio.setElapsedTime("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.progressUpdater,
							1000);
				}
			}
		}
	}
}
