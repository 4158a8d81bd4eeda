package com.mivorio.dev331365.app438304;

/**
 * TrackInfoListener that receives the tag information of an item, closes the
 * loading dialog and shows the track info dialog.
 */
final class RadioAltTrackInfoListener implements TrackInfoListener {
	private final Radio86238 radio;
	private final AudioItem item;

	RadioAltTrackInfoListener(final Radio86238 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoReceived(final TrackInfo info) {
		// Dialog 3 is the loading dialog; it is removed first so it does not stay behind the track
		// info dialog.
		radio.removeDialog(3);

		// The item is no longer pending once its info has arrived.
		Radio86238.clearTrackInfoItem(radio);

		radio.trackInfoTitle = item.getTitle();

		// A null info still opens the dialog, with only title and source filled.
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();

		// The new info is shown from its top.
		Radio86238.resetTrackInfoScrollY(radio);

		// Set before the dialog is shown; the cancel and dismiss listeners clear it.
		radio.showingTrackInfo = true;

		Radio86238.clearTrackInfoTask(radio);
		radio.showDialog(2);
	}
}
