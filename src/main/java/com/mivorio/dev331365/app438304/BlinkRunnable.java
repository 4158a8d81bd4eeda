/*
 * Toggles the current-time view of a Radio86233 between visible and invisible on each run; it does
 * nothing while that view is null.
 */
package com.mivorio.dev331365.app438304;

import android.view.View;

final class BlinkRunnable implements Runnable {
   final Radio86233 radio;

   BlinkRunnable(Radio86233 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if (this.radio.currentTimeText != null) {
         if (this.radio.showTimeOnNextBlink) {
            // INVISIBLE keeps the layout space so nothing shifts.
            this.radio.currentTimeText.setVisibility(View.VISIBLE);
         } else {
            this.radio.currentTimeText.setVisibility(View.INVISIBLE);
         }

         // Flipping the flag after each run makes the next run do the opposite.
         this.radio.showTimeOnNextBlink = !this.radio.showTimeOnNextBlink;
      }

   }
}
