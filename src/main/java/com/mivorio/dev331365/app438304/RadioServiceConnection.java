package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, it stores the bound audio service and reconciles the service's playlist with the
 * activity's.
 */
final class RadioServiceConnection implements ServiceConnection {
  final Radio86235 activity;

  RadioServiceConnection(Radio86235 activity2) {
    activity = activity2;
  }

  public final void onServiceDisconnected(ComponentName componentName) {
    activity.serviceBound = false;
  }

  public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    // The binder must be a WeakBinder; any other binder throws ClassCastException.
    activity.audioService = (AudioService) ((WeakBinder) iBinder).getTarget();
    activity.serviceBound = true;
    Radio86235 radio = activity;
    Radio86235.access$3700();
    activity.updateNowPlaying();
    if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
      Radio86235.access$6300(activity);
    }
    if (activity.playlist != null && activity.audioService != null) {
      Playlist playlist = activity.audioService.getPlaylist();
      // An empty or missing service playlist is replaced with the activity's own playlist.
      if (playlist == null || playlist.size() == 0) {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.applySettings(Radio86235.access$4400());
      } else if (activity.playlist.hasSameItems(playlist)) {
        activity.playlist = playlist;
        activity.audioService.refresh();
        activity.audioService.applySettings(Radio86235.access$4400());
        Radio86235 radioRef = activity;
        Radio86235.access$4400();
        PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      Radio86235 radioCopy = activity;
      Radio86235.access$4400();
      // A pending list refresh runs only once both playlist and service are present.
      if (activity.needsListRefresh) {
        Radio86235.access$6900(activity);
        Radio86235.access$7000(activity);
      }
    }
  }
}
