/*
 * Fills the Radio86233 track-info fields from a TrackInfo lookup for one item, then closes dialog
 * 3 and opens dialog 2. The title and description come from the item, and a null result blanks the
 * artist, album and year. The stream text is always blanked.
 */
package com.mivorio.dev331365.app438304;

final class TrackInfoCallback2 implements TrackInfoListener {
    final Radio86233 radio;
    final AudioItem item;

    TrackInfoCallback2(Radio86233 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        Radio86233.clearPendingTrackItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio86233.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        // The task reference is cleared before the dialog opens, which marks the lookup as
        // finished.
        Radio86233.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
