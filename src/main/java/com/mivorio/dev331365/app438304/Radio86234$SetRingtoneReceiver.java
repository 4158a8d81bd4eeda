/*
 * Receives SetRingtoneService's result broadcasts for the Radio86234 activity given to the
 * constructor, and separates the ringtone-set action from the error action.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86234$SetRingtoneReceiver extends BroadcastReceiver {
		final Radio86234 activity;

		public Radio86234$SetRingtoneReceiver(Radio86234 activity_){

			activity = activity_;

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Putting the constant first avoids a NullPointerException when the intent has no
			// action.
			if("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR".equals(action)) {
			}

		}

	}
