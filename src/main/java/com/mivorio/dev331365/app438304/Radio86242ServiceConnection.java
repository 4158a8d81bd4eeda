package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the Radio86242 screen to the audio service: it takes on the service's playlist when that
 * is this station's, or hands the service this screen's playlist when the service has none.
 */
final class Radio86242ServiceConnection implements ServiceConnection
{
	Radio86242ServiceConnection( final Radio86242 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected( final ComponentName className, final IBinder service )
	{
		this.radio.audioService = ( AudioService )( ( WeakBinder )service ).getTarget();
		this.radio.bound = true;
		// The UI is refreshed first, so it reflects the service before the playlist handoff below.
		this.radio.refreshPlayerUi();

		// A paused player on this playlist shows its time blinking.
		if( this.radio.audioService != null && this.radio.isPlayingThisPlaylist()
				&& this.radio.audioService.getState() == PlayerState.Paused )
		{
			this.radio.progressTicker.start();
		}

		if( this.radio.playlist != null && this.radio.audioService != null )
		{
			final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
			// A service holding a different station's nonempty list keeps it, and this screen
			// keeps its own.
			if( servicePlaylist != null && servicePlaylist.size() != 0 )
			{
				if( this.radio.playlist.isSameAs( servicePlaylist ) )
				{
					// Adopting the service's instance puts the screen, adapter and service on one
					// object.
					this.radio.playlist = servicePlaylist;
					this.radio.audioService.commitPlaylist();
					this.radio.audioService.setAutoPlay( false );
					final PlaylistAdapter adapter = ( PlaylistAdapter )this.radio.getListAdapter();
					if( adapter != null )
					{
						adapter.setPlaylist( servicePlaylist );
					}
				}
			}
			else
			{
				// An empty or missing service playlist is replaced by this screen's, with autoplay
				// off.
				this.radio.audioService.setPlaylist( this.radio.playlist );
				this.radio.audioService.commitPlaylist();
				this.radio.audioService.setAutoPlay( false );
			}

			// A selection made before binding is applied now, once, and only when there is a
			// playlist.
			if( this.radio.pendingSelection )
			{
				this.radio.updateList( this.radio.getListView() );
				this.radio.pendingSelection = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected( final ComponentName className )
	{
		this.radio.bound = false;
	}

	final Radio86242 radio;
}
