/*
 * Listens for the ringtone service's success and error broadcasts on behalf of Radio86241. Both
 * branches are empty, so receiving either one leaves the activity unchanged. The activity
 * reference is only stored.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86241$SetRingtoneReceiver extends BroadcastReceiver {
        final Radio86241 activity;
        
        public Radio86241$SetRingtoneReceiver(Radio86241 activity) {
            super();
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
