package com.mivorio.dev331365.app438304;

import android.widget.Toast;

/**
 * Closes the loading dialog and shows a message that the track info could
 * not be retrieved.
 */
final class RadioAltTrackInfoErrorTask implements Runnable {
	private final Radio86238 radio;

	RadioAltTrackInfoErrorTask(final Radio86238 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Only the loading dialog is closed; the track info state is left as it was.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
