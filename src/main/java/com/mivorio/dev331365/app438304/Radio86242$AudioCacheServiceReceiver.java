/*
 * Broadcast receiver that keeps a Radio86242 reference in its radio field; onReceive only tests
 * that field and changes no state.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86242$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio86242 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (radio == null) {
        }
    }
}
