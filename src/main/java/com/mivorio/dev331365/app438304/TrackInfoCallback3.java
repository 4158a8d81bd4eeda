/*
 * Receives fetched track info for an item. It removes dialog 3, clears the pending item and the
 * task, and fills the activity's track info fields. It resets scroll to the top and shows dialog
 * 2.
 */
package com.mivorio.dev331365.app438304;

final class TrackInfoCallback3 implements TrackInfoListener {
  final Radio86234 activity;
  final AudioItem item;

  TrackInfoCallback3(Radio86234 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  public final void onTrackInfoReceived(TrackInfo trackInfo) {
    activity.removeDialog(3);
    activity.pendingTrackItem = null;
    // Title and description always come from the item. Only artist, album and year come from
    // trackInfo, and they are blank when it is null.
    activity.trackInfoTitle = item.getTitle();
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
    activity.trackInfoTask = null;
    activity.showDialog(2);
  }
}
