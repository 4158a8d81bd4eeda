package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

/** Clears the showingTrackInfo flag when a button of the track info dialog is clicked. */
final class RadioAltDismissListener implements DialogInterface.OnClickListener {
	final Radio86238 radio;

	RadioAltDismissListener(final Radio86238 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Runs for any button; which is not checked.
		radio.showingTrackInfo = false;
	}
}
