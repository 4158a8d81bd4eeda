/*
 * Connects the activity to the AudioService and brings the two playlists into line. On connect it
 * stores the service, refreshes the playback UI and starts the progress helper if this playlist is
 * paused. A matching non-empty service playlist is adopted by the activity; a missing or empty one
 * is replaced by the activity's. A pending list refresh then runs once.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
    final Radio86237 radio;

    PlayerServiceConnectionAlt(Radio86237 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a WeakBinder wrapping an AudioService, or the casts throw
        // ClassCastException.
        radio.audioService = (AudioService) ((WeakBinder) service).getTarget();
        radio.serviceBound = true;
        radio.refreshPlaybackUi();

        if (radio.audioService != null &&
            radio.isServicePlayingThis() &&
            radio.audioService.getState() == PlayerState.Paused) {
                radio.progressHelper.start();
            }

        // Without both a local playlist and a service, only the UI refresh above happens.
        if (radio.playlist == null || radio.audioService == null) {
            return;
        }

        final Playlist active_list = radio.audioService.getPlaylist();
        if (active_list != null && active_list.size() != 0) {
            // A different non-empty service playlist leaves both sides untouched.
            if (radio.playlist.isSameAs(active_list)) {
                // Taking the service's instance lets activity, adapter and service share one
                // playlist object.
                radio.playlist = active_list;
                radio.audioService.commitPlaylist();
                radio.audioService.setAutoPlay(false);

                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(active_list);
                }
            }
        } else {
            // The service gets the activity's playlist, committed, and autoplay is turned off so
            // playback does not start by itself.
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.commitPlaylist();
            radio.audioService.setAutoPlay(false);
        }

        // Cleared after use, so a requested refresh happens only once.
        if (radio.needsListRefresh) {
            radio.refreshList(radio.getListView());
            radio.needsListRefresh = false;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
