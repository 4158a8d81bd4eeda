package com.mivorio.dev331365.app438304;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be fetched.
 */
final class TrackInfoErrorRunnable2 implements Runnable {
  final Radio86234 activity;

  TrackInfoErrorRunnable2(Radio86234 activity2) {
    activity = activity2;
  }

  public final void run() {
    activity.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }
}
