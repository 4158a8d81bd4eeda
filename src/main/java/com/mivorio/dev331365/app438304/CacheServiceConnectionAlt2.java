/*
 * Connects Radio86240 to the audio cache service: on connection it stores the service, sets the
 * bound flag and requests this screen's own cache file name; on disconnection it clears the flag
 * and the cache store.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {
	final Radio86240 radio;

	CacheServiceConnectionAlt2(Radio86240 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((WeakBinder) service)
				.getTarget();
		radio.cacheServiceBound = true;

		radio.audioCacheService.requestAudio("Radio86240_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceBound = false;

		radio.audioCacheStore = null;
	}
}
