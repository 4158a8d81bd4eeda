/*
 * Fills the activity's track info fields from stream metadata, then shows dialog 2. With usable
 * metadata, the song title is added under the item title and a multi-line stats block is built
 * from string resources. Otherwise only the item title is used and the block stays empty. In both
 * cases artist, album and year are blanked, the loader is cleared and scroll resets.
 */
package com.mivorio.dev331365.app438304;

final class TrackInfoMetadataCallback implements MetadataListener {
  final Radio86235 activity;
  final AudioItem item;

  TrackInfoMetadataCallback(Radio86235 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  public final void onMetadataReceived(StreamMetadata metaData) {
    activity.removeDialog(3);
    activity.pendingTrackInfoItem = null;

    // StreamMetadata.empty() is compared by reference, so only that instance, or null, counts as
    // no metadata.
    if (metaData != null && metaData != StreamMetadata.empty()) {
      String sep = System.getProperty("line.separator");
      if (metaData.getSongTitle().length() > 0) {
        // For example, an item titled Jazz FM with the song Blue in Green gives Jazz FM, a blank
        // line, then Blue in Green. An empty song title keeps just the item title.
        activity.trackInfoTitle = item.getTitle() + sep + sep + metaData.getSongTitle();
      } else {
        activity.trackInfoTitle = item.getTitle();
      }

      StringBuilder b = new StringBuilder();
      // Any nonzero status reads as online. Lines are joined with the platform line separator,
      // with none after the bitrate line.
      b.append(metaData.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(sep);
      b.append(activity.getString(R.string.metadata_current_listeners, metaData.getCurrentListeners(), metaData.getUniqueListeners())).append(sep);
      b.append(activity.getString(R.string.metadata_peak_listeners, metaData.getPeakListeners())).append(sep);
      b.append(activity.getString(R.string.metadata_max_listeners, metaData.getMaxListeners())).append(sep);
      b.append(activity.getString(R.string.metadata_bitrate, metaData.getBitrate()));

      activity.trackInfoShoutcast = b.toString();
    } else {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    }

    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.trackInfoLoader = null;
    activity.showDialog(2);
  }
}
