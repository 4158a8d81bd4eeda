/*
 * Connects the activity to the AudioService and brings the two playlists into line. On connect it
 * stores the service, refreshes the playback UI and stops the position timer if this playlist is
 * paused. If the service holds a matching non-empty playlist, the activity adopts that instance;
 * if it holds none, it receives the activity's. A list refresh deferred until the service arrived
 * then runs.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Radio86236 radio;

    PlayerServiceConnection(Radio86236 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a WeakBinder wrapping an AudioService, or the casts throw
        // ClassCastException.
        radio.audioService = (AudioService) ((WeakBinder) service).getTarget();
        radio.serviceConnected = true;
        radio.updatePlaybackUi();

        if (radio.audioService != null &&
            radio.isPlayingThisPlaylist() &&
            radio.audioService.getState() == PlayerState.Paused) {
                radio.positionTimer.stop();
            }

        // Reconciliation needs both a local playlist and a service; otherwise only the UI refresh
        // above takes effect.
        if (radio.playlist == null || radio.audioService == null) {
            return;
        }

        final Playlist active_list = radio.audioService.getPlaylist();
        if (active_list != null && active_list.size() != 0) {
            // If the service holds a different non-empty playlist, neither side is changed.
            if (radio.playlist.isSameAs(active_list)) {
                // Activity, adapter and service then share the one playlist object, so later
                // changes are seen by all three.
                radio.playlist = active_list;
                radio.audioService.commitPlaylist();
                radio.audioService.setAutoPlay(false);

                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(active_list);
                }
            }
        } else {
            // An empty or missing service playlist is replaced by this activity's, committed, with
            // autoplay off so nothing starts on its own.
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.commitPlaylist();
            radio.audioService.setAutoPlay(false);
        }

        // The flag is cleared after refreshing, so the deferred refresh runs once per request.
        if (radio.pendingPlaylistSync) {
            radio.refreshList(radio.getListView());
            radio.pendingPlaylistSync = false;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
