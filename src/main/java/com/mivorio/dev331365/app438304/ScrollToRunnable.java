/*
 * Scrolls the given view vertically to radio.seekPosition, which the track-info handlers reset to
 * 0 before showing their dialog.
 */
package com.mivorio.dev331365.app438304;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
	final Radio86239 radio;
	final ScrollView view;

	ScrollToRunnable(Radio86239 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public void run() {
		view.scrollTo(0, radio.seekPosition);
	}
}
