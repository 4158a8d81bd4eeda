/*
 * Fills the activity's track info fields from received stream metadata, closes loading dialog 3,
 * clears the pending item and task, and opens dialog 2.
 */
package com.mivorio.dev331365.app438304;

/**
 * MetadataListener that receives StreamMetadata and shows the stream title,
 * status, listener counts and bitrate in the track info dialog.
 */
final class RadioMetadataListener implements MetadataListener {
    final Radio86238 radio;
    final AudioItem item;

    RadioMetadataListener(final Radio86238 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(final StreamMetadata info) {
        radio.removeDialog(3);

        Radio86238.clearTrackInfoItem(radio);

        // The empty() instance is matched by identity and treated like null: the title alone is
        // shown and the stream text is blank.
        if (info != null && info != StreamMetadata.empty()) {
            final String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // The song title follows after a blank line, e.g. "Station", two line separators,
                // then "Song".
                radio.trackInfoTitle = item.getTitle() + newline + newline
                        + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            final StringBuilder buffer = new StringBuilder();
            // A non-zero status means online; the text then holds five lines: status, current and
            // unique listeners, peak, maximum and bitrate.
            buffer.append(info.getStatus() != 0 ? radio
                    .getString(R.string.metadata_status_online) : radio
                    .getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners()))
                    .append(newline)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                            info.getPeakListeners())).append(newline)
                    .append(radio.getString(R.string.metadata_max_listeners,
                            info.getMaxListeners())).append(newline)
                    .append(radio.getString(R.string.metadata_bitrate,
                            info.getBitrate()));
            radio.trackInfoShoutcast = buffer.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();

        // New info opens scrolled to its top.
        Radio86238.resetTrackInfoScrollY(radio);

        radio.showingTrackInfo = true;

        // Every field is assigned before showDialog(2) is called.
        Radio86238.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
