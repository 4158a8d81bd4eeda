/*
 * Connects the Radio86241 screen to the audio service and brings the two playlists into line once
 * bound. On connect it stores the unwrapped service, refreshes the playback UI, and starts
 * blinking if this playlist is paused. It then either adopts the service's matching non-empty
 * playlist or hands the screen's playlist to the service, committing and setting auto-play in both
 * cases. A pending restore then plays the first track and clears the flag. Disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection
{
	PlaylistServiceConnection( final Radio86241 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected( final ComponentName className, final IBinder service )
	{
		// Bound to the audio service; unwrap the binder to get the service instance
		this.radio.audioService = ( AudioService )( ( WeakBinder )service ).getTarget();
		this.radio.serviceBound = true;
		
		Radio86241.showsElapsedTime();
		this.radio.updatePlaybackUi();

		if( this.radio.audioService != null && this.radio.isPlayingThisPlaylist() )
		{
			if( this.radio.audioService.getState() == PlayerState.Paused )
			{
				Radio86241.startBlinking(this.radio);
			}
		}
		
		if( this.radio.playlist != null && this.radio.audioService != null )
		{
			final Playlist servicePlaylist = this.radio.audioService.getPlaylist();

			// A null or empty service playlist is replaced with the screen's. A non-empty one that
			// is a different playlist is left alone, and the screen's playlist is not pushed.
			if( servicePlaylist != null && servicePlaylist.size() != 0 )
			{
				// A non-empty service playlist of this station wins: the screen adopts it and the
				// adapter is repointed.
				if( this.radio.playlist.isSameAs( servicePlaylist ) )
				{
					this.radio.playlist = servicePlaylist;
					this.radio.audioService.commitPlaylist();
					this.radio.audioService.setAutoPlay( Radio86241.usesAudioCache() );

					Radio86241.usesAudioCache();
					final PlaylistAdapter adapter = ( PlaylistAdapter )this.radio.getListAdapter();
					if( adapter != null )
					{
						adapter.setPlaylist( servicePlaylist );
					}
				}
			}
			else
			{
				this.radio.audioService.setPlaylist( this.radio.playlist );
				this.radio.audioService.commitPlaylist();
				this.radio.audioService.setAutoPlay( Radio86241.usesAudioCache() );
			}

			Radio86241.usesAudioCache();

			// The restore happens only inside this branch, so it waits until both the playlist and
			// the service exist.
			if( this.radio.restoringPlaylist )
			{
				Radio86241.playFirstTrack(this.radio);
				Radio86241.clearRestoringPlaylist(this.radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected( final ComponentName arg0 )
	{
		this.radio.serviceBound = false;
	}

	final Radio86241 radio;
}
