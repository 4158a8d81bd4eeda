/*
 * When the dialog is cancelled while a track-info task exists, it cancels that task, clears it and
 * its pending item, and removes dialog 3; with no task, nothing happens.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Radio86239 radio;

	CancelTaskListener(Radio86239 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(3);
		}
	}
}
