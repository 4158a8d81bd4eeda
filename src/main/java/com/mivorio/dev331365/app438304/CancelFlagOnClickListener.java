/*
 * Clears the radio's showingTrackInfo flag on any dialog button click, whatever which holds.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class CancelFlagOnClickListener implements DialogInterface.OnClickListener {
   final Radio86233 radio;

   CancelFlagOnClickListener(Radio86233 radio) {
      this.radio = radio;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}
