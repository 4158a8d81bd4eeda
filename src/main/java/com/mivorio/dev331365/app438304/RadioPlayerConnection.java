/*
 * On bind, stores the AudioService, refreshes the playback display and restarts the blink if this
 * playlist is paused. It then reconciles playlists: an empty service receives the activity's list,
 * while a matching one is adopted so activity, adapter and service share one instance. A set
 * skipNextSync flag then starts the first track and is cleared. Disconnecting only clears
 * serviceBound.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection for the AudioService. Stores the bound service, resumes
 * the paused state display and syncs the playlist with the service.
 */
final class RadioPlayerConnection implements ServiceConnection {
	final Radio86238 radio;

	RadioPlayerConnection(final Radio86238 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		radio.audioService = (AudioService)((WeakBinder) service).getTarget();
		radio.serviceBound = true;

		Radio86238.isPositionUpdateEnabled();
		radio.updatePlaybackUi();

		// The cast may yield null, so every service call below is guarded.
		if (radio.audioService != null) {
			if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
				Radio86238.startProgressBlink(radio);
			}
		}

		if (radio.playlist != null && radio.audioService != null) {
			final Playlist list = radio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, takes the activity's list.
			if (list == null || list.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.commitPlaylist();
				radio.audioService.setAutoPlay(Radio86238.isCacheTrackingEnabled());
			} else {
				// A different non-empty playlist in the service is left untouched.
				if (radio.playlist.isSameAs(list)) {
					radio.playlist = list;
					radio.audioService.commitPlaylist();
					radio.audioService.setAutoPlay(Radio86238.isCacheTrackingEnabled());
					Radio86238.isCacheTrackingEnabled();

					final PlaylistAdapter adapter = ((PlaylistAdapter) radio
							.getListAdapter());
					if (adapter != null) {
						adapter.setPlaylist(list);
					}
				}
			}
			Radio86238.isCacheTrackingEnabled();

			if (radio.skipNextSync) {
				Radio86238.playFirstTrack(radio);
				Radio86238.clearSkipNextSync(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		radio.serviceBound = false;
	}
}
