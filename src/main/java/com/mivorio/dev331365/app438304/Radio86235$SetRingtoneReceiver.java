/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts, which onStart registers
 * and onStop unregisters. It compares the action but changes nothing in the activity for either
 * one.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86235$SetRingtoneReceiver extends BroadcastReceiver {
   final Radio86235 activity;

   public Radio86235$SetRingtoneReceiver(Radio86235 activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!"com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.mivorio.dev331365.app438304.SetRingtoneService.ERROR".equals(action);
      }
   }
}
