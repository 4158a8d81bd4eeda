/*
 * Listens for the ringtone service's result broadcasts on behalf of the radio screen. It tells a
 * set ringtone from an error but takes no action for either.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86236$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio86236 radio;

    public Radio86236$SetRingtoneReceiver(Radio86236 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app438304.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.mivorio.dev331365.app438304.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
