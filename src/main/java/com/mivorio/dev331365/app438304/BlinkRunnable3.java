package com.mivorio.dev331365.app438304;

/**
 * Each run flips the visibility of the current time view, giving a blink when it is posted
 * repeatedly.
 */
final class BlinkRunnable3 implements Runnable {
  final Radio86235 activity;

  BlinkRunnable3(Radio86235 activity2) {
    activity = activity2;
  }

  public final void run() {
    if (activity.timeCurrentView != null) {
      if (activity.isUpdating) {
        // 0 is View.VISIBLE and 4 is View.INVISIBLE; INVISIBLE still keeps the layout space.
        activity.timeCurrentView.setVisibility(0);
      } else {
        activity.timeCurrentView.setVisibility(4);
      }
      activity.isUpdating = !activity.isUpdating;
    }
  }
}
