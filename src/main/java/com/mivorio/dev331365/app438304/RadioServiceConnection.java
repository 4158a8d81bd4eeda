/*
 * Connection callbacks for the audio playback service. On connect it takes the service out of the
 * WeakBinder, marks it bound and refreshes the now-playing display. It starts the position updater
 * if this playlist is paused in the player. It then reconciles playlists: an empty service takes
 * the activity's playlist, and a matching one replaces the activity's copy. In both cases autoplay
 * is switched off. On disconnect only the bound flag is cleared.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {
  final Radio86235 activity;

  RadioServiceConnection(Radio86235 activity) {
    this.activity = activity;
  }

  public final void onServiceDisconnected(ComponentName componentName) {
    activity.serviceBound = false;
  }

  public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    activity.audioService = (AudioService) ((WeakBinder) iBinder).getTarget();
    activity.serviceBound = true;
    activity.updateNowPlaying();
    if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
      activity.positionUpdater.start();
    }
    if (activity.playlist != null && activity.audioService != null) {
      Playlist playlist = activity.audioService.getPlaylist();
      // A null or zero-size playlist counts as empty. A different non-empty playlist matches
      // neither branch, so the service keeps its own list.
      if (playlist == null || playlist.size() == 0) {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.commitPlaylist();
        activity.audioService.setAutoPlay(false);
      } else if (activity.playlist.isSameAs(playlist)) {
        // Using the service's instance means both sides hold one object, and the adapter is
        // pointed at that same instance.
        activity.playlist = playlist;
        activity.audioService.commitPlaylist();
        activity.audioService.setAutoPlay(false);
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      // needsListRefresh is only consumed when both playlist and service are present, otherwise it
      // stays set for a later connect.
      if (activity.needsListRefresh) {
        activity.refreshListAdapter(activity.getListView());
        activity.needsListRefresh = false;
      }
    }
  }
}
