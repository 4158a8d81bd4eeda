/*
 * Runs when the playback service binds to Radio86233: it stores the service, refreshes the
 * now-playing display and then syncs playlists. If the service holds an equal non-empty list, the
 * activity adopts the service's instance. If the service's list is null or empty, the activity's
 * list is pushed to it. In both cases the list is committed and auto-play is set from
 * usesAudioCache, and a pending restore then starts the first track.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
   private final Radio86233 radio;

   PlaybackConnection(Radio86233 radio) {
      this.radio = radio;
   }

   public final void onServiceConnected(ComponentName name,
                                        IBinder service) {
      this.radio.audioService = (AudioService) ((WeakBinder) service)
              .getTarget();
      this.radio.serviceBound = true;
      Radio86233.showsElapsedTime();
      this.radio.refreshNowPlaying();
      if (this.radio.audioService != null) {
         if (this.radio.isPlayingThisPlaylist()
                 && this.radio.audioService.getState() == PlayerState.Paused) {
            Radio86233.stopElapsedTime(this.radio);
         }

         if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist serviceList = this.radio.audioService.getPlaylist();
            if (serviceList != null && serviceList.size() != 0) {
               // A different non-empty list in the service is left alone: it is neither replaced
               // nor committed.
               if (this.radio.playlist.isSameAs(serviceList)) {
                  // Adopting the service's instance makes the activity, the service and the
                  // adapter share one Playlist object.
                  this.radio.playlist = serviceList;
                  this.radio.audioService.commitPlaylist();
                  AudioService audioService = this.radio.audioService;
                  audioService.setAutoPlay(Radio86233.usesAudioCache());
                  Radio86233.usesAudioCache();
                  PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio
                          .getListAdapter();
                  if (playlistAdapter != null) {
                     playlistAdapter.setPlaylist(serviceList);
                  }
               }
            } else {
               this.radio.audioService.setPlaylist(this.radio.playlist);
               this.radio.audioService.commitPlaylist();
               AudioService audioService = this.radio.audioService;
               audioService.setAutoPlay(Radio86233.usesAudioCache());
            }

            Radio86233.usesAudioCache();
            // The flag is cleared right after playing so that a later rebind doesn't start the
            // first track again.
            if (this.radio.restoreNeeded) {
               Radio86233.playFirstTrack(this.radio);
               Radio86233.clearRestoreNeeded(this.radio);
            }

         }
      }
   }

   /**
    * Only the flag is reset; audioService still points at the old service.
    */
   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceBound = false;
   }
}
