/*
 * Turns audio-service broadcasts into updates of a Radio86240 screen: the play and pause buttons,
 * the progress timer, the seek bar, the elapsed time, the track title and the list rows. A
 * broadcast is handled only while the activity's playlist is the one the service is playing. The
 * activity builds this receiver in onStart and unregisters it in onStop. The activity's fields and
 * helpers are shared with it directly.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

public class Radio86240$AudioServiceReceiver extends BroadcastReceiver {
	final Radio86240 radio;

	public Radio86240$AudioServiceReceiver(Radio86240 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlaybackActive compares the activity's playlist with the service's playlist using
		// isSameAs. Broadcasts about another playlist are dropped, so they cannot overwrite this
		// screen.
		boolean active = radio.isPlaybackActive();
		if (active) {
			if ("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.STATE");
				// The STATE extra must hold the exact name of a PlayerState constant, because
				// valueOf throws for null or for an unknown name.
				PlayerState stateValue = PlayerState.valueOf(state);
				switch(stateValue) {
				case Paused:
					radio.updatePlayButtons(false);
					radio.stopProgressTimer();
					break;
				case Playing:
					radio.updatePlaybackUi();
					radio.updatePlayButtons(true);
					radio.startProgressTimer();
					break;
				case Stopped:
					radio.resetProgress();
					radio.updatePlayButtons(false);
					// The progress timer stops with playback, and the time stays shown.
					radio.stopProgressTimer();
					if (radio.timeCurrentView != null) {
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// A stopped player blanks the title, unless the title already shows the
					// no-track placeholder. In that case the placeholder stays.
					String currentText = radio.statusText;
					if (currentText != null && !currentText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayButtons(true);
					radio.startProgressTimer();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setElapsedTime("0:00");
					break;
				default:
					break;
				}
				// Every state change redraws the list, so row decorations for the current track
				// follow the new state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches read the same SEEK_POSITION extra, which defaults to 0. Without a
				// seek bar, only the elapsed-time text moves.
				if (radio.seekBar == null) {
					int receivedPosition = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
					radio.setElapsedTime(TimeFormatter.format(receivedPosition));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setElapsedTime(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nptext = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track placeholder. A real text is
				// replaced by "" while the service is stopped and the title is not the
				// placeholder, so a stopped player keeps a blank title, matching the Stopped case
				// above.
				if (nptext == null || nptext.length() == 0) {
					nptext = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
						String currentText = radio.statusText;
						if (currentText != null) {
							if (!currentText.equals(radio.getString(R.string.no_track))) {
								nptext = "";
							}
						}
					}
				}
				radio.setTrackTitle(nptext);
			} else if ("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev331365.app438304.broadcast.ERROR".equals(action)) {
				String errText = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE");
				if (errText != null) {
					radio.setTrackTitle(errText);
				}
			}
		}
	}
}
