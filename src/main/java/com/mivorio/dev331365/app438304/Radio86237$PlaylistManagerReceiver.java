/*
 * Applies the results of the playlist manager service to the owning activity. A loaded or expanded
 * playlist is read from the manager's static current playlist, reset to repeat OFF with the
 * activity's ordering mode, handed to the audio service and shown in the list. The loaded case
 * also saves it and refreshes the playback controls. A failed load starts an expansion, and both a
 * finished expansion and an ERROR_EXPANDING status hide the refresh progress action.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio86237$PlaylistManagerReceiver extends BroadcastReceiver {
   final Radio86237 activity;

   public Radio86237$PlaylistManagerReceiver(Radio86237 activity)
   {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Worked out before activity.playlist is replaced: the service takes the new playlist
         // only if it had none or was playing the old one.
         boolean updateServicePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
            || activity.audioService.getPlaylist().isSameAs(activity.playlist));
         // Repeat is reset to OFF on each loaded playlist, regardless of the saved repeat
         // preference.
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist playlist = Radio86237_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
        	activity.playlist = playlist;
        	activity.playlist.setRepeatMode(repeatMode);
        	activity.playlist.setPlaylistMode(playlistMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.refreshList(activity.getListView());
            activity.savePlaylist();
            if (updateServicePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.commitPlaylist();
            }
            activity.refreshPlaybackUi();
            // A service paused on this playlist restarts the ticker, as the audio receiver does in
            // its Paused case.
            if (activity.audioService != null && activity.isServicePlayingThis() && activity.audioService.getState() == PlayerState.Paused &&
               activity.progressHelper != null)
               activity.progressHelper.start();
         }
      } else if ("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // Nothing could be loaded, so the playlist is rebuilt from the track resources.
         activity.expandPlaylist();
      } else if ("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean updateServicePlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
            || activity.audioService.getPlaylist().isSameAs(activity.playlist));
         RepeatMode repeatMode = RepeatMode.OFF;
         PlaylistMode playlistMode = activity.getPlaylistMode();
         Playlist playlist = Radio86237_PlaylistManager.getCurrentPlaylist();
         if (playlist != null) {
        	activity.playlist = playlist;
        	activity.playlist.setRepeatMode(repeatMode);
        	activity.playlist.setPlaylistMode(playlistMode);
            activity.syncServicePlaylist(activity.playlist);
            activity.refreshList(activity.getListView());
            if (updateServicePlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.commitPlaylist();
            }
         }
         // Progress is hidden even when the manager gave back no playlist.
         activity.hideProgressAction();
      } else if ("com.mivorio.dev331365.app438304.Radio86237.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusName = intent.getStringExtra("com.mivorio.dev331365.app438304.PlaylistManager.extra.STATUS");
         if (statusName != null) {
            PlaylistStatus status;
            try {
               // Unknown status names end handling; of the known ones only ERROR_EXPANDING hides
               // the progress action.
               status = PlaylistStatus.valueOf(statusName);
            } catch (IllegalArgumentException e) {
               return;
            }
            switch (status) {
            case ERROR_EXPANDING:
               activity.hideProgressAction();
               break;
            default:
               break;
            }
         }
      }
   }
}
