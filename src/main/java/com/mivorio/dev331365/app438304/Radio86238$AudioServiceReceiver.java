/*
 * Updates the Radio86238 screen from the player service's broadcasts. State changes drive the
 * play/pause buttons, the elapsed-time blink, the seek bar and the title. Position broadcasts move
 * the seek bar and the time, and text and error broadcasts replace the title. Every broadcast is
 * ignored unless the activity's playlist is the one the service holds, so playback of another
 * playlist never changes this screen.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio86238$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * onStart registers a new instance of this receiver, and onStop unregisters it and clears the
	 * activity's reference to it.
	 */
	final Radio86238 activity;
	
	public Radio86238$AudioServiceReceiver(Radio86238 activity) {
		super();
		this.activity= activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action= intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED".equals(action)) {
				String stateName= intent.getStringExtra("com.mivorio.dev331365.app438304.extra.STATE");
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant, and NullPointerException when the STATE extra is missing.
				PlayerState state= PlayerState.valueOf(stateName);
				switch (state) {
				// A new track is starting: show its title, switch to the pause button, stop any
				// blink, and rewind the seek bar and the time to zero.
				case Preparing:
					if (activity.audioService != null) {
						Radio86238.showTrackTitle(activity, activity.audioService.getNowPlayingText());
					}
					Radio86238.showPlayingButtons(activity, true);
					Radio86238.stopProgressBlink(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Radio86238.showElapsedTime(activity, "0:00");
					break;
				case Playing:
					Radio86238.isPlaybackRefreshEnabled();
					Radio86238.isPositionUpdateEnabled();
					activity.updatePlaybackUi();
					Radio86238.showPlayingButtons(activity, true);
					Radio86238.stopProgressBlink(activity);
					break;
				case Paused:
					Radio86238.showPlayingButtons(activity, false);
					Radio86238.startProgressBlink(activity);
					break;
				// On stop the title is blanked unless it already shows the no_track text, so that
				// placeholder stays visible.
				case Stopped:
					Radio86238.resetSeekBar(activity);
					Radio86238.showPlayingButtons(activity, false);
					Radio86238.stopProgressBlink(activity);
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						Radio86238.showTrackTitle(activity, "");
					}
					break;
				default:
					break;
				}
				// The rows are redrawn after every state broadcast, including the default case, so
				// the list reflects the new state.
				BaseAdapter adapter= (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED".equals(action)) {
				int position;
				// The seek bar is null after onStop until resetSeekBar looks it up again; the
				// elapsed time is updated either way from the SEEK_POSITION extra, which defaults
				// to 0.
				if (activity.seekBar != null) {
					position= intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Radio86238.showElapsedTime(activity, Radio86238.formatTime(position));
				} else {
					Radio86238.isPositionUpdateEnabled();
					position= intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
					Radio86238.showElapsedTime(activity, Radio86238.formatTime(position));
				}
			} else if ("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio86238.isNowPlayingTextEnabled();
				String trackTerm;
				trackTerm= intent.getStringExtra("com.mivorio.dev331365.app438304.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no_track string. A non-empty text is blanked
				// instead when the service is stopped and the title isn't already no_track, which
				// matches the Stopped case above.
				if (trackTerm == null || trackTerm.length() == 0) {
					trackTerm= activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						trackTerm= "";
					}
				}
				
				Radio86238.showTrackTitle(activity, trackTerm);
			} else if ("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED".equals(action)) {
				// Not interested.
			} else if ("com.mivorio.dev331365.app438304.broadcast.ERROR".equals(action)) {
				// Only a present message replaces the title; an error broadcast without one leaves
				// the title unchanged.
				String mesg= intent.getStringExtra("com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE");
				if (mesg != null) {
					Radio86238.showTrackTitle(activity, mesg);
				}
			}
		}
	}
}
