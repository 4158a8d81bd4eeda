/*
 * Click listener for either dialog button that sets showingTrackInfo to false, so the activity no
 * longer records track info as shown.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class ClearPendingOnClick implements DialogInterface.OnClickListener {
  final Radio86234 activity;

  ClearPendingOnClick(Radio86234 activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    activity.showingTrackInfo = false;
  }
}
