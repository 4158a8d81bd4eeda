/*
 * Marks track info as no longer showing when any button of the dialog is clicked.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Radio86236 radio;

    DialogClickListener(Radio86236 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        // The item index is ignored.
        radio.showingTrackInfo = false;
    }
}
