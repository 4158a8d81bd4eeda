/*
 * When run, scrolls the held ScrollView to the left edge at the activity's current
 * trackInfoScrollY value.
 */
package com.mivorio.dev331365.app438304;

import android.widget.ScrollView;

final class ScrollToLineRunnableAlt implements Runnable {
  final Radio86235 activity;
  final ScrollView scrollView;

  ScrollToLineRunnableAlt(Radio86235 activity, ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  public final void run() {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
