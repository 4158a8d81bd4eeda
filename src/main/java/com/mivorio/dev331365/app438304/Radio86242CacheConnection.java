/*
 * Gives the Radio86242 screen its AudioCacheService when the bind connects and asks it for the
 * screen's cache file; on disconnect it marks the service unbound and drops the screen's cache
 * store.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it for the Radio86242 screen's cache file.
 */
final class Radio86242CacheConnection implements ServiceConnection
{
	Radio86242CacheConnection( final Radio86242 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected( final ComponentName className, final IBinder service )
	{
		// The binder must be a WeakBinder wrapping the service; any other binder fails the cast.
		this.radio.audioCacheService = ( AudioCacheService )( ( WeakBinder )service ).getTarget();
		this.radio.cacheServiceBound = true;
		this.radio.audioCacheService.requestAudio( "Radio86242_cache.dat" );
	}

	@Override
	public final void onServiceDisconnected( final ComponentName className )
	{
		this.radio.cacheServiceBound = false;
		this.radio.audioCacheStore = null;
	}

	final Radio86242 radio;
}
