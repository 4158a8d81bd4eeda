/*
 * Runs when the Radio86240 screen binds to the audio service: it stores the service, refreshes the
 * playback UI and calls stopProgressTimer when isPlaybackActive holds and the service is paused.
 * It then reconciles playlists and runs a pending list refresh. Disconnection clears only the
 * bound flag; audioService keeps its value.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
	final Radio86240 radio;

	AudioServiceConnectionAlt(Radio86240 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioService = (AudioService) ((WeakBinder) binder).getTarget();
		radio.serviceBound = true;

		radio.updatePlaybackUi();

		if (radio.audioService != null) {
			if (radio.isPlaybackActive()
					&& radio.audioService.getState() == PlayerState.Paused) {
				radio.stopProgressTimer();
			}
		}

		if (radio.playlist != null && radio.audioService != null) {
			Playlist newPlaylist = radio.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the screen's and committed; a
			// different non-empty one is left untouched on both sides.
			if (newPlaylist == null || newPlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.commitPlaylist();
				radio.audioService.setAutoPlay(false);
			} else {
				if (radio.playlist.isSameAs(newPlaylist)) {
					// they want to refresh the current list
					radio.playlist = newPlaylist;
					radio.audioService.commitPlaylist();
					radio.audioService.setAutoPlay(false);

					PlaylistAdapter adapter = (PlaylistAdapter) radio
							.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(newPlaylist);
					}
				}
			}


			// Consumed only inside this block, so with no playlist or no service the refresh stays
			// pending for a later connection.
			if (radio.needsListRefresh) {
				radio.bindPlaylistAdapter(radio.getListView());
				radio.needsListRefresh = false;
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
