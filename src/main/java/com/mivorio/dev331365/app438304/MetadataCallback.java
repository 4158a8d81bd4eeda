/*
 * Turns stream metadata for one item into the track-info fields of a Radio86234, then removes
 * dialog 3 and shows dialog 2. With metadata, the song title is added to the item title and five
 * lines of stream status are built from string resources. Without metadata, only the item title is
 * used and the status text is empty.
 */
package com.mivorio.dev331365.app438304;

final class MetadataCallback implements MetadataListener {
   final Radio86234 radio;

   final AudioItem item;

   MetadataCallback(Radio86234 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   public final void onMetadataReceived(StreamMetadata metadata) {
      this.radio.removeDialog(3);
      radio.pendingTrackItem = null;
      // Missing metadata and the StreamMetadata.empty() value are treated alike.
      if (metadata != null && metadata != StreamMetadata.empty()) {
         String newLine = System.getProperty("line.separator");
         // For example, item "Station A" and song "Song B" give "Station A", an empty line, then
         // "Song B".
         if (metadata.getSongTitle().length() > 0) {
            this.radio.trackInfoTitle = this.item.getTitle() + newLine + newLine + metadata.getSongTitle();
         } else {
            this.radio.trackInfoTitle = this.item.getTitle();
         }

         // Any nonzero status shows the online status.
         this.radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? this.radio
                 .getString(R.string.metadata_status_online) : this.radio
                 .getString(R.string.metadata_status_offline)) + newLine
                 + this.radio.getString(R.string.metadata_current_listeners,
                 metadata.getCurrentListeners(), metadata.getUniqueListeners())
                 + newLine
                 + this.radio.getString(R.string.metadata_peak_listeners,
                 metadata.getPeakListeners())
                 + newLine
                 + this.radio.getString(R.string.metadata_max_listeners,
                 metadata.getMaxListeners())
                 + newLine
                 + this.radio.getString(R.string.metadata_bitrate,
                 metadata.getBitrate());
      } else {
         this.radio.trackInfoTitle = this.item.getTitle();
         this.radio.trackInfoShoutcast = "";
      }

      // Stream metadata carries no artist, album or year, so these fields are blanked to drop
      // values left by an earlier lookup.
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      // Starts the new info at scroll offset 0.
      radio.trackInfoScrollY = 0;
      this.radio.showingTrackInfo = true;
      // The task reference is dropped before dialog 2 opens, which marks the lookup as finished.
      radio.trackInfoTask = null;
      this.radio.showDialog(2);
   }
}
