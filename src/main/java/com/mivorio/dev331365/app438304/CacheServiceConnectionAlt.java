/*
 * Binds the activity to an AudioCacheService: on connect it stores the service, marks it bound and
 * requests this activity's cache file; on disconnect it clears the flag and store.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Radio86237 radio;

    CacheServiceConnectionAlt(Radio86237 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a WeakBinder wrapping an AudioCacheService, or the casts throw
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
        radio.cacheServiceBound = true;

        radio.audioCacheService.requestAudio("Radio86237_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.audioCacheStore = null;
    }
}
