/*
 * Reacts to the playlist manager's broadcasts for a Radio86240 activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist and installed in the activity, its
 * adapter and, when they were in step, the audio service. A "not loaded" answer starts an
 * expansion. An expansion that ends or fails hides the refresh spinner.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86240$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio86240 radio;
	public Radio86240$PlaylistManagerReceiver(Radio86240 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before the activity's playlist is replaced. The service is kept in
			// step only if it had no playlist, or if it was playing the old one.
			boolean currentSync = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
			// A loaded playlist always gets repeat OFF. The shuffle mode comes from the saved
			// preference through getPlaylistMode.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playMode = radio.getPlaylistMode();
			Playlist newPlaylist = Radio86240_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playMode);
				radio.updateServicePlaylist(radio.playlist);
				radio.bindPlaylistAdapter(radio.getListView());
				// Only the load path saves here. The expand path asks the manager to save after
				// expanding.
				radio.savePlaylist();
				if (currentSync) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.commitPlaylist();
				}
				radio.updatePlaybackUi();
				// A paused service must not leave the progress timer that updatePlaybackUi may
				// have scheduled still running.
				if (radio.audioService != null && radio.isPlaybackActive()) {
					PlayerState state = radio.audioService.getState();
					if (state == PlayerState.Paused) {
						radio.stopProgressTimer();
					}
				}
			}
		} else if ("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist was usable, so the activity rebuilds it. The answer comes back as
			// PLAYLIST_EXPANDED or ERROR.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean currentSync = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playMode = radio.getPlaylistMode();
			Playlist newPlaylist = Radio86240_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playMode);
				radio.updateServicePlaylist(radio.playlist);
				radio.bindPlaylistAdapter(radio.getListView());
				if (currentSync) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.commitPlaylist();
				}
			}
			// The spinner is hidden even when no playlist came back, so the refresh action never
			// stays stuck.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev331365.app438304.Radio86240.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorValue = intent.getStringExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS");
			if (errorValue != null) {
				// The STATUS extra must name a PlaylistStatus constant. Only ERROR_EXPANDING
				// changes the screen.
				PlaylistStatus status = PlaylistStatus.valueOf(errorValue);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
