/*
 * Reacts to the playlist manager service's broadcasts for Radio86238. A loaded or expanded
 * playlist is read from Radio86238_PlaylistManager's static current playlist, given the OFF repeat
 * mode and the saved playlist mode, synced with the service's playlist and shown in the list. A
 * failed load starts an expansion, and a finished expansion or an expansion error hides the
 * refresh spinner.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86238$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Fixed at construction; every branch reads or writes this activity's fields, so the receiver
	 * must only be registered while the activity is started.
	 */
	final Radio86238 activity;
	
	public Radio86238$PlaylistManagerReceiver(Radio86238 activity) {
		super();
		this.activity= activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action= intent.getAction();
		if ("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Hand the new playlist to the service only if it has none or already plays this one.
			boolean needSync= true;
			// Worked cases: no bound service gives false; a service with no playlist keeps true; a
			// service whose playlist is not the same as the activity's current one gives false.
			// The check runs before the playlist field is replaced, so it compares against the old
			// playlist.
			if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
				needSync= false;
			}
			// Repeat mode is set to OFF on every load rather than read from preferences, while the
			// playlist mode comes from getPlaylistMode.
			RepeatMode repeatMode= Radio86238.defaultRepeatMode();
			PlaylistMode playlistMode= activity.getPlaylistMode();
			// A null current playlist skips every update in this branch, leaving the list and the
			// service untouched.
			Playlist nuPlaylist= Radio86238_PlaylistManager.getCurrentPlaylist();
			if (nuPlaylist != null) {
				activity.playlist= nuPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Sync both playlists to maintain the currently-playing track.
				Radio86238.syncServicePlaylist(activity, activity.playlist);
				Radio86238.refreshList(activity, activity.getListView());
				// Only the loaded branch writes the playlist back here; expandPlaylist asks the
				// manager to save after expanding.
				activity.savePlaylist();
				
				if (needSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.commitPlaylist();
				}
				Radio86238.isPlaybackRefreshEnabled();
				Radio86238.isPositionUpdateEnabled();
				activity.updatePlaybackUi();
				// A paused service restarts the elapsed-time blink, because updatePlaybackUi only
				// refreshes the time and buttons.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					Radio86238.startProgressBlink(activity);
				}
				Radio86238.isCacheTrackingEnabled();
			}
		} else if ("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Perform an expand.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Hand the new playlist to the service only if it has none or already plays this one.
			boolean needSync= true;
			if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
				needSync= false;
			}
			RepeatMode repeatMode= Radio86238.defaultRepeatMode();
			PlaylistMode playlistMode= activity.getPlaylistMode();
			Playlist nuPlaylist= Radio86238_PlaylistManager.getCurrentPlaylist();
			// When the manager has no current playlist the list is left as it was, but the spinner
			// is still hidden below.
			if (nuPlaylist != null) {
				activity.playlist= nuPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// Sync both playlists to maintain the currently-playing track.
				Radio86238.syncServicePlaylist(activity, activity.playlist);
				Radio86238.refreshList(activity, activity.getListView());
				
				if (needSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.commitPlaylist();
				}
				Radio86238.isCacheTrackingEnabled();
			}
			
			// Stop the expand progress wheel.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do.
		} else if ("com.mivorio.dev331365.app438304.Radio86238.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status= intent.getStringExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException if the STATUS extra is not a
				// PlaylistStatus name.
				PlaylistStatus playlistStatus= PlaylistStatus.valueOf(status);
				// Only an expansion error stops the progress wheel here.
				switch (playlistStatus) {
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
