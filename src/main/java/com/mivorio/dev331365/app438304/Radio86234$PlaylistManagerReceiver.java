/*
 * Applies the playlist manager's broadcasts to the Radio86234 activity. A loaded or expanded
 * playlist replaces the activity's playlist, gets repeat off and the current playlist mode, is
 * synced to the service and shown in the list. A failed load triggers an expansion, and the end of
 * the expansion or its error hides the refresh progress. The playlist itself comes from
 * Radio86234_PlaylistManager's static current playlist rather than from the intent.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86234$PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio86234 activity;

		public Radio86234$PlaylistManagerReceiver(Radio86234 activity_) {

			activity = activity_;

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// This is computed before the activity's playlist is replaced because it compares
				// against the old one; it is also true when the service holds no playlist yet.
				boolean wasPlaying = activity.audioService != null &&
									(activity.audioService.getPlaylist() == null ||
									activity.audioService.getPlaylist().isSameAs(activity.playlist));

				// Repeat is always reset to OFF here, whatever the stored repeat preference says.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();

				Playlist loadedPlaylist = Radio86234_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					// Only the load path saves here; the expand request itself asks the manager to
					// save after expanding.
					activity.savePlaylist();
					if(wasPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.commitPlaylist();
					}

					activity.updatePlaybackDisplay();
					if(activity.audioService != null && activity.isPlaybackActive() &&
							activity.audioService.getState() == PlayerState.Paused) {
						// A paused track restarts the ticker after the display refresh.
						activity.startBlinking();
					}
				}
			} else if("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean wasPlaying = activity.audioService != null &&
									(activity.audioService.getPlaylist() == null ||
									activity.audioService.getPlaylist().isSameAs(activity.playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();

				Playlist loadedPlaylist = Radio86234_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					if(wasPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.commitPlaylist();
					}
				}
				// This runs even when no expanded playlist is available, so the spinner is cleared
				// either way.
				activity.hideProgressIndicator();
			} else if("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if("com.mivorio.dev331365.app438304.Radio86234.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS");
				if(statusString != null) {
					// valueOf throws for a status name that PlaylistStatus does not define.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch(status) {
						case ERROR_EXPANDING:
							activity.hideProgressIndicator();
							break;
						default:
							break;
					}
				}
			}
		}

	}
