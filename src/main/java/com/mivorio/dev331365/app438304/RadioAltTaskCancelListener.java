package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

/**
 * Handles cancel events for the loading dialog. Cancels the pending track
 * info task and resets the track info state.
 */
final class RadioAltTaskCancelListener implements DialogInterface.OnCancelListener {
	final Radio86238 radio;

	RadioAltTaskCancelListener(final Radio86238 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Without a pending task there is nothing to undo, and the dialog is left alone.
		if (radio.trackInfoTask != null) {
			// Passing true lets the running load be interrupted, not just skipped before it
			// starts.
			radio.trackInfoTask.cancel(true);
			Radio86238.clearTrackInfoTask(radio);
			Radio86238.clearTrackInfoItem(radio);
			radio.removeDialog(3);
		}
	}
}
