package com.mivorio.dev331365.app438304;

/**
 * Closes the loading dialog and shows the track info dialog with only the
 * item's title and source.
 */
final class RadioTrackInfoTask implements Runnable {
	private final Radio86237 radio;
	private final AudioItem item;

	RadioTrackInfoTask(final Radio86237 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Unlike the listener, the task is cleared before the fields are set.
		radio.removeDialog(3);
		radio.pendingInfoItem = null;
		radio.infoLoadTask = null;

		radio.trackInfoTitle = item.getTitle();
		// Artist, album and year are always blank on this path.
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
