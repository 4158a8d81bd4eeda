/*
 * Any button of the dialog clears radio.showingTrackInfo, as a cancel does in CancelFlagListener;
 * which button is not checked.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
	final Radio86239 radio;

	ClickFlagListener(Radio86239 radio) {
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
