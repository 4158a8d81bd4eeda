/*
 * Dialog cancel listener that sets the activity's showingTrackInfo flag to false, so the activity
 * no longer records track info as shown.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class ClearPendingOnCancel implements DialogInterface.OnCancelListener {
  final Radio86234 activity;

  ClearPendingOnCancel(Radio86234 activity) {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialogInterface) {
    activity.showingTrackInfo = false;
  }
}
