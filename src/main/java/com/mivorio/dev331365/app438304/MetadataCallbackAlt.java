/*
 * Builds the track-info text for a stream from its metadata and shows it. It first removes dialog
 * 3 and clears the load-task reference, then fills the activity's track-info fields, resets the
 * scroll and calls showDialog(2). The dialog reads its text from those fields.
 */
package com.mivorio.dev331365.app438304;

final class MetadataCallbackAlt implements MetadataListener {
    final AudioItem item;
    final Radio86237 radio;

    MetadataCallbackAlt(Radio86237 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata meta) {
        radio.removeDialog(3);
        radio.infoLoadTask = null;

        // The empty sentinel is compared by identity and treated like null: only the item title is
        // shown, with no stream details.
        if (meta == null || meta == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");

            // Example: item title "News" and song title "Headline" give "News", a blank line, then
            // "Headline"; without a song title only "News" remains.
            if (meta.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Online when status is nonzero, otherwise offline, followed on separate lines by
            // current and unique listeners, peak, maximum and bitrate from formatted string
            // resources.
            radio.trackInfoShoutcast =
                (meta.getStatus() != 0
                 ? radio.getString(R.string.metadata_status_online)
                 : radio.getString(R.string.metadata_status_offline))
                + newline +
                radio.getString(R.string.metadata_current_listeners, meta.getCurrentListeners(), meta.getUniqueListeners())
                + newline +
                radio.getString(R.string.metadata_peak_listeners, meta.getPeakListeners())
                + newline +
                radio.getString(R.string.metadata_max_listeners, meta.getMaxListeners())
                + newline +
                radio.getString(R.string.metadata_bitrate, meta.getBitrate());
        }

        // Values from any earlier track are cleared so they do not show with this stream.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.pendingInfoItem = null;
        radio.showDialog(2);
    }
}
