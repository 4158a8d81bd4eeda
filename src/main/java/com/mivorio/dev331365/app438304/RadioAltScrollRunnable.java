package com.mivorio.dev331365.app438304;

import android.widget.ScrollView;

/** Restores the saved scroll position of the track info view. */
final class RadioAltScrollRunnable implements Runnable {
	private final Radio86238 radio;
	private final ScrollView view;

	RadioAltScrollRunnable(final Radio86238 radio, final ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run() {
		// Only the vertical position is restored; horizontal is always 0.
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
