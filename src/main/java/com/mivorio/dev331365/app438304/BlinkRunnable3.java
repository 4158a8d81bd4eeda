/*
 * Each run flips the current-time view of Radio86235 between visible and invisible, which makes it
 * blink. Nothing happens while that view is null.
 */
package com.mivorio.dev331365.app438304;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
  final Radio86235 activity;

  BlinkRunnable3(Radio86235 activity) {
    this.activity = activity;
  }

  public final void run() {
    if (activity.timeCurrentView != null) {
      if (activity.showTimeOnNextBlink) {
        // INVISIBLE still keeps the layout space.
        activity.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        activity.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      // The flag is flipped after each change so that runs alternate. A run that finds the view
      // null leaves the flag as it is.
      activity.showTimeOnNextBlink = !activity.showTimeOnNextBlink;
    }
  }
}
