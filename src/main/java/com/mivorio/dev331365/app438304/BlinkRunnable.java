package com.mivorio.dev331365.app438304;

/**
 * Each run toggles the current-time text between shown and hidden, which makes it blink when
 * posted repeatedly.
 */
final class BlinkRunnable implements Runnable {
   final Radio86233 radio;

   BlinkRunnable(Radio86233 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if (this.radio.currentTimeText != null) {
         if (this.radio.actionPending) {
            // 0 is VISIBLE and 4 is INVISIBLE; INVISIBLE keeps the layout space so nothing shifts.
            this.radio.currentTimeText.setVisibility(0);
         } else {
            this.radio.currentTimeText.setVisibility(4);
         }

         this.radio.actionPending = !this.radio.actionPending;
      }

   }
}
