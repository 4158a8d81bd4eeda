/*
 * Listens for the two ringtone-service outcomes, RINGTONE_SET and ERROR, while the activity is
 * started. It takes no action for either one.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86240$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio86240 radio;
	public Radio86240$SetRingtoneReceiver(Radio86240 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both branches are empty, so a ringtone result leaves the screen unchanged.
		if ("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
