/*
 * Turns the audio service's broadcasts into updates on the owning activity: play state, seek
 * position, now-playing text and error messages. Each broadcast is ignored unless the activity's
 * playlist is the same as the service's, so playback of a different playlist leaves these controls
 * untouched. A state change arrives as a PlayerState name in an extra and is parsed first. Each
 * state then resets or restarts the progress ticker, the play and pause buttons and the elapsed
 * time before the list adapter is told to redraw.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio86237$AudioServiceReceiver extends BroadcastReceiver {
   final Radio86237 activity;

   public Radio86237$AudioServiceReceiver(Radio86237 activity)
   {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (activity.isServicePlayingThis()) {
         if ("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED".equals(action)) {
            String stateText = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.STATE");
            // A missing extra or a name that matches no PlayerState constant ends handling
            // silently, since valueOf throws IllegalArgumentException for unknown names and the
            // catch returns.
            if (stateText == null)
               return;
            PlayerState state;
            try {
               state = PlayerState.valueOf(stateText);
            } catch (IllegalArgumentException e) {
               return;
            }
            switch (state) {
            // Preparing resets the display for a fresh track: the title comes from the service,
            // Pause is shown, and the seek bar and elapsed time go to zero.
            case Preparing:
               if (activity.audioService != null)
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               activity.updatePlayButtons(true);
               // The ticker started in the Paused case is stopped here and the time view forced
               // visible, so nothing the ticker changed stays behind.
               if (activity.progressHelper != null && activity.timeCurrentView != null) {
                  activity.progressHelper.stop();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
               }
               if (activity.seekBar != null)
                  activity.seekBar.setProgress(0);
               activity.setElapsedTime("0:00");
               break;
            case Stopped:
               // onStop nulls seekBar, so it is looked up again before being reset.
               if (activity.seekBar == null) 
                  activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
               if (activity.seekBar != null)
                  activity.seekBar.setProgress(0);
               activity.setElapsedTime("0:00");
               activity.updatePlayButtons(false);
               if (activity.progressHelper != null && activity.timeCurrentView != null) {
                  activity.progressHelper.stop();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
               }
               // Only a title other than the no-track text is blanked, so that placeholder
               // survives a stop.
               if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                  activity.setTrackTitle("");
               break;
            case Paused:
               activity.updatePlayButtons(false);
               if (activity.progressHelper != null)
                  activity.progressHelper.start();
               break;
            case Playing:
               activity.refreshPlaybackUi();
               activity.updatePlayButtons(true);
               if (activity.progressHelper != null && activity.timeCurrentView != null) {
                  activity.progressHelper.stop();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
               }
               break;
            default:
               break;
            }
            // Rows are redrawn after each parsed state so they can reflect it.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
               adapter.notifyDataSetChanged();
         } else if ("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // A missing extra reads as 0 and shows as the formatted zero time; the seek bar
               // moves only when it exists.
               int position = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(position);
               activity.setElapsedTime(TimeFormatter.format(position));
            } else {
               int position = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
               activity.setElapsedTime(TimeFormatter.format(position));
            }
         } else if ("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.NOW_PLAYING_TEXT");
            // Empty or missing text becomes the no-track string; real text is blanked instead
            // while the service is stopped and the title shows something else, matching the
            // Stopped case.
            if (nowPlaying == null || nowPlaying.length() == 0)
              nowPlaying = activity.getString(R.string.no_track);
            else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
               activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
               nowPlaying = "";
            activity.setTrackTitle(nowPlaying);
         } else if ("com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED".equals(action)) {
         } else if ("com.mivorio.dev331365.app438304.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE");
            // An error broadcast without a message leaves the title unchanged.
            if (message != null) {
               activity.setTrackTitle(message);
            }
         }
      }
   }
}
