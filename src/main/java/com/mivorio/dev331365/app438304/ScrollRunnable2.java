/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY, with the horizontal
 * offset always 0.
 */
package com.mivorio.dev331365.app438304;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final ScrollView scrollView;
    final Radio86236 radio;

    ScrollRunnable2(Radio86236 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
