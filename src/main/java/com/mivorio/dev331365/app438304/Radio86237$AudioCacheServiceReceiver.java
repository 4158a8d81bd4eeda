/*
 * Receives broadcasts for the activity stored in its field, copying that reference into a local
 * without acting on the intent.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86237$AudioCacheServiceReceiver extends BroadcastReceiver {
   Radio86237 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      final Radio86237 radio86237 = this.activity;
   }
}
