/*
 * On cancel, stops a running track-info task with interruption, clears the task and the pending
 * item, and removes dialog 3; when there is no task it does nothing.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
   final Radio86233 radio;

   CancelLoadingListener(Radio86233 radio) {
      this.radio = radio;
   }

   public final void onCancel(DialogInterface dialog) {
      if (this.radio.trackInfoTask != null) {
         this.radio.trackInfoTask.cancel(true);
         Radio86233.clearTrackInfoTask(radio);
         Radio86233.clearPendingTrackItem(radio);
         this.radio.removeDialog(3);
      }

   }
}
