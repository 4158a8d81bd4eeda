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
		// Unlike the listener, the view is refreshed before the fields are set.
		radio.removeDialog(3);
		Radio86237.resetTrackInfo(radio);
		Radio86237.refreshTrackInfoView(radio);

		radio.trackInfoTitle = item.getTitle();
		// Artist, album and year are always blank on this path.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoSource = item.getSource();
		Radio86237.applyTrackInfoFields(radio);

		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
