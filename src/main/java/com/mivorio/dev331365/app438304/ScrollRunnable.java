/*
 * Scrolls the given ScrollView to the vertical offset saved in the radio's trackInfoScrollY, with
 * x at 0.
 */
package com.mivorio.dev331365.app438304;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
   final Radio86233 radio;

   final ScrollView scrollView;

   ScrollRunnable(Radio86233 radio, ScrollView scrollView) {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run() {
      this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
   }
}
