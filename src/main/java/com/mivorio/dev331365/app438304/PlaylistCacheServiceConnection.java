/*
 * Keeps track of the binding to the audio cache service for the Radio86241 screen. On connect it
 * unwraps the WeakBinder, stores the service, marks it bound and asks it for audio from the named
 * data file. On disconnect it marks the binding gone and clears the screen's cache store.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheServiceConnection implements ServiceConnection
{
	PlaylistCacheServiceConnection( final Radio86241 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected( final ComponentName className, final IBinder service )
	{
		// The binder must be a WeakBinder that wraps an AudioCacheService; otherwise these casts
		// throw ClassCastException.
		this.radio.audioCacheService = ( AudioCacheService )( ( WeakBinder )service ).getTarget();
		this.radio.cacheServiceBound = true;

		this.radio.audioCacheService.requestAudio( "Radio86241_cache.dat" );

		Radio86241.usesAudioCache();
	}

	@Override
	public final void onServiceDisconnected( final ComponentName arg0 )
	{
		this.radio.cacheServiceBound = false;
		Radio86241.clearAudioCacheStore(this.radio);

		Radio86241.usesAudioCache();
	}
	
	final Radio86241 radio;
}
