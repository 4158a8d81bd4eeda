/*
 * Applies the playlist manager's results to the list activity. For a loaded or an expanded
 * playlist, the receiver takes the manager's shared current playlist and gives it repeat OFF and
 * the activity's playlist mode. It then hands the playlist to the audio service and binds it to
 * the list. A failed load starts an expansion instead, and a finished or failed expansion hides
 * the refresh spinner. Only the loaded path saves the playlist again and restarts the position
 * ticker for a paused track.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86235$PlaylistManagerReceiver extends BroadcastReceiver {
   final Radio86235 activity;

   public Radio86235$PlaylistManagerReceiver(Radio86235 activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before activity.playlist is replaced, because it compares the service's
         // playlist with the old one. A service with no playlist also counts, so the new list is
         // pushed to it.
         boolean wasPlayingOldPlaylist = this.activity.audioService != null
            && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist playlist = Radio86235_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            this.activity.playlist = playlist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.transferPlaylist(this.activity.playlist);
            this.activity.refreshListAdapter(this.activity.getListView());
            // Writes the loaded playlist straight back through the manager, which makes this same
            // object the manager's current playlist.
            this.activity.savePlaylist();
            if (wasPlayingOldPlaylist) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.commitPlaylist();
            }

            this.activity.updateNowPlaying();
            // Paused playback of this playlist restarts the ticker, matching the Paused case in
            // the audio receiver.
            if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
               if (this.activity.positionUpdater != null) {
                  this.activity.positionUpdater.start();
               }
            }
         }
      } else if ("com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // A failed load falls back to expanding from the resource arrays, which shows the
         // spinner. PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it again.
         this.activity.expandPlaylist();
      } else if ("com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean wasPlayingOldPlaylist = this.activity.audioService != null
            && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist playlist = Radio86235_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
            this.activity.playlist = playlist;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            this.activity.transferPlaylist(this.activity.playlist);
            this.activity.refreshListAdapter(this.activity.getListView());
            if (wasPlayingOldPlaylist) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.commitPlaylist();
            }
         }

         // The spinner is hidden even when the manager returned no playlist.
         this.activity.hideRefreshProgress();
      } else if (!"com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
         if ("com.mivorio.dev331365.app438304.Radio86235.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS");
            if (statusName != null) {
               // valueOf throws for a status name that is not a constant. Every status except
               // ERROR_EXPANDING is left alone.
               PlaylistStatus status = PlaylistStatus.valueOf(statusName);
               switch(status) {
                  case ERROR_EXPANDING:
                     this.activity.hideRefreshProgress();
                     break;
                  default:
                     break;
               }
            }
         }
      }
   }
}
