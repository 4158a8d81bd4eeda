package com.mivorio.dev331365.app438304;

/**
 * Opens the info dialog with only the title and URL, without fetching any details.
 */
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
        Radio86236.clearInfoTask(radio);
        // Here the info state is cleared before the fields are filled, unlike the callbacks, which
        // clear it after.
        Radio86236.clearInfoState(radio);

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio86236.prepareInfoDialog(radio);

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
