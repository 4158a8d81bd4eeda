/*
 * When the dialog is cancelled, this clears showingTrackInfo on Radio86235, so the activity stops
 * recording that track info is being shown.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class ClearPendingOnCancelAlt implements DialogInterface.OnCancelListener {
  final Radio86235 activity;

  ClearPendingOnCancelAlt(Radio86235 activity) {
    this.activity = activity;
  }

  public final void onCancel(DialogInterface dialogInterface) {
    activity.showingTrackInfo = false;
  }
}
