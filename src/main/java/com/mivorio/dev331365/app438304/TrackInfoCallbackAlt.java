package com.mivorio.dev331365.app438304;

final class TrackInfoCallbackAlt implements TrackInfoListener {
  final Radio86235 activity;
  final AudioItem item;

  TrackInfoCallbackAlt(Radio86235 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  /**
   * Handles the result of a track info lookup for Radio86235. It removes dialog 3, clears
   * pendingTrackInfoItem and trackInfoLoader, copies the item's title and description, and copies
   * the result's artist, album and year. It blanks the stream block, scrolls to the top and shows
   * dialog 2.
   */
  public final void onTrackInfoReceived(TrackInfo trackInfo) {
    activity.removeDialog(3);
    activity.pendingTrackInfoItem = null;
    activity.trackInfoTitle = item.getTitle();
    // A null result gives blank artist, album and year rather than stale values.
    if (trackInfo != null) {
      activity.trackInfoArtist = trackInfo.getArtist();
      activity.trackInfoAlbum = trackInfo.getAlbum();
      activity.trackInfoYear = trackInfo.getYear();
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.trackInfoLoader = null;
    activity.showDialog(2);
  }
}
