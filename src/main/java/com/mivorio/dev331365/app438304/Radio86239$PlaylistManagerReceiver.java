/*
 * Applies the results that the playlist manager service broadcasts back to the radio activity. A
 * loaded or expanded playlist is fetched from the manager's static current playlist, given the
 * screen's playlist mode with repeat reset to OFF, synced into the audio service and shown in the
 * list. A failed load starts an expansion from resources. The end of an expansion, or an expansion
 * error, removes the refresh spinner.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86239$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio86239 activity;
	
	public Radio86239$PlaylistManagerReceiver(Radio86239 radio86239) {
		super();
		activity = radio86239;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is worked out before the activity's playlist is replaced, so the new playlist
			// goes to the service only if the service had no playlist or held the one being
			// replaced.
			boolean wasPlayingThis = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			// Repeat is always reset to OFF, while the shuffle setting is kept from the saved
			// preference or the current playlist.
			final RepeatMode savedRepeatMode = RepeatMode.OFF;
			final PlaylistMode savedPlaylistMode = activity.getPlaylistMode();
			// The manager passes the playlist through a static slot, not through the intent; a
			// null result leaves the screen unchanged.
			Playlist p = Radio86239_PlaylistManager.getCurrentPlaylist();
			if(p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlaylistMode(savedPlaylistMode);
				activity.syncPlaylist(activity.playlist);
				activity.updateTrackList(activity.getListView());
				// A freshly loaded playlist is written back at once through the manager's SAVE
				// action.
				activity.savePlaylist();
				if(wasPlayingThis) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.commitPlaylist();
				}
				activity.updateNowPlaying();
				// A paused service has no running position, so the ticker started for other states
				// is stopped here.
				if(activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if(activity.audioService.getState() == PlayerState.Paused) {
						activity.pauseProgressTicker();
					}
				}
			}
			
		} else if("com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist exists, so the playlist is rebuilt from the bundled
			// resource arrays; the EXPANDED broadcast follows.
			activity.expandPlaylist();
			
		} else if("com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlayingThis = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			final RepeatMode savedRepeatMode = RepeatMode.OFF;
			final PlaylistMode savedPlaylistMode = activity.getPlaylistMode();
			
            Playlist p = Radio86239_PlaylistManager.getCurrentPlaylist();
            if(p != null) {
            	activity.playlist = p;
				activity.playlist.setRepeatMode(savedRepeatMode);
				activity.playlist.setPlaylistMode(savedPlaylistMode);
				activity.syncPlaylist(activity.playlist);
				activity.updateTrackList(activity.getListView());
				if(wasPlayingThis) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.commitPlaylist();
				}
            }
            // The spinner is removed even when the manager had no playlist to hand over.
            activity.hideRefreshProgress();
			
		} else if(!"com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev331365.app438304.Radio86239.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusStr = intent.getStringExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS");
			if(statusStr != null) {
				// The STATUS extra must name a PlaylistStatus constant; only an expansion error
				// removes the spinner, and other errors change nothing here.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch(status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
