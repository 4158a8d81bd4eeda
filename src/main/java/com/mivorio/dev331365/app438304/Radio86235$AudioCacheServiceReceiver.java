package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds its activity and does nothing on receive.
 */
public class Radio86235$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio86235 activity;

   public void onReceive(Context context, Intent intent) {
   }
}
