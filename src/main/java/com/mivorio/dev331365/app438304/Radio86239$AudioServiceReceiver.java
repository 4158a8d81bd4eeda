/*
 * Updates the radio activity's controls from the audio service's broadcasts. Every broadcast is
 * ignored unless the activity's playlist is the one the service is playing. A state change sets
 * the play/pause buttons, the progress ticker, the seek bar and the title, and then redraws the
 * list. Position, now-playing text and error broadcasts each write into the activity's seek bar,
 * time label or title through its package-visible fields and setters.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio86239$AudioServiceReceiver extends BroadcastReceiver {
	final Radio86239 activity;
	
	public Radio86239$AudioServiceReceiver(Radio86239 radio86239) {
		super();
		activity = radio86239;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// All actions, errors included, are dropped when the service holds another playlist or is
		// not bound, so a second screen never gets this screen's updates.
		if(!activity.isPlayingThisPlaylist()) {
			return;
		}
		
		if("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED".equals(action)) {
			String stateStr = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.STATE");
			
			// The STATE extra must be the name of a PlayerState constant; Enum.valueOf throws for
			// a missing or unknown name instead of falling through to default.
			switch(PlayerState.valueOf(stateStr)) {
			case Preparing:
				// A new track is starting, so the title comes from the service and the bar and
				// clock go back to zero before any position broadcast arrives.
				if(activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
			
				activity.updatePlayPauseButtons(true);
				activity.restartProgressTicker();
				if(activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTime("0:00");
				break;
				
			case Playing:
				activity.updateNowPlaying();
				activity.updatePlayPauseButtons(true);
				activity.restartProgressTicker();
				break;
				
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.pauseProgressTicker();
				break;
				
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayPauseButtons(false);
				activity.restartProgressTicker();

				// The title is blanked on stop, except when it already shows the no-track text,
				// which is kept as it is.
				if(activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
					activity.setTrackTitle("");
				}
				break;

			default:
				break;
			}
			
			// The list is redrawn after every state broadcast, whichever case ran, so the rows are
			// drawn again for the new state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			
		} else if("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED".equals(action)) {
			if(activity.seekBar != null) {
				// The position defaults to 0 when the extra is absent. The clock is updated even
				// when the seek bar view has not been looked up yet.
				final int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				activity.setCurrentTime(TimeFormatter.format(seekPosition));
			} else {
				final int seekPosition = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
				activity.setCurrentTime(TimeFormatter.format(seekPosition));
			}
			
		} else if("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.NOW_PLAYING_TEXT");
			// An empty or missing text becomes the no-track string. Otherwise, when the service is
			// stopped and the title is not already the no-track string, the text is replaced by
			// "", which clears the title.
			if(text == null || text.length() == 0) {
				text = activity.getString(R.string.no_track);
			} else if(activity.audioService != null) {
				if(activity.audioService.getState() == PlayerState.Stopped && (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false)) {
					// While stopped, the now-playing text is cleared.
					text = "";
				}
			}
			activity.setTrackTitle(text);
			
		} else if(!"com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED".equals(action)
				&& "com.mivorio.dev331365.app438304.broadcast.ERROR".equals(action)) {
			// A broadcast with no message leaves the current title in place.
			String errorMessage = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE");
			if(errorMessage != null) {
				activity.setTrackTitle(errorMessage);				
			}
		}
		
	}
	
}
