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
		radio.pendingTrackItem = null;
		// Unlike the callbacks, this clears the task before the fields are set, not after.
		radio.trackInfoTask = null;

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		radio.seekPosition = 0;

		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
