/*
 * On dialog cancel, a running trackInfoLoader is cancelled with interruption and set to null,
 * pendingTrackInfoItem is cleared and dialog 3 is removed. With no loader it does nothing.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class CancelTaskOnCancelAlt implements DialogInterface.OnCancelListener {
  final Radio86235 activity;

  CancelTaskOnCancelAlt(Radio86235 activity) {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialogInterface) {
    if (activity.trackInfoLoader != null) {
      activity.trackInfoLoader.cancel(true);
      activity.trackInfoLoader = null;
      activity.pendingTrackInfoItem = null;
      activity.removeDialog(3);
    }
  }
}
