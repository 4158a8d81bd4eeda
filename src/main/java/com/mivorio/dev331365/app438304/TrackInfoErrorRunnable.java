/*
 * Unlike the success paths, it leaves the pending item, the task reference and the track-info
 * fields as they are and opens no dialog.
 */
package com.mivorio.dev331365.app438304;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast.
 */
final class TrackInfoErrorRunnable implements Runnable {
   final Radio86233 radio;

   TrackInfoErrorRunnable(Radio86233 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
