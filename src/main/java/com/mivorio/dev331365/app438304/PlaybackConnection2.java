/*
 * Runs when the playback service binds to Radio86234: it stores the service, refreshes the
 * display, starts blinking if this playlist is paused, and syncs playlists. An equal non-empty
 * list in the service is adopted; a null or empty one is replaced by the activity's list. Both
 * paths commit the list and turn auto-play off, and a pending restore plays track 0.
 */
package com.mivorio.dev331365.app438304;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection2 implements ServiceConnection {
    final Radio86234 radio;

    PlaybackConnection2(Radio86234 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name,
                                         IBinder service) {
        this.radio.audioService = (AudioService) ((WeakBinder) service)
                .getTarget();
        this.radio.serviceBound = true;
                this.radio.updatePlaybackDisplay();
        if (this.radio.audioService != null) {
            if (this.radio.isPlaybackActive()
                    && this.radio.audioService.getState() == PlayerState.Paused) {
                // Paused playback of this playlist starts the time blink.
                this.radio.startBlinking();
            }

            if (this.radio.playlist != null && this.radio.audioService != null) {
                Playlist serviceList = this.radio.audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0) {
                    // A different non-empty list in the service is neither replaced nor committed.
                    if (this.radio.playlist.isSameAs(serviceList)) {
                        this.radio.playlist = serviceList;
                        this.radio.audioService.commitPlaylist();
                        AudioService audioService = this.radio.audioService;
                        // Auto-play is turned off in both branches.
                        audioService.setAutoPlay(false);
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
                    audioService.setAutoPlay(false);
                }

                // The flag is cleared after playing so that a later rebind doesn't restart track
                // 0.
                if (this.radio.restoringPlaylist) {
                    this.radio.playTrack(0);
                    this.radio.restoringPlaylist = false;
                }

            }
        }
    }

    /**
     * Only the flag is reset; audioService keeps its reference.
     */
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
