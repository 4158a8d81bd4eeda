/*
 * Broadcast receiver holding a Radio86234 reference in a field; onReceive returns at once while
 * that field is null.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86234$AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio86234 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			if(activity == null) {
				return;
			}

		}

	}
