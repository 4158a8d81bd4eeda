package com.mivorio.dev331365.app438304;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the track info view.
 */
final class ScrollToLineRunnableAlt implements Runnable {
  final Radio86235 activity;
  final ScrollView scrollView;

  ScrollToLineRunnableAlt(Radio86235 activity2, ScrollView scrollView2) {
    activity = activity2;
    scrollView = scrollView2;
  }

  public final void run() {
    // Only y comes from trackInfoScrollY; x stays 0.
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
