package com.mivorio.dev331365.app438304;

/**
 * TrackInfoListener that receives the tag information of an item, closes the
 * loading dialog and shows the track info dialog.
 */
final class RadioTrackInfoListener implements TrackInfoListener {
	private final Radio86237 radio;
	private final AudioItem item;

	RadioTrackInfoListener(final Radio86237 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoReceived(final TrackInfo info) {
		// Dialog 3 is the loading dialog; it is removed first so it does not stay behind the track
		// info dialog.
		radio.removeDialog(3);

		// The item is no longer pending once its info has arrived.
		radio.pendingInfoItem = null;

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
		radio.trackInfoScrollY = 0;

		// Set before the dialog is shown; the cancel and dismiss listeners clear it.
		radio.showingTrackInfo = true;

		radio.infoLoadTask = null;
		radio.showDialog(2);
	}
}
