package com.mivorio.dev331365.app438304;

/**
 * Refreshes the position display and posts itself again every second while the service reports
 * true from B().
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
            int position = this.radio.audioService.A();
            // A position of -1 is shown as "0:00". The seek bar still receives -1, which clamps to
            // its minimum.
            if (position != -1) {
               this.radio.seekBar.setProgress(position);
               Radio86233.access$5600(radio, Radio86233.access$2800(position));
            } else {
               this.radio.seekBar.setProgress(position);
               Radio86233.access$5600(radio, "0:00");
            }

            if (this.radio.audioService.B()) {
               this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000L);
            }
         } else {
            // With no seek bar only the time text is updated, and the repost goes through
            // currentTimeText, which must then be non-null.
            Radio86233.access$3700();
            int position = this.radio.audioService.A();
            if (position != -1) {
               Radio86233.access$5600(radio, Radio86233.access$2800(position));
            } else {
               Radio86233.access$5600(radio, "0:00");
            }

            if (this.radio.audioService.B()) {
               this.radio.currentTimeText.postDelayed(this.radio.progressUpdater, 1000L);
            }
         }
      }

   }
}
