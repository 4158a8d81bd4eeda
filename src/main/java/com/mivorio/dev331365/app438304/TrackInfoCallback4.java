/*
 * Receives the loaded track info for an item and shows it: removes dialog 3, clears the loader,
 * fills the title, artist, album, year and description fields, resets the scroll and shows dialog
 * 2.
 */
package com.mivorio.dev331365.app438304;

final class TrackInfoCallback4 implements TrackInfoListener {
    final AudioItem item;
    final Radio86236 radio;

    TrackInfoCallback4(Radio86236 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoShoutcast = "";
        // A null result still opens the dialog, with artist, album and year left blank.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
