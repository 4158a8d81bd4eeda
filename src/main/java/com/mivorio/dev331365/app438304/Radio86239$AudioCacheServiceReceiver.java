package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference and does nothing on receive.
 */
public class Radio86239$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio86239 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
