/*
 * Each run flips the Radio86240 current-time view between visible and invisible using
 * showTimeOnNextBlink; a null view changes nothing, not even the flag.
 */
package com.mivorio.dev331365.app438304;

import android.view.View;

final class BlinkRunnableAlt2 implements Runnable {
	final Radio86240 radio;

	BlinkRunnableAlt2(Radio86240 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.timeCurrentView != null) {
			if (radio.showTimeOnNextBlink) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
		}
	}
}
