/*
 * Removes dialog 3 and shows a long toast saying track info couldn't be fetched. It leaves the
 * task and pending-item fields as they were.
 */
package com.mivorio.dev331365.app438304;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
  final Radio86234 activity;

  TrackInfoErrorRunnable2(Radio86234 activity) {
    this.activity = activity;
  }

  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
