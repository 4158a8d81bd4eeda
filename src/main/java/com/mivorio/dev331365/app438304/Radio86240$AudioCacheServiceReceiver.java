/*
 * A broadcast receiver that holds a radio activity reference; its onReceive ignores every intent
 * it gets.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86240$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio86240 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
