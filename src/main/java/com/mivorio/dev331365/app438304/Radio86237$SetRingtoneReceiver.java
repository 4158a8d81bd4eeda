/*
 * Listens for the ringtone service's success and error broadcasts, matching each action by name
 * without taking any further step for either.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86237$SetRingtoneReceiver extends BroadcastReceiver {
   final Radio86237 activity;

   public Radio86237$SetRingtoneReceiver(Radio86237 activity)
   {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR".equals(action)) {
      }
   }
}
