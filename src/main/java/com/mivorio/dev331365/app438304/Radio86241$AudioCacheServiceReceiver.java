/*
 * Receives a broadcast and calls Radio86241.usesAudioCache, which returns false; the result is
 * discarded and nothing else changes.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86241$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio86241 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio86241.usesAudioCache();
    }

}
