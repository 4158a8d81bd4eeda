/*
 * Fills the Radio86240 track-info fields for one item from looked-up track info and shows dialog
 * 2, after removing dialog 3 and dropping the pending item.
 */
package com.mivorio.dev331365.app438304;

final class TrackInfoCallbackAlt2 implements TrackInfoListener {
	final Radio86240 radio;
	final AudioItem item;

	TrackInfoCallbackAlt2(Radio86240 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onTrackInfoReceived(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;

		radio.trackInfoTitle = item.getTitle();

		// A null result leaves artist, album and year blank; the Shoutcast field is blank either
		// way.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;

		radio.showDialog(2);
	}
}
