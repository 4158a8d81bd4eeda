/*
 * Receives broadcasts for Radio86238; the handler calls one static Radio86238 check and updates no
 * state.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86238$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio86238 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio86238.isCacheTrackingEnabled();
	}
}
