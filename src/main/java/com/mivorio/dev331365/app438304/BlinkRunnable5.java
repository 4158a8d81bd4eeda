/*
 * Each run flips the Radio86239 current-time view between visible and invisible using
 * showTimeOnNextBlink; a null view changes nothing, not even the flag.
 */
package com.mivorio.dev331365.app438304;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
	final Radio86239 radio;

	BlinkRunnable5(Radio86239 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.currentTimeView != null) {
			if (radio.showTimeOnNextBlink) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
		}
	}
}
