/*
 * Reacts to the playlist manager's broadcasts for a Radio86242 activity. LOADED and EXPANDED both
 * take the manager's current playlist, force repeat to OFF, apply the activity's playlist mode,
 * pass it to the audio service and rebuild the list. LOADED also saves the playlist and refreshes
 * the player UI, while EXPANDED always ends the refresh spinner. NOT_LOADED starts an expansion,
 * whose completion comes back as EXPANDED. An ERROR carrying ERROR_EXPANDING only hides the
 * spinner.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86242$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio86242 radio;

    public Radio86242$PlaylistManagerReceiver(Radio86242 inRadio) {
        radio = inRadio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares against the old playlist;
            // it is also true when the bound service has no playlist yet.
            boolean isPlaying = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio86242_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist already hands the new playlist to a bound service; when the
                // old playlist was the playing one, it is set and committed again below.
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                radio.savePlaylist();
                if (isPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.commitPlaylist();
                }
                radio.refreshPlayerUi();
                // refreshPlayerUi does not start the ticker, so paused playback of this playlist
                // restarts it here.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
                    if (radio.progressTicker != null) {
                        radio.progressTicker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            radio.expandPlaylist();
        } else if ("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isPlaying = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio86242_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                if (isPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.commitPlaylist();
                }
            }
            // Runs even when the manager returns no playlist, so every EXPANDED reply clears the
            // spinner.
            radio.hideRefreshing();
        } else if ("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev331365.app438304.Radio86242.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on a status name that is not a PlaylistStatus; statuses other
                // than ERROR_EXPANDING are ignored.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshing();
                        break;
                }
            }
        }
    }
}
