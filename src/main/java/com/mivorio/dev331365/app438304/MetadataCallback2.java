/*
 * Builds the track-info text for a stream from its metadata and shows it. It first removes dialog
 * 3 and clears the loader reference, then fills the activity's track-info fields, resets the
 * scroll position and calls showDialog(2). The dialog reads its text from those fields.
 */
package com.mivorio.dev331365.app438304;

final class MetadataCallback2 implements MetadataListener {
    final AudioItem item;
    final Radio86236 radio;

    MetadataCallback2(Radio86236 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata meta) {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;

        // The empty sentinel is compared by identity and handled like null: the title is shown
        // alone with no stream details.
        if (meta == null || meta == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");

            // Example: station title "Jazz" and song title "Blue" give "Jazz", two line
            // separators, then "Blue"; an empty song title leaves just "Jazz".
            if (meta.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            // Five lines of stream details: online if status is nonzero, otherwise offline, then
            // current and unique listeners, peak, maximum and bitrate, each formatted from a
            // string resource.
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

        // Fields left from an earlier track are blanked, so the dialog shows only this item's
        // data.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
