package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 stops the running track info task. Nothing happens when no task exists.
 */
final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
  final Radio86234 activity;

  CancelTaskOnCancel(Radio86234 activity2) {
    activity = activity2;
  }

  public final void onCancel(DialogInterface dialogInterface) {
    if (activity.trackInfoTask != null) {
      // Passing true lets the task's thread be interrupted.
      activity.trackInfoTask.cancel(true);
      Radio86234.access$5000(activity);
      Radio86234.access$4200(activity);
      activity.removeDialog(3);
    }
  }
}
