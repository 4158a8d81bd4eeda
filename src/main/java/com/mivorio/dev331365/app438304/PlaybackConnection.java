package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to the Radio86233 screen. On connect it either adopts the playlist
 * the service already holds or pushes this screen's playlist into it.
 */
final class PlaybackConnection implements ServiceConnection {
   private final Radio86233 radio;

   PlaybackConnection(Radio86233 radio) {
      this.radio = radio;
   }

   public final void onServiceConnected(ComponentName name,
                                        IBinder service) {
      // The binder is expected to be a WeakBinder; any other binder fails with a
      // ClassCastException.
      this.radio.audioService = (AudioService) ((WeakBinder) service)
              .getTarget();
      this.radio.serviceBound = true;
      Radio86233.access$3700();
      this.radio.refreshNowPlaying();
      if (this.radio.audioService != null) {
         if (this.radio.isPlayingThisPlaylist()
                 && this.radio.audioService.u() == PlayerState.Paused) {
            Radio86233.access$6300(this.radio);
         }

         if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist serviceList = this.radio.audioService.t();
            // A service playlist that is missing or empty is replaced with this screen's playlist.
            if (serviceList != null && serviceList.c() != 0) {
               if (this.radio.playlist.a(serviceList)) {
                  this.radio.playlist = serviceList;
                  this.radio.audioService.b();
                  AudioService audioService = this.radio.audioService;
                  audioService.c(Radio86233.access$4400());
                  Radio86233.access$4400();
                  PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio
                          .getListAdapter();
                  if (playlistAdapter != null) {
                     playlistAdapter.a(serviceList);
                  }
               }
            } else {
               this.radio.audioService.a(this.radio.playlist);
               this.radio.audioService.b();
               AudioService audioService = this.radio.audioService;
               audioService.c(Radio86233.access$4400());
            }

            Radio86233.access$4400();
            // Performs restore work only when the screen asked for it.
            if (this.radio.restoreNeeded) {
               Radio86233.access$6900(this.radio);
               Radio86233.access$7000(this.radio);
            }

         }
      }
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.radio.serviceBound = false;
   }
}
