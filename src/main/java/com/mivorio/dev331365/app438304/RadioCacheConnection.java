/*
 * Receives the bound cache service, stores it on the activity and asks it to load the activity's
 * cache data file; disconnecting clears the flag and the cache store.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for AudioCacheService. Stores the bound service and
 * loads the activity's cache file.
 */
final class RadioCacheConnection implements ServiceConnection {
	final Radio86238 radio;

	RadioCacheConnection(final Radio86238 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		// The binder is assumed to be a WeakBinder wrapping an AudioCacheService.
		radio.audioCacheService = (AudioCacheService) ((WeakBinder) service)
				.getTarget();
		// The same flag is toggled by RadioBlinkRunnable.
		radio.serviceFlag = true;

		radio.audioCacheService.requestAudio("Radio86238_cache.dat");

		Radio86238.isCacheTrackingEnabled();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		radio.serviceFlag = false;

		Radio86238.clearAudioCacheStore(radio);

		Radio86238.isCacheTrackingEnabled();
	}
}
