/*
 * Reacts to the playlist manager service's broadcasts for the Radio86241 screen. Both the loaded
 * and the expanded paths take the playlist held in Radio86241_PlaylistManager.getCurrentPlaylist.
 * They set repeat OFF and the saved shuffle mode on it, hand it to the audio service and rebuild
 * the list. The loaded path also saves the playlist and refreshes the playback controls. A
 * not-loaded broadcast starts an expansion from the bundled resource arrays, and that expansion
 * reports back as expanded or error. An expansion error hides the refresh spinner.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86241$PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio86241 activity;
        
        public Radio86241$PlaylistManagerReceiver(Radio86241 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // This is computed before activity.playlist is replaced. It is true when the
                // service has no playlist or holds the one the screen showed until now, and only
                // then is the service moved onto the reloaded list. Computing it after the swap
                // would compare against the new list instead.
                boolean restorePlaylist = 
                    (activity.audioService != null && 
                     (activity.audioService.getPlaylist() == null || 
                     activity.audioService.getPlaylist().isSameAs(activity.playlist)));
                RepeatMode loopMode = Radio86241.defaultRepeatMode();
                PlaylistMode shuffleMode = activity.getPlaylistMode();
                // Null means the manager holds nothing, and the broadcast then changes nothing.
                final Playlist playlistToReload = Radio86241_PlaylistManager.getCurrentPlaylist();
                if (playlistToReload != null) {
                    activity.playlist = playlistToReload;
                    activity.playlist.setRepeatMode(loopMode);
                    activity.playlist.setPlaylistMode(shuffleMode);
                    Radio86241.applyPlaylist(activity, activity.playlist);
                    Radio86241.refreshList(activity, activity.getListView());
                    // savePlaylist makes this playlist the manager's current one again and sends a
                    // SAVE request for the same file name.
                    activity.savePlaylist();
                    // applyPlaylist can return early without touching the service. This second
                    // hand-over makes sure the service gets the new list whenever it had none or
                    // held the screen's old one.
                    if (restorePlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.commitPlaylist();
                    }
                    Radio86241.hasSeekBar();
                    Radio86241.showsElapsedTime();
                    activity.updatePlaybackUi();
                    // The elapsed time was just refreshed, so a paused track of this playlist has
                    // its blink restarted.
                    if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
                        if (activity.audioService.getState() == PlayerState.Paused) {
                            Radio86241.startBlinking(activity);
                        }
                    }
                    Radio86241.usesAudioCache();
                }
            } else if ("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // expandPlaylist seeds the manager with an empty playlist, requests EXPAND from
                // the resource arrays and shows the refresh spinner. The result arrives here as
                // PLAYLIST_EXPANDED or ERROR.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // This mirrors the loaded branch but does not call savePlaylist. The expand
                // request already asks the manager to save after expanding.
                boolean restorePlaylist = 
                    (activity.audioService != null && 
                     (activity.audioService.getPlaylist() == null || 
                     activity.audioService.getPlaylist().isSameAs(activity.playlist)));
                RepeatMode loopMode = Radio86241.defaultRepeatMode();
                PlaylistMode shuffleMode = activity.getPlaylistMode();
                final Playlist playlistToReload = Radio86241_PlaylistManager.getCurrentPlaylist();
                if (playlistToReload != null) {
                    activity.playlist = playlistToReload;
                    activity.playlist.setRepeatMode(loopMode);
                    activity.playlist.setPlaylistMode(shuffleMode);
                    Radio86241.applyPlaylist(activity, activity.playlist);
                    Radio86241.refreshList(activity, activity.getListView());
                    if (restorePlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.commitPlaylist();
                    }
                    Radio86241.usesAudioCache();
                }
                // The spinner is hidden even when the manager returned no playlist.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev331365.app438304.Radio86241.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = 
                    intent.getStringExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws for a status name that is not a PlaylistStatus constant. Only
                    // ERROR_EXPANDING has an effect, which is ending the refresh spinner.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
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
