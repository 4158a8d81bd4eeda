package com.mivorio.dev331365.app438304;

import android.view.View;

/**
 * Blinks the elapsed time indicator by toggling its visibility on each run.
 */
final class RadioBlinkRunnable implements Runnable {
	private final Radio86238 radio;

    RadioBlinkRunnable(final Radio86238 radio) {
        this.radio = radio;
    }

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			// The flag holds the next state: when true the view becomes visible, then the flag
			// flips.
			if (radio.serviceFlag) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.serviceFlag = !radio.serviceFlag;
		}
	}
}
