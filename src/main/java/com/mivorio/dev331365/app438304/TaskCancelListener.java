/*
 * On cancel, cancels the pending track-info loader, clears it and its item, and removes dialog 3.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio86236 radio;

    TaskCancelListener(Radio86236 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // When no loader is pending, cancelling does nothing.
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoItem = null;
            radio.trackInfoLoader = null;
            radio.removeDialog(3);
        }
    }
}
