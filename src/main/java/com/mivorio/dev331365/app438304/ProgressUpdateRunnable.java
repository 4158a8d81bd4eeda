/*
 * Refreshes the playback position. It reads the service position, sets the seek bar when one
 * exists and the time text, and re-posts the activity's positionRunnable after 1000 ms while the
 * service is playing. The updates stop once playback stops.
 */
package com.mivorio.dev331365.app438304;

final class ProgressUpdateRunnable implements Runnable {
  final Radio86235 activity;

  ProgressUpdateRunnable(Radio86235 activity) {
    this.activity = activity;
  }

  public final void run() {
    if (activity.audioService != null) {
      if (activity.seekBar != null) {
        int position = activity.audioService.getPosition();
        // A position of -1 means no position. The bar is still given -1 and the text is reset to
        // 0:00.
        if (position != -1) {
          activity.seekBar.setProgress(position);
          activity.setTimeText(TimeFormatter.format(position));
        } else {
          activity.seekBar.setProgress(position);
          activity.setTimeText("0:00");
        }
        if (activity.audioService.isPlaying()) {
          activity.seekBar.postDelayed(activity.positionRunnable, 1000);
        }
      } else {
        int position = activity.audioService.getPosition();
        if (position != -1) {
          activity.setTimeText(TimeFormatter.format(position));
        } else {
          activity.setTimeText("0:00");
        }
        if (activity.audioService.isPlaying()) {
          // With no seek bar, the repeat is posted on timeCurrentView, so that view must exist
          // while playing.
          activity.timeCurrentView.postDelayed(activity.positionRunnable, 1000);
        }
      }
    }
  }
}
