package com.mivorio.dev331365.app438304;

import android.content.Context;
import android.content.Intent;

/**
 * Gets the playback service going from a screen, so that it keeps playing when the screen
 * unbinds.
 */
final class ServiceBinder {
    static void start(Context context) {
        Intent intent = new Intent(AudioService.ACTION_START, null, context, AudioService.class);
        intent.putExtra(AudioService.EXTRA_PLAYER_TYPE, 3);
        // Started, not only bound: a bound-only service stops when its last client unbinds.
        context.startService(intent);
    }
}
