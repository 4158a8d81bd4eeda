/*
 * On dialog cancel, a running trackInfoTask is cancelled with interruption and forgotten, the
 * pending item is cleared and dialog 3 is removed. Nothing happens when no task exists.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
  final Radio86234 activity;

  CancelTaskOnCancel(Radio86234 activity) {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialogInterface) {
    if (activity.trackInfoTask != null) {
      activity.trackInfoTask.cancel(true);
      activity.trackInfoTask = null;
      activity.pendingTrackItem = null;
      activity.removeDialog(3);
    }
  }
}
