/*
 * Receives SetRingtoneService's success and error broadcasts while Radio86238 is started, between
 * its onStart and onStop; neither branch takes any action.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86238$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio86238 activity;
	
	public Radio86238$SetRingtoneReceiver(Radio86238 activity) {
		super();
		this.activity= activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action= intent.getAction();
		if ("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// No action taken.
		} else if ("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR".equals(action)) {
			// No action taken.
		}
	}
}
