/*
 * Shows plain track info for an item: it removes dialog 3, clears the pending loader and item,
 * fills the title and description, blanks the other fields, resets the scroll and shows dialog 2.
 */
package com.mivorio.dev331365.app438304;

final class ShowInfoRunnable implements Runnable {
    final AudioItem item;
    final Radio86236 radio;

    ShowInfoRunnable(Radio86236 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        // With both references cleared, the load counts as finished before the dialog opens.
        radio.trackInfoItem = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
