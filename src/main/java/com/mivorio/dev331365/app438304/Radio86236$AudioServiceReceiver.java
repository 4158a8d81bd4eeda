/*
 * Turns the audio service's broadcasts into changes on the radio screen. The intent action picks a
 * branch, and each branch reads its extra and writes through the screen's package-level fields and
 * helpers such as setTrackTitle, setTimeText and updatePlayPauseButtons. Every broadcast is
 * dropped unless isPlayingThisPlaylist holds, so a service busy with another playlist leaves this
 * screen untouched. State changes also start or stop the screen's position timer and end by
 * telling the list adapter to redraw. Position, now-playing text and error broadcasts only touch
 * the seek bar, the elapsed time and the title.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the radio screen whenever the audio service reports a change,
 * as long as the service is playing this screen's playlist.
 */
public class Radio86236$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose views and fields this receiver updates; set once through the constructor.
     */
    final Radio86236 radio;

    public Radio86236$AudioServiceReceiver(Radio86236 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked on each broadcast rather than at registration, because the service can switch
        // playlists while the receiver stays registered.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED".equals(action)) {
                String extraState = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.STATE");

                // The extra holds an enum constant name. A name that matches no PlayerState makes
                // valueOf throw IllegalArgumentException, and a missing extra (null) makes it
                // throw NullPointerException.
                PlayerState state = PlayerState.valueOf(extraState);
                switch (state) {
                    // A new track is starting: the title comes from the service, the pause button
                    // shows, and the seek bar and elapsed time go back to zero.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        // The timer is started only when the time view has been looked up, since
                        // that view is made visible alongside it.
                        if (radio.positionTimer != null && radio.timeCurrentView != null) {
                            radio.positionTimer.start();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;

                    // updatePlaybackUi refreshes the title, time and buttons from the service; the
                    // button call that follows forces the playing layout.
                    case Playing:
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.positionTimer != null && radio.timeCurrentView != null) {
                            radio.positionTimer.start();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Pausing keeps the seek position and time text as they are and only stops the
                    // ticking timer.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.positionTimer != null) {
                            radio.positionTimer.stop();
                        }
                        break;
                    case Stopped:
                        // The screen clears seekBar in onStop, so it may need finding again before
                        // it can be reset.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.positionTimer != null && radio.timeCurrentView != null) {
                            radio.positionTimer.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // A stopped track clears the title, except when the title already shows
                        // the no-track text, which is left in place.
                        String title = radio.statusText;
                        if (title != null &&
                                !title.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                }
                // Rows show per-track state, so every state change redraws the list.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the same SEEK_POSITION extra (0 when absent) as elapsed
                // time; only the seek bar update depends on the bar having been found.
                if (radio.seekBar != null) {
                    // Update elapsed time based on current player cursor
                    int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    String timeText = TimeFormatter.format(seekPosition);
                    radio.setTimeText(timeText);

                } else {
                    // Update elapsed time based on current player cursor
                    int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
                    String timeText = TimeFormatter.format(seekPosition);
                    radio.setTimeText(timeText);
                }

            } else if ("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String playingTitle = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string. A non-empty text is blanked
                // instead when the service is stopped and the current title is not the no-track
                // string, matching the Stopped branch.
                if (playingTitle == null || playingTitle.length() == 0) {
                    playingTitle = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped &&
                        (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))) {
                    playingTitle = "";
                }
                radio.setTrackTitle(playingTitle);

            } else if ("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev331365.app438304.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the current title unchanged.
                String errorTitle = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE");
                if (errorTitle != null) {
                    radio.setTrackTitle(errorTitle);
                }
            }
        }
    }
}
