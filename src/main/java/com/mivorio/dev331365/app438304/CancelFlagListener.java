/*
 * Clears radio.showingTrackInfo on dialog cancel, undoing the true the track-info handlers set
 * before showDialog(2).
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
	final Radio86239 radio;

	CancelFlagListener(Radio86239 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
