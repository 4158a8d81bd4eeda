package com.mivorio.dev331365.app438304;

import android.widget.ScrollView;

/**
 * Restores the track info scroll position saved in trackInfoScrollY.
 */
final class ScrollToLineRunnable implements Runnable {
  final Radio86234 activity;
  final ScrollView scrollView;

  ScrollToLineRunnable(Radio86234 activity2, ScrollView scrollView2) {
    activity = activity2;
    scrollView = scrollView2;
  }

  public final void run() {
    // Only the vertical offset is restored; x is always 0.
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
