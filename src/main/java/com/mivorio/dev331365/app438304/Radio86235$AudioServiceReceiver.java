/*
 * Reacts to the audio service's broadcasts for the list activity, but only while the service is
 * playing that activity's playlist. State changes drive the play and pause buttons, the position
 * ticker, the seek bar and the time and title text, and then redraw the list. Position and
 * now-playing broadcasts update the time and the title, and an error message replaces the title.
 * The receiver reads and writes the activity's package-visible fields directly. The activity
 * registers it in onStart and unregisters it in onStop, so it runs on the main thread alongside
 * the activity's own methods.
 */
package com.mivorio.dev331365.app438304;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio86235$AudioServiceReceiver extends BroadcastReceiver {
   /**
    * Set once in the constructor; every branch below goes through it to reach the activity's views
    * and its service reference.
    */
   final Radio86235 activity;

   public Radio86235$AudioServiceReceiver(Radio86235 activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Every broadcast is dropped unless the service's playlist isSameAs the activity's playlist.
      // With no bound service or no playlist yet, isPlayingThisPlaylist is false and nothing
      // updates.
      if (this.activity.isPlayingThisPlaylist()) {
         if ("com.mivorio.dev331365.app438304.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.STATE");
            // PlayerState.valueOf throws when the STATE extra is missing or is not a constant
            // name, so the sender must put a valid state name.
            switch(PlayerState.valueOf(state)) {
               // Paused starts the position ticker. Playing, Preparing and Stopped stop it again,
               // and each of them also forces the time view back to VISIBLE.
               case Paused:
                  this.activity.updatePlayPauseButtons(false);
                  if (this.activity.positionUpdater != null) {
                     this.activity.positionUpdater.start();
                  }
                  break;
               // updateNowPlaying refreshes the time and schedules the position runnable before
               // the buttons switch to pause.
               case Playing:
                  this.activity.updateNowPlaying();
                  this.activity.updatePlayPauseButtons(true);
                  if (this.activity.positionUpdater != null && this.activity.timeCurrentView != null) {
                     this.activity.positionUpdater.stop();
                     this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }
                  break;
               // A new track is starting, so the title comes from the service and the seek bar and
               // time go back to zero.
               case Preparing:
                  if (this.activity.audioService != null) {
                     this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                  }

                  this.activity.updatePlayPauseButtons(true);
                  if (this.activity.positionUpdater != null && this.activity.timeCurrentView != null) {
                     this.activity.positionUpdater.stop();
                     this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }

                  if (this.activity.seekBar != null) {
                     this.activity.seekBar.setProgress(0);
                  }

                  this.activity.setTimeText("0:00");
                  break;
               // onStop nulls seekBar, so it is looked up again before being reset.
               case Stopped:
                  if (this.activity.seekBar == null) {
                     this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                  }

                  if (this.activity.seekBar != null) {
                     this.activity.seekBar.setProgress(0);
                  }

                  this.activity.setTimeText("0:00");
                  this.activity.updatePlayPauseButtons(false);
                  if (this.activity.positionUpdater != null && this.activity.timeCurrentView != null) {
                     this.activity.positionUpdater.stop();
                     this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }

                  // The title is blanked only when it is not already the no_track text, so a
                  // player that never had a track keeps that message.
                  if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                     this.activity.setTrackTitle("");
                  }
            }

            // After any state change the list is redrawn so its rows reflect the new state. The
            // cast requires the list adapter to be a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else {
            // SEEK_POSITION defaults to 0 when absent. The same value feeds the seek bar, when it
            // exists, and TimeFormatter for the time text.
            if ("com.mivorio.dev331365.app438304.broadcast.POSITION_CHANGED".equals(action)) {
               if (this.activity.seekBar != null) {
                  int position = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
                  this.activity.seekBar.setProgress(position);
                  this.activity.setTimeText(TimeFormatter.format(position));
               } else {
                  int position = intent.getIntExtra("com.mivorio.dev331365.app438304.extra.SEEK_POSITION", 0);
                  this.activity.setTimeText(TimeFormatter.format(position));
               }
            } else if ("com.mivorio.dev331365.app438304.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               String title = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.NOW_PLAYING_TEXT");
               // A non-empty title is blanked while the service is stopped and the status is not
               // already no_track. A missing or empty title becomes the no_track string.
               if (title != null && title.length() != 0) {
                  if (this.activity.audioService != null
                     && this.activity.audioService.getState() == PlayerState.Stopped
                     && this.activity.statusText != null
                     && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                     title = "";
                  }
               } else {
                  title = this.activity.getString(R.string.no_track);
               }

               this.activity.setTrackTitle(title);
            } else if (!"com.mivorio.dev331365.app438304.broadcast.TRACK_CHANGED".equals(action)) {
               if ("com.mivorio.dev331365.app438304.broadcast.ERROR".equals(action)) {
                  String message = intent.getStringExtra("com.mivorio.dev331365.app438304.extra.ERROR_MESSAGE");
                  if (message != null) {
                     this.activity.setTrackTitle(message);
                  }
               }
            }
         }
      }
   }
}
