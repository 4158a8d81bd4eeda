package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

/**
 * Handles cancel events for the track info dialog by clearing the
 * showingTrackInfo flag.
 */
final class RadioAltCancelListener implements DialogInterface.OnCancelListener {
	private final Radio86238 radio;

	RadioAltCancelListener(final Radio86238 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Cancel via back or outside touch does not fire the button listener, so both clear the
		// flag.
		radio.showingTrackInfo = false;
	}
}
