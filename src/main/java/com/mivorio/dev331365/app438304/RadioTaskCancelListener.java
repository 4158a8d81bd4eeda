package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

/**
 * Handles cancel events for the loading dialog. Cancels the pending track
 * info task and resets the track info state.
 */
final class RadioTaskCancelListener implements DialogInterface.OnCancelListener {
	final Radio86237 radio;

	RadioTaskCancelListener(final Radio86237 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Without a pending task there is nothing to undo, and the dialog is left alone.
		if (radio.infoLoadTask != null) {
			// Passing true lets the running load be interrupted, not just skipped before it
			// starts.
			radio.infoLoadTask.cancel(true);
			radio.infoLoadTask = null;
			radio.pendingInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
