/*
 * Turns the audio service's broadcasts into updates on the Radio86234 activity passed to the
 * constructor: state changes, position ticks, now-playing text and error messages. It reads and
 * writes the activity's fields and helpers directly, so it relies on the activity registering it
 * in onStart and dropping it in onStop.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio86234$AudioServiceReceiver extends BroadcastReceiver {
		final Radio86234 activity;

		public Radio86234$AudioServiceReceiver(Radio86234 activity_){

			activity = activity_;

		}

		/**
		 * Handler for status changes broadcast by the service.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every broadcast is ignored unless the activity's playlist is the same as the
			// service's, so playback of another playlist never moves this screen's controls.
			if(activity.isPlaybackActive()) {
				if("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED".equals(action)) {
					String playerState = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.STATE");
					// valueOf throws IllegalArgumentException for a state name not in PlayerState,
					// and NullPointerException when the extra is missing.
					switch(PlayerState.valueOf(playerState)) {
						case Preparing:
							if(activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							activity.stopBlinking();
							if(activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setElapsedTime("0:00");
							break;
						case Playing:
							activity.updatePlaybackDisplay();
							activity.updatePlayPauseButtons(true);
							activity.stopBlinking();
							break;
						case Paused:
							activity.updatePlayPauseButtons(false);
							activity.startBlinking();
							break;
						case Stopped:
							activity.resetProgress();
							activity.updatePlayPauseButtons(false);
							activity.stopBlinking();
							// On stop the title is cleared unless it is unset or already shows the
							// no_track text, which is then kept.
							if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						default:
							break;
					}
					// Refreshing the list lets the rows redraw for the new player state after any
					// of the cases above.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED".equals(action)) {
					if(activity.seekBar != null) {
						// A missing position extra defaults to 0, which TimeFormatter turns into
						// the elapsed text; the seek bar is moved only when one is known.
						int position = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setElapsedTime(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
						activity.setElapsedTime(TimeFormatter.format(position));
					}
				} else if("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.NOW_PLAYING_TEXT");
					// Empty or missing text falls back to no_track; non-empty text is blanked
					// while the service is stopped, unless the title is unset or already reads
					// no_track.
					if(nowPlayingText == null || nowPlayingText.length() == 0) {
						nowPlayingText = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null &&
							activity.audioService.getState() == PlayerState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
					activity.setTrackTitle(nowPlayingText);
				} else if("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED".equals(action)) {
				} else if("com.mivorio.dev331365.app438304.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE");
					if(errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
