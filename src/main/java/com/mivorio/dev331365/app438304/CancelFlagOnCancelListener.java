/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class CancelFlagOnCancelListener implements DialogInterface.OnCancelListener {
   final Radio86233 radio;

   CancelFlagOnCancelListener(Radio86233 radio) {
      this.radio = radio;
   }

   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}
