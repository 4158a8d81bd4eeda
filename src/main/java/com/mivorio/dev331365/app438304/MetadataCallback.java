package com.mivorio.dev331365.app438304;

/**
 * Builds the track info dialog for a stream. When metadata is present it adds status, listener
 * counts and bitrate; otherwise only the title and URL are shown.
 */
final class MetadataCallback implements MetadataListener {
   final Radio86234 radio;

   final AudioItem item;

   MetadataCallback(Radio86234 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   public final void a(StreamMetadata metadata) {
      this.radio.removeDialog(3);
      Radio86234.access$4200(radio);
      // Missing metadata and the StreamMetadata.a() value are treated alike.
      if (metadata != null && metadata != StreamMetadata.a()) {
         String newLine = System.getProperty("line.separator");
         // The extra text is placed under the item title with a blank line between them.
         if (metadata.h().length() > 0) {
            this.radio.trackInfoTitle = this.item.c() + newLine + newLine + metadata.h();
         } else {
            this.radio.trackInfoTitle = this.item.c();
         }

         // Any nonzero c() shows the online status.
         this.radio.trackInfoShoutcast = (metadata.c() != 0 ? this.radio
                 .getString(R.string.metadata_status_online) : this.radio
                 .getString(R.string.metadata_status_offline)) + newLine
                 + this.radio.getString(R.string.metadata_current_listeners,
                 Integer.valueOf(metadata.b()), Integer.valueOf(metadata.f()))
                 + newLine
                 + this.radio.getString(R.string.metadata_peak_listeners,
                 Integer.valueOf(metadata.d()))
                 + newLine
                 + this.radio.getString(R.string.metadata_max_listeners,
                 Integer.valueOf(metadata.e()))
                 + newLine
                 + this.radio.getString(R.string.metadata_bitrate,
                 Integer.valueOf(metadata.g()));
      } else {
         this.radio.trackInfoTitle = this.item.c();
         this.radio.trackInfoShoutcast = "";
      }

      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoUrl = this.item.d();
      Radio86234.access$4600(radio);
      this.radio.showingTrackInfo = true;
      Radio86234.access$5000(radio);
      this.radio.showDialog(2);
   }
}
