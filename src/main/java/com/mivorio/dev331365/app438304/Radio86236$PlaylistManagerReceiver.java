/*
 * Reacts to the playlist manager's broadcasts for the radio screen. A loaded or expanded playlist
 * is taken from Radio86236_PlaylistManager.getCurrentPlaylist, given repeat mode OFF and the saved
 * shuffle mode, handed to the audio service through attachPlaylistToService and shown in the list.
 * A failed load falls back to expanding the playlist from resources. The expanded case and an
 * error while expanding end the refresh spinner, while saved broadcasts change nothing.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86236$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio86236 radio;

    public Radio86236$PlaylistManagerReceiver(Radio86236 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before radio.playlist is replaced. It is true when the service has no
            // playlist yet or holds one matching the old screen playlist, so a service playing
            // something else is not switched over.
            boolean isPlaying = this.radio.audioService != null && (
                    this.radio.audioService.getPlaylist() == null ||
                            this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist));

            // Repeat always restarts as OFF here, while shuffle comes from saved preferences
            // through getPlaylistMode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playMode = this.radio.getPlaylistMode();

            // A null current playlist skips all updates and leaves the screen's previous playlist
            // in place.
            Playlist loadedPlaylist = Radio86236_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.radio.playlist = loadedPlaylist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playMode);
                this.radio.attachPlaylistToService(this.radio.playlist);

                this.radio.refreshList(this.radio.getListView());
                // Sets the manager's current playlist to this one and starts a save, which later
                // answers with PLAYLIST_SAVED.
                this.radio.savePlaylist();

                // When the service was judged to be on this playlist, the playlist is set and
                // committed again, apart from the checks in attachPlaylistToService.
                if (isPlaying) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.commitPlaylist();
                }
                this.radio.updatePlaybackUi();

                if (this.radio.audioService != null) {
                    // Only a paused state needs handling here, since updatePlaybackUi does not
                    // stop the position timer.
                    if (this.radio.isPlayingThisPlaylist()) {
                        switch (this.radio.audioService.getState()) {
                            case Paused:
                                if (this.radio.positionTimer != null) {
                                    this.radio.positionTimer.stop();
                                }
                                break;
                        }
                    }
                }

            }
        } else if ("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so the playlist is rebuilt from resources; that
            // answers later with PLAYLIST_EXPANDED.
            this.radio.expandPlaylist();

        } else if ("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same hand-over as for a loaded playlist, except nothing is saved and the playback UI
            // is not refreshed.
            boolean isPlaying = this.radio.audioService != null && (
                    this.radio.audioService.getPlaylist() == null ||
                            this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playMode = this.radio.getPlaylistMode();

            Playlist loadedPlaylist = Radio86236_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.radio.playlist = loadedPlaylist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playMode);
                this.radio.attachPlaylistToService(this.radio.playlist);

                this.radio.refreshList(this.radio.getListView());

                if (isPlaying) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.commitPlaylist();
                }
            }

            // Runs even when no playlist came back, so the refresh spinner does not outlive the
            // expansion.
            this.radio.hideRefreshProgress();
        } else if ("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

        } else if ("com.mivorio.dev331365.app438304.Radio86236.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorStatus = intent.getStringExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS");
            if (errorStatus != null) {
                // Statuses other than ERROR_EXPANDING are ignored. A status name outside
                // PlaylistStatus makes valueOf throw.
                PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.radio.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
