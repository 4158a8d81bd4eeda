/*
 * Turns the audio service's broadcasts into screen updates on the Radio86241 it was built with. A
 * broadcast is handled only when the activity's playlist is the one the service holds; otherwise
 * it is dropped. A state change sets the play/pause buttons, the blinking elapsed time, the seek
 * position and the status text, then redraws the list rows. Position, now-playing text and error
 * broadcasts each update one part of the controls. The receiver reads the activity's audioService,
 * statusText and seekBar fields directly, so it sees whatever the activity holds at the moment a
 * broadcast arrives.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio86241$AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Every UI change goes through this activity, either on its fields or through Radio86241's
         * static helpers.
         */
        final Radio86241 activity;
                
        public Radio86241$AudioServiceReceiver(Radio86241 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // False when the service or the activity's playlist is null, or when the service holds
            // a different playlist. In that case the whole broadcast is ignored, so a screen that
            // is not playing keeps its own state.
            boolean playingPlaylist = 
                activity.isPlayingThisPlaylist();
            if (playingPlaylist) {
                if ("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED".equals(action)) {
                    String newState = 
                        intent.getStringExtra("com.mivorio.dev331365.app438304.extra.STATE");
                    // Enum.valueOf throws NullPointerException when the STATE extra is missing and
                    // IllegalArgumentException for a name that is not a PlayerState constant.
                    // Nothing here catches either.
                    PlayerState state = PlayerState.valueOf(newState);
                    
                    switch (state) {
                        // Stopped puts the seek bar and time back to zero, shows the play button
                        // and ends the blink. The status text is cleared unless it already shows
                        // the no-track string, so that message stays visible.
                        case Stopped:
                            Radio86241.resetPosition(activity);
                            Radio86241.showPlaying(activity, false);
                            Radio86241.stopBlinking(activity);
                            if (activity.statusText != null) {
                                if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                    Radio86241.showStatusText(activity, "");
                                }
                            }
                            break;

                        // hasSeekBar and showsElapsedTime return constants and their results are
                        // discarded. updatePlaybackUi does the real work: it refreshes the time
                        // and schedules the per-second progress updates.
                        case Playing:
                            Radio86241.hasSeekBar();
                            Radio86241.showsElapsedTime();
                            activity.updatePlaybackUi();
                            Radio86241.showPlaying(activity, true);
                            Radio86241.stopBlinking(activity);
                            break;
        
                        // Preparing shows the service's now-playing text straight away and zeroes
                        // the seek bar and time. It also shows the pause button before any audio
                        // has started.
                        case Preparing:
                            if (activity.audioService != null) {
                                Radio86241.showStatusText(activity, activity.audioService.getNowPlayingText());
                            }
                            Radio86241.showPlaying(activity, true);
                            Radio86241.stopBlinking(activity);
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            Radio86241.showElapsedTime(activity, "0:00");
                            break;
                            
                        // Paused shows the play button and starts the progress ticker, which makes
                        // the elapsed time blink.
                        case Paused:
                            Radio86241.showPlaying(activity, false);
                            Radio86241.startBlinking(activity);
                            break;

                        default:
                            break;
                    }
                    // The rows are redrawn after every state change so their indicators follow the
                    // new state. The cast requires the list adapter to be a BaseAdapter.
                    BaseAdapter listAdapter = 
                        (BaseAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position extra defaults to 0 when absent. The seek bar moves only if
                        // it has already been looked up, but the elapsed time text is updated in
                        // both branches.
                        int pos = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(pos);
                        Radio86241.showElapsedTime(activity, Radio86241.formatTime(pos));
                    } else {
                        Radio86241.showsElapsedTime();
                        int pos = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
                        Radio86241.showElapsedTime(activity, Radio86241.formatTime(pos));
                    }
                } else if ("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    Radio86241.showsNowPlayingText();
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.NOW_PLAYING_TEXT");
                    // A non-empty text is shown, unless the service is Stopped and the status is
                    // not already the no-track string; in that case it is blanked. A null or empty
                    // text is replaced with the no-track string.
                    if (nowPlayingText != null && nowPlayingText.length() != 0) {
                        if (activity.audioService != null) {
                            PlayerState state = activity.audioService.getState();
                            if (state == PlayerState.Stopped) {
                                if (activity.statusText != null) {
                                    if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                        nowPlayingText = "";
                                    }
                                }
                            }
                        }
                    }
                    else {
                        nowPlayingText = activity.getString(R.string.no_track);
                    }
                    Radio86241.showStatusText(activity, nowPlayingText);
                } else if ("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev331365.app438304.broadcast.ERROR".equals(action)) {
                    // A broadcast without an error message leaves the status text unchanged.
                    String error =
                        intent.getStringExtra("com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE");
                    if (error != null) {
                        Radio86241.showStatusText(activity, error);
                    }
                }
            }
        }

    }
