/*
 * Turns a live stream's statistics into the Radio86233 screen's track info fields and then shows
 * the dialog. One callback is made per lookup, holding the screen and the item. On receipt it
 * removes dialog 3, clears the pending item, and writes every trackInfo field: artist, album and
 * year are set to "" in both branches and the description comes from the item. It then resets the
 * scroll, marks the info as showing, clears the task and shows dialog 2 last, once all the fields
 * it may read are set.
 */
package com.mivorio.dev331365.app438304;

/**
 * Shows the Radio86233 track info dialog for a live stream. With statistics it adds the song on
 * the air, the station's status, listener counts and bitrate; without, only the title and
 * description.
 */
final class TrackInfoCallback implements MetadataListener {
   final Radio86233 radio;

   final AudioItem item;

   TrackInfoCallback(Radio86233 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadataReceived(StreamMetadata metadata) {
      this.radio.removeDialog(3);
      Radio86233.clearPendingTrackItem(this.radio);
      // Both null and the shared empty() instance mean no statistics. The identity check works
      // because parse returns that one instance for any page it cannot read.
      if (metadata != null && metadata != StreamMetadata.empty()) {
         String newLine = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            this.radio.trackInfoTitle = this.item.getTitle() + newLine + newLine + metadata.getSongTitle();
         } else {
            this.radio.trackInfoTitle = this.item.getTitle();
         }
         this.radio.trackInfoShoutcast = this.radio.getString(metadata.getStatus() != 0
                 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
                 + this.radio.getString(R.string.metadata_current_listeners,
                 metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine
                 + this.radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine
                 + this.radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine
                 + this.radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
      } else {
         this.radio.trackInfoTitle = this.item.getTitle();
         this.radio.trackInfoShoutcast = "";
      }
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      Radio86233.resetTrackInfoScroll(this.radio);
      this.radio.showingTrackInfo = true;
      Radio86233.clearTrackInfoTask(this.radio);
      this.radio.showDialog(2);
   }
}
