package com.mivorio.dev331365.app438304;

/**
 * Closes the loading dialog and shows the track info dialog with only the
 * item's title and source.
 */
final class RadioAltTrackInfoTask implements Runnable {
	private final Radio86238 radio;
	private final AudioItem item;

	RadioAltTrackInfoTask(final Radio86238 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		// Unlike the listener, the task is cleared before the fields are set.
		radio.removeDialog(3);
		Radio86238.clearTrackInfoItem(radio);
		Radio86238.clearTrackInfoTask(radio);

		radio.trackInfoTitle = item.getTitle();
		// Artist, album and year are always blank on this path, only title and source are filled.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio86238.resetTrackInfoScrollY(radio);

		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
