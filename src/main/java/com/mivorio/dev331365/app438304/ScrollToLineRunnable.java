/*
 * Restores the track info scroll position by scrolling the given ScrollView to x 0 and
 * trackInfoScrollY, which is read when run, not at construction.
 */
package com.mivorio.dev331365.app438304;

import android.widget.ScrollView;

final class ScrollToLineRunnable implements Runnable {
  final Radio86234 activity;
  final ScrollView scrollView;

  ScrollToLineRunnable(Radio86234 activity, ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  public final void run() {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }
}
