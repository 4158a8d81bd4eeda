/*
 * Connects Radio86234 to the audio cache service. On connection it unwraps the service, sets
 * cacheServiceBound and requests "Radio86234_cache.dat"; on disconnection it clears the flag.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Radio86234 radio;

    CacheServiceConnection2(Radio86234 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name,
                                         IBinder service) {
        this.radio.audioCacheService = (AudioCacheService) ((WeakBinder) service)
                .getTarget();
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.requestAudio("Radio86234_cache.dat");
            }

    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        // The audioCacheService reference is kept; only the bound flag and audioCacheStore are
        // reset.
        this.radio.audioCacheStore = null;
            }
}
