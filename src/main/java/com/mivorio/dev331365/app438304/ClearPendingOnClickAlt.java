/*
 * For any button click on the dialog, showingTrackInfo on Radio86235 becomes false, so the
 * activity stops recording that track info is being shown.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class ClearPendingOnClickAlt implements DialogInterface.OnClickListener {
  final Radio86235 activity;

  ClearPendingOnClickAlt(Radio86235 activity) {
    this.activity = activity;
  }

  public final void onClick(DialogInterface dialogInterface, int i) {
    activity.showingTrackInfo = false;
  }
}
