/*
 * With a seek bar, it updates both the bar and the elapsed text and reschedules through the bar.
 * Without one, it updates only the text and reschedules through currentTimeText. A position of -1
 * is shown as "0:00". Nothing is done while audioService is null.
 */
package com.mivorio.dev331365.app438304;

/**
 * Refreshes the position display and posts itself again every second while the service reports
 * that it is playing.
 */
final class ProgressUpdater implements Runnable {
   final Radio86233 radio;

   ProgressUpdater(Radio86233 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if (this.radio.audioService != null) {
         if (this.radio.seekBar != null) {
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
               this.radio.seekBar.setProgress(position);
               Radio86233.showElapsedText(radio, Radio86233.formatTime(position));
            } else {
               // The bar is still given the -1 position here.
               this.radio.seekBar.setProgress(position);
               Radio86233.showElapsedText(radio, "0:00");
            }

            if (this.radio.audioService.isPlaying()) {
               // Once playback stops, nothing here posts the updater again, so something else must
               // post it when playback resumes.
               this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
            }
         } else {
            Radio86233.showsElapsedTime();
            int position = this.radio.audioService.getPosition();
            if (position != -1) {
               Radio86233.showElapsedText(radio, Radio86233.formatTime(position));
            } else {
               Radio86233.showElapsedText(radio, "0:00");
            }

            if (this.radio.audioService.isPlaying()) {
               this.radio.currentTimeText.postDelayed(this.radio.progressUpdater, 1000L);
            }
         }
      }

   }
}
