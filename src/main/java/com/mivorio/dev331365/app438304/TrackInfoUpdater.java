/*
 * Shows track info without a lookup. It removes dialog 3, clears the pending item and task, sets
 * title and description from the item and blanks the other fields. It then resets scroll and shows
 * dialog 2.
 */
package com.mivorio.dev331365.app438304;

final class TrackInfoUpdater implements Runnable {
  final Radio86234 activity;

  final AudioItem item;

  TrackInfoUpdater(Radio86234 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.pendingTrackItem = null;
    activity.trackInfoTask = null;
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
