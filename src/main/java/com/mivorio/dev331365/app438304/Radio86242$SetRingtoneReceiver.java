/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity given to its
 * constructor; onReceive tells the two actions apart but changes no state for either.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86242$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio86242 radio;

    public Radio86242$SetRingtoneReceiver(Radio86242 inActivity) {
        radio = inActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
