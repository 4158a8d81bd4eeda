package com.mivorio.dev331365.app438304;

/**
 * Shows dialog 2 using only the item's title and image, with every other field cleared.
 */
final class ResetDisplayRunnable implements Runnable {
	final Radio86239 radio;
	final AudioItem item;

	ResetDisplayRunnable(Radio86239 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Radio86239.access$4200(radio);
		// Unlike the callbacks, this runs access$5000 before the fields are set, not after.
		Radio86239.access$5000(radio);

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoImageUrl = item.getImageUrl();

		Radio86239.access$4600(radio);

		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
