/*
 * Removes dialog 3 and shows a long toast saying the track info could not be loaded.
 */
package com.mivorio.dev331365.app438304;

import android.widget.Toast;

final class ShowErrorRunnable implements Runnable {
    final Radio86236 radio;

    ShowErrorRunnable(Radio86236 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
