/*
 * Fills the Radio86240 track-info fields for one item from stream metadata, then shows dialog 2.
 * Dialog 3 and the pending item go first; artist, album and year are blanked, trackInfoScrollY is
 * reset to 0 and the task is cleared before showing.
 */
package com.mivorio.dev331365.app438304;

final class ShoutcastMetadataHandlerAlt implements MetadataListener {
	final Radio86240 radio;
	final AudioItem item;

	ShoutcastMetadataHandlerAlt(Radio86240 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataReceived(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;

		// The empty check is by reference, so only the StreamMetadata.empty() instance itself
		// counts as no data.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String sep = System.getProperty("line.separator");
			// With item title Station and song title Song, the title becomes Station, a blank
			// line, then Song.
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + sep + sep + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// Five lines joined by the line separator, none trailing: online if status is nonzero
			// else offline, current and unique listeners, peak, maximum, bitrate.
			StringBuilder statusInfo = new StringBuilder();
			statusInfo
					.append((metadata.getStatus() != 0)
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(sep)
					.append(radio.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(sep)
					.append(radio.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(sep)
					.append(radio.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(sep)
					.append(radio.getString(R.string.metadata_bitrate,
							metadata.getBitrate()));
			radio.trackInfoShoutcast = statusInfo.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;

		radio.showDialog(2);
	}
}
