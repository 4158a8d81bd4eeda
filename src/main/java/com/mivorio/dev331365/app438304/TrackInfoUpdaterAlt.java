/*
 * Shows track info for Radio86235 from the item alone. It removes dialog 3, clears
 * pendingTrackInfoItem and trackInfoLoader, copies title and description, and blanks artist,
 * album, year and the stream block. It then scrolls to the top and shows dialog 2.
 */
package com.mivorio.dev331365.app438304;

final class TrackInfoUpdaterAlt implements Runnable {
  final Radio86235 activity;

  final AudioItem item;

  TrackInfoUpdaterAlt(Radio86235 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.pendingTrackInfoItem = null;
    activity.trackInfoLoader = null;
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
