/*
 * Marks track info as no longer showing when a dialog using this listener is cancelled.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio86236 radio;

    DialogCancelListener(Radio86236 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
