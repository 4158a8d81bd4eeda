/*
 * Error path for Radio86235 that removes dialog 3 and shows a long unable_to_get_track_info toast.
 * trackInfoLoader and the pending item are left untouched.
 */
package com.mivorio.dev331365.app438304;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {
  final Radio86235 activity;

  TrackInfoErrorRunnableAlt(Radio86235 activity) {
    this.activity = activity;
  }

  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
