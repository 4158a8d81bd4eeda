/*
 * Receives the ringtone service's success and error broadcasts for the radio screen; onReceive
 * reads the action and compares it, but updates nothing on the activity in either case.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86239$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio86239 activity;

	public Radio86239$SetRingtoneReceiver(Radio86239 radio86239) {
		super();
		activity = radio86239;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(!"com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev331365.app438304.SetRingtoneService.ERROR".equals(action);
		}
		
	}
	
}
