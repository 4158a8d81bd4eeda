package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reads its activity on receive and does nothing with it.
 */
public class Radio86235$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio86235 activity;

   public void onReceive(Context context, Intent intent) {
      Radio86235 curActivity = this.activity;
   }
}
