/*
 * Removes dialog 3 and shows a long error toast, leaving pendingTrackItem and trackInfoTask
 * untouched, unlike the callbacks.
 */
package com.mivorio.dev331365.app438304;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
	final Radio86239 radio;

	UnableToGetInfoRunnable(Radio86239 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
