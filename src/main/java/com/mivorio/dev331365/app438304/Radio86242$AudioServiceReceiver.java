/*
 * Turns audio-service broadcasts into updates of a Radio86242 screen. State changes switch the
 * play/pause buttons, progress ticker, seek bar, time label and title. Position changes move the
 * seek bar and time, and text or error broadcasts rewrite the title. It reads and writes the
 * activity's package-visible fields (seekBar, timeCurrent, progressTicker, statusText,
 * audioService) directly and calls its helpers such as updatePlayPause and setTrackTitle. Every
 * broadcast is dropped unless the activity's playlist is the one the service is playing.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio86242$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and state this receiver changes; set once in the constructor and not
     * null-checked afterwards.
     */
    final Radio86242 radio;

    public Radio86242$AudioServiceReceiver(Radio86242 inActivity) {
        radio = inActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // isPlayingThisPlaylist is false while the service is unbound or playing another playlist,
        // so such broadcasts leave this screen untouched.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.STATE");
                // valueOf throws if the STATE extra is missing or is not the name of a PlayerState
                // constant.
                final PlayerState state = PlayerState.valueOf(stateString);
                switch (state) {
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPause(true);
                        {
                            // The ticker is started only in the Paused case. Here it is stopped
                            // and the time label is made visible again, but only when both the
                            // ticker and the label exist.
                            if (radio.progressTicker != null) {
                                if (radio.timeCurrent != null) {
                                    radio.progressTicker.stop();
                                    radio.timeCurrent.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Paused:
                        radio.updatePlayPause(false);
                        if (radio.progressTicker != null) {
                            radio.progressTicker.start();
                        }
                        break;
                    case Playing:
                        radio.refreshPlayerUi();
                        radio.updatePlayPause(true);
                        {
                            if (radio.progressTicker != null) {
                                if (radio.timeCurrent != null) {
                                    radio.progressTicker.stop();
                                    radio.timeCurrent.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case Stopped:
                        // onStop clears seekBar, so it is looked up again here before being reset
                        // to the start.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPause(false);
                        {
                            if (radio.progressTicker != null) {
                                if (radio.timeCurrent != null) {
                                    radio.progressTicker.stop();
                                    radio.timeCurrent.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Clears the title unless it already shows the no_track text, which is
                        // kept as it is.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                }
                // Rows are redrawn after every state change so the list reflects the new player
                // state.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // A missing extra reads as 0, so the label shows the formatted time of
                    // position 0.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track string. Otherwise, if the service is
                // stopped and the title is not already the no_track text, the new text is replaced
                // by an empty title. For example, a stopped service sending "Song A" while the
                // title reads "Song B" blanks the title.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                radio.setTrackTitle(text);
            } else if ("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev331365.app438304.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE");
                if (message != null) {
                    // A missing message leaves the title unchanged.
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
